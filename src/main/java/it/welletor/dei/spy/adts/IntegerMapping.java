/*
 * Integer-to-Integer map backed by a TreeMap, so keys stay in ascending order and toString prints
 * them sorted, for example {1=2, 2=1}. put on an existing key replaces its value.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;

import java.util.TreeMap;

@HeurekaConfig(maxSizeOfTerms=9,maxSizeOfTestCases=9,additionalSizeOfInequalityDemonstrators=9)
@InstancePoolTypes({
	@Pool(name="size",type=Integer.class, values={"0","1","2"}),
	@Pool(name="keys",type=Integer.class, values={"1","2"}),
	@Pool(name="values",type=Integer.class, values={"1","2"}) 
})
public class IntegerMapping 
{
	// A TreeMap with natural ordering throws NullPointerException for a null key in put, get,
	// remove and containsKey.
	TreeMap<Integer,Integer> state = null; 
	
	public IntegerMapping() { state=new TreeMap<Integer,Integer>(); }
	
	public void put(@BindInstancePool("keys") Integer key, @BindInstancePool("values") Integer value) { state.put(key, value); }
	
	public void remove(@BindInstancePool("keys") Integer key) { state.remove(key); }

	public Boolean hasKey(@BindInstancePool("keys") Integer key) { return state.containsKey(key); }
	
	// containsValue scans every entry, whereas hasKey uses the ordered key lookup.
	public Boolean hasValue(@BindInstancePool("values") Integer value) { return state.containsValue(value); }
	
	// Returns null when the key is absent.
	public @BindAbstraction("values") Integer get(@BindInstancePool("keys") Integer key)  {  return state.get(key); }
	
	public @BindAbstraction("size") Integer size() { return new Integer(state.size()); }
	
	public Boolean isEmpty() { return state.isEmpty(); }
	
	public String toString() { return state.toString(); }
}
