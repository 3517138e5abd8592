/*
 * Keeps a list of objects that push appends to and pop takes from the front, and exposes that list
 * through x() as a standard iterator. The @Model annotation on x names IteratorModel2 as the model
 * for the returned iterator. It sets a state depth of 32 and binds the model's testcontained pool
 * to this class's pool of the same name.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Model;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.PoolBinding;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

import java.util.ArrayList;
import java.util.Iterator;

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
public class IteratorUser {
	
	/******** Abstract State declaration *************/
	
	private ArrayList<Object> state = new ArrayList<Object>();
	
	/******* Constructor ****/
	
	@Test
	public IteratorUser(){
	}
	
	@Test
	public void push(@BindInstancePool("contained") @TestInstancePool("testcontained") Object o){
		state.add(o);
	}
	
	@Test
	public void pop(){
		// Removes index 0, the oldest pushed element, not the newest; on an empty list
		// ArrayList.remove throws IndexOutOfBoundsException.
		state.remove(0);
	}
	
	@Test
	public Integer size(){
		return state.size();
	}
	
	@Override
	public String toString () {
		return state.toString();
	}
	
	@Test
	@Model (model=IteratorModel2.class, stateDepth=32, bindings={
		@PoolBinding(name = "testcontained", binding = "testcontained")
	})
	public Iterator<Object> x(){
		// The iterator reads the live list head-first, matching IteratorModel2's next. ArrayList
		// iterators are fail-fast, so a push or pop after this call makes a later next throw
		// ConcurrentModificationException.
		return state.iterator();
	}
}
