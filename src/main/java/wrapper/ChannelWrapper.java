/*
 * Exposes a ChannelImplementation through instance methods that forward each call to one private
 * channel created with the wrapper. The annotations name the wrapped class, set Heureka's term,
 * test-case and demonstrator sizes to 3, and select the behavioral-equivalence model. They also
 * declare the string pools that supply queue-name and message arguments. A static @OnFinish hook
 * receives a ChannelImplementation and shuts it down.
 */
package wrapper;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.OnFinish;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.SpyWrapper;
import it.welletor.dei.spy.config.annotations.Test;

import java.io.IOException;

@HeurekaConfig(maxSizeOfTerms = 3, maxSizeOfTestCases = 3, additionalSizeOfInequalityDemonstrators = 3, behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL, extendedObserverEquations = false)
@InstancePoolTypes({ @Pool(name = "messages", type = String.class, values = { "Hello World" }),
    @Pool(name = "queues", type = String.class, values = { "QueueA", "QueueB" }) })
@SpyWrapper(wrappedClass = ChannelImplementation.class)
public class ChannelWrapper {

  // One channel serves every forwarding method, so queues declared or messages published through a
  // wrapper stay visible to its later calls.
  private final ChannelImplementation channel = new ChannelImplementation();

  @Test(wrappedMethodSignature = "public wrapper.ChannelImplementation()")
  public ChannelWrapper() {
  }

  @Test(wrappedMethodSignature = "public void wrapper.ChannelImplementation.close() throws java.io.IOException")
  public void close()
      throws IOException {
    channel.close();
  }

  public void queueDeclare(@BindInstancePool("queues") String queueName)
      throws IOException {
    channel.queueDeclare(queueName);
  }

  public void queueDelete(@BindInstancePool("queues") String queueName)
      throws IOException {
    channel.queueDelete(queueName);
  }

  public String basicGet(@BindInstancePool("queues") String queueName)
      throws IOException {
    return channel.basicGet(queueName);
  }

  // Both arguments are pool-bound: the queue comes from "queues" (QueueA or QueueB), and the
  // message from "messages", whose only value is "Hello World".
  public void basicPublish(@BindInstancePool("queues") String queueName,
      @BindInstancePool("messages") String message)
            throws IOException {
    channel.basicPublish(queueName, message);
  }

  // Shuts down the ChannelImplementation it is given, not the channel field.
  @OnFinish
  public static void disconnect(ChannelImplementation wrappedElement)
      throws IOException {
    wrappedElement.shutdown();
  }

}
