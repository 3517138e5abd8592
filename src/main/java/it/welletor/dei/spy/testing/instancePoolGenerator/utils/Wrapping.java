package it.welletor.dei.spy.testing.instancePoolGenerator.utils;

import it.welletor.dei.spy.testing.instancePoolGenerator.annotations.VariableGenerator;
import it.welletor.dei.spy.util.serialization.SerializedInstancePool;

import java.lang.reflect.Method;

/**
 * Utility class responsible for simplifying the access to
 * serialized instance pools or external classes' annotated 
 * generator methods
 * 
 */
public class Wrapping {

	/**
	 * Object whose annotated methods generate instance pools.
	 * These methods will be invoked according to instance pool identifier strings 
	 */
	private Object instanceGenerator;
	
	/**
	 *  Instances deserialized from the serialized instances files of the working directory
	 */
	private SerializedInstancePool serializableInstances;
	
	/**
	 * Build a wrapper class to forward requests to an object containing
	 * instance pool generators plus provide a way to deserialize instances
	 * 
	 * @param serialiedFile serialized instances, one of the files of the working directory that
	 *        SerializedInstancePool reads
	 * @param instanceGenerator external class containing pool generators
	 */
	public Wrapping(String serialiedFile, Object instanceGenerator) {

		this.instanceGenerator = instanceGenerator;

		serializableInstances = SerializedInstancePool.load();
		
	}
	
	/**
	 * Forwards to an external class's annotated method the request of instance pool generation
	 *
	 * @param instancePoolIdentifier receiver parameters used in the analyzed unit test to design the instance pool
	 * @param instanceIdentifier parameters used in the analyzed unit test to design the specific instance of the instance pool
	 * @return an Object one of those added to the instance pool, or null
	 */
	public Object invokeInstanceGenerator(String instancePoolIdentifier, String instanceIdentifier) {
		// Only public methods are searched, since getMethods skips non-public ones. The first
		// annotated method whose pool identifier matches is invoked.
		for (Method method : instanceGenerator.getClass().getMethods()) {
			VariableGenerator annotation = method.getAnnotation(VariableGenerator.class);
			if (annotation != null)
				if (annotation.instancePoolIdentifier().equals(instancePoolIdentifier))
					try {
						// The generator must accept a single int-compatible parameter. If the call
						// fails, the loop goes on to any later matching method and may finally
						// return null.
						return method.invoke(instanceGenerator, decodeInstanceIdentifier(instanceIdentifier));
					} catch (Exception e) {
						e.printStackTrace();
					}
		}
		return null;

	}

	/**
	 * Refers to data structures to find the serialized instance pool
	 * associated with <code>instancePoolIdentifier</code> and retrieves 
	 * the specific instance associated with <code>instanceIdentifier</code>
	 * 
	 * @param instancePoolIdentifier identifier of the instance pool
	 * @param instanceIdentifier identifier of the instance within the pool
	 * @return the deserialized instance
	 */
	public Object loadInstance(String instancePoolIdentifier, String instanceIdentifier) {
		// An unknown pool or instance identifier returns null.
		return serializableInstances.loadInstance(instancePoolIdentifier, instanceIdentifier);
	}
	
	/**
	 * Instance identifiers contain a part apart from the serialized object
	 * We extract the integer so that we can invoke an instance pool generator
	 * @param instanceIdentifier identifier whose last space-separated part is the index
	 * @return the integer used to index the instance pool
	 */
	private int decodeInstanceIdentifier(String instanceIdentifier) {
		// 1) extract the last parameters
		// 2) parse it into int 
		return Integer.parseInt(instanceIdentifier.substring(instanceIdentifier.lastIndexOf(" ") + 1));
	}

}
