/*
 * Models an iterator over a queue of objects. tau appends an element at the tail, next removes and
 * returns the head, and hasNext reports whether any element remains. So a run of tau calls
 * followed by next calls yields the elements in insertion order. All methods share the one list,
 * and the annotations give the behaviour-model miner its input pools and search bounds.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

@HeurekaConfig(maxSizeOfTerms=7,
maxSizeOfTestCases=7,
additionalSizeOfInequalityDemonstrators=8,
behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,
extendedObserverEquations=true)
@InstancePoolTypes({ 
	@Pool(type = Integer.class, values = { "0", "1", "2", "3", "4" }, name = "size"),
	@Pool(type = String.class, values = { "a", "b" }, name = "contained", random = false), 
 	@Pool(type = String.class, values = { "x", "y", "z", "w", "u" }, name = "testcontained", random = false)
}) 
public class IteratorModel2 implements Iterator<Object>{
	
	/******** Abstract State declaration *************/
	
	private ArrayList<Object> state = new ArrayList<Object>();
	
	/******* Constructor ****/
	
	@Test
	public IteratorModel2(){
	}
	

	@Test
	public void tau(@BindInstancePool("contained") @TestInstancePool("testcontained") Object o){
		// Appends at the tail, so after tau(a) and tau(b) the next call to next returns a first.
		state.add(o);
	}
	
	public Integer size(){
		return state.size();
	}
	
	@Override
	public String toString () {
		return state.toString();
	}

	@Test
	@Override
	public boolean hasNext() {	
		// True exactly when at least one element is still queued; checking does not consume an
		// element.
		if(state.size()>0)
			return true;
		return false;
	}

	@Test
	public Object [] toArray() {
		return state.toArray();
	}

	@Test
	@Override
	public Object next() {
		// On an empty list next throws instead of returning null; otherwise remove(0) shifts the
		// rest left, so the old second element becomes the new head.
		if(state.size()==0) throw new NoSuchElementException();
			return state.remove(0);
	}

	@Test
	@Override
	public void remove() {
		// Removal through the iterator is not offered; every call throws.
		throw new UnsupportedOperationException();
	}
	

}
