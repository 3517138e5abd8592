/*
 * Groups instances into pools keyed by their pool identifier and records one class per pool, taken
 * from the first instance added under that key. The generator reads keys, types and member sets
 * back to emit one method per pool.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.wrapperGenerator;

import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Instance;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InstancePools {

	private Map<String, Set<Instance<?>>> instancesPools;
	private Map<String, Class<?>> instanceTypes;


	public InstancePools() {

		this.instancesPools = new HashMap<String, Set<Instance<?>>>();
		this.instanceTypes = new HashMap<String, Class<?>>();
	}


	public void addInstance(Instance<?> instance) {

		String key = instance.getInstancePoolIdentifier();
		Set<Instance<?>> instances;

		if(!this.instancesPools.containsKey(key)) {

			instances = new HashSet<Instance<?>>();
			this.instancesPools.put(key, instances);
			this.instanceTypes.put(key, instance.getParameterType());

		} else
			instances = this.instancesPools.get(key);

		// Instances that are equal under Instance equality are kept once, since each pool is a
		// HashSet.
		instances.add(instance);
	}


	public Set<String> getKeys() {

		return this.instancesPools.keySet();
	}


	public Class<?> getType(String instancePool) {

		return this.instanceTypes.get(instancePool);
	}


	/**
	 * @param instancePool the identifier of the instance pool
	 * @return the set of {@link Instance} belonging to the given pool
	 */
	public Set<Instance<?>> getInstances(String instancePool) {

		// Returns null for an identifier no instance was added under.
		return this.instancesPools.get(instancePool);
	}
}
