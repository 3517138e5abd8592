package wrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * An in-memory message channel of named queues. Publishing appends a message to a queue and
 * getting takes its oldest message, or null when there is none. Once closed, every operation fails
 * with IOException; only shutdown may still be called.
 */
public class ChannelImplementation {

  // Declared queues by name, each holding its messages oldest first.
  private final Map<String, LinkedList<String>> queues = new HashMap<String, LinkedList<String>>();

  private boolean open = true;

  public ChannelImplementation() {
  }

  public void close()
      throws IOException {
    ensureOpen();
    open = false;
  }

  // Declaring a queue that already exists keeps it and its messages.
  public void queueDeclare(String queueName)
      throws IOException {
    ensureOpen();
    if (!queues.containsKey(queueName)) {
      queues.put(queueName, new LinkedList<String>());
    }
  }

  // Deleting drops the queue with its messages; an undeclared queue is left as it is.
  public void queueDelete(String queueName)
      throws IOException {
    ensureOpen();
    queues.remove(queueName);
  }

  public String basicGet(String queueName)
      throws IOException {
    return queue(queueName).poll();
  }

  public void basicPublish(String queueName, String message)
      throws IOException {
    queue(queueName).addLast(message);
  }

  // Closes the channel whatever its state, so it also runs on a channel already closed.
  public void shutdown() {
    open = false;
  }

  private LinkedList<String> queue(String queueName)
      throws IOException {
    ensureOpen();
    LinkedList<String> queue = queues.get(queueName);
    if (queue == null) {
      throw new IOException("No queue named " + queueName);
    }
    return queue;
  }

  private void ensureOpen()
      throws IOException {
    if (!open) {
      throw new IOException("Channel is closed");
    }
  }

}
