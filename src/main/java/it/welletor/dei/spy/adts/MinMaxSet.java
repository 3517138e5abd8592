/*
 * Keeps a sorted set of integers with add and remove, and reports its smallest and largest
 * elements. Unlike the neighbouring classes, it has no @Test marks and no behaviour model in its
 * configuration. min and max are bound to the single integer pool of 1 to 5.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;

import java.util.TreeSet;

@HeurekaConfig(maxSizeOfTerms=5, maxSizeOfTestCases=5, additionalSizeOfInequalityDemonstrators=3)
@InstancePoolTypes({ 
	@Pool(type = Integer.class, values = { "1", "2", "3", "4", "5" }, name = "integer") 
}) 
public class MinMaxSet {
	
	/********* Private Data members ****/
	TreeSet<Integer> state = new TreeSet<Integer>();
	
	
	/******* Constructor ****/
	public MinMaxSet () {
	}
	
	/******* Transitions ****/
	public void add (@BindInstancePool("integer") Integer o) { 
		state.add(o);
	}
	
	public void remove (@BindInstancePool("integer") Integer o) { 
		state.remove(o);
	}
	
	/******* Access methods ****/	
	@BindAbstraction("integer")
	public Integer max () {
		// TreeSet.last and first throw NoSuchElementException when the set is empty.
		return state.last();
	}
	
	@BindAbstraction("integer")
	public Integer min () {
		// After add(4) and add(2), min returns 2 and max returns 4.
		return state.first();
	}

	@Override
	public String toString () {
		return state.toString();
	}

}
