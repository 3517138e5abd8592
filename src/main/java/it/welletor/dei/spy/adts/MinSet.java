/*
 * Keeps a sorted set of integers and reports its least element, with add, remove, min and isEmpty
 * as the tested operations. A static counter goes up in the constructor and down in the @OnFinish
 * hook, and both print its value. The output therefore tracks how many instances have been built
 * but not yet finished.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.OnFinish;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

import java.util.TreeSet;

@HeurekaConfig(maxSizeOfTerms=6, maxSizeOfTestCases=8, 
                additionalSizeOfInequalityDemonstrators=8,
				behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL)
@InstancePoolTypes({ 
	@Pool(type = Integer.class, values = { "-90", "4000" }, name = "integer", random = false), 
	@Pool(type = Integer.class, values = { "-209821", "-1", "3", "20000" }, name="testinteger1"),
	@Pool(type = Integer.class, values = { "-209821", "-5", "-400", "-31", "-27", "-12", "-1", "1", "0", "39", "4", "172" }, name="testinteger", random = false)
}) 
public class MinSet {
	
	TreeSet<Integer> state;
	// Static, so every instance and the finish hook share one count.
	private static int ic = 0; 
	
	@Test
	public MinSet () {
		// Increments before printing, so the first instance prints ICc: 1.
		ic++;
		System.out.println ("ICc: " + ic);
		state = new TreeSet<Integer>();
	}
	
	/******* Transitions ****/
	@Test
	public void add (@BindInstancePool("integer") @TestInstancePool("testinteger") Integer o) { 
		state.add(o);
	}

	
	
	@Test
	public void remove (@BindInstancePool("integer") @TestInstancePool("testinteger") Integer o) { 
		 // Removing an absent value leaves the set unchanged.
		 state.remove(o);
	}
	
	
	@Test
	@BindAbstraction("integer")
	public Integer min () {
		// Throws NoSuchElementException when empty; after add(-90) and add(4000) it returns -90.
		return state.first();
	}

	
	@Test
	public boolean isEmpty () {
		return (state.isEmpty() );		
	}
	
	@Override
	public String toString () {
		return state.toString();
	}
	
	@OnFinish
	public static void onfinish (MinSet m) {
		
		// Decrements the shared count for the finished instance.
		ic--;
		System.out.println ("ICf: " + ic);
	}

}
