/*
 * A map from string keys to integer values held in a TreeMap, so keys stay in ascending string
 * order, as toString shows. Each method forwards to that map, which the constructor creates. The
 * annotations tie parameters and results to the pools declared above.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;

import java.util.TreeMap;

@HeurekaConfig(
		maxSizeOfTerms=9, 
		maxSizeOfTestCases=9, 
		additionalSizeOfInequalityDemonstrators=9
		)
@InstancePoolTypes( {
	@Pool( name="size", type=Integer.class, values={"0","1","2"}),
	@Pool( name="keys", type=String.class, values={"k2","k1"}),
	@Pool( name="values", type=Integer.class, values={"1","2"})
})
public class StringMapping {

	
	TreeMap<String, Integer> state = null;
	
	
	public StringMapping() {
		state= new TreeMap<String, Integer>();
	}
	
	public void put(@BindInstancePool("keys") String key, @BindInstancePool("values") Integer value) {
		// A key that is already present has its value replaced, so the size stays the same.
		state.put(key, value);
	}
	
	public void remove(@BindInstancePool("keys") String key) {
		state.remove(key);
	}
	
	public Boolean hasKey(@BindInstancePool("keys") String key) {
		return state.containsKey(key);
	}
	
	public Boolean hasValue(@BindInstancePool("values") Integer value) {
		return state.containsValue(value);
	}
	
	public @BindAbstraction("values") Integer get(@BindInstancePool("keys") String key) {
		// Returns null for a key that was never put or has been removed.
		return state.get(key);
	}
	
	
	public @BindAbstraction("size") Integer size() {
		return new Integer(state.size());
	}

	public Boolean isEmpty() {
		return state.isEmpty();
	}
	
	@Override
	public String toString() {
		return state.toString();
	}
	
}
