/*
 * Keeps a sorted set of integers that add and remove change and whose largest element max returns.
 * The annotations give the miner its search bounds and two pools: integer for bound arguments and
 * for the abstraction of max, and testinteger for synthesized tests. MaxSet and its nested
 * Unserializable both define writeObject and readObject that throw NotSerializableException, and
 * each MaxSet holds an Unserializable instance.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TreeSet;

@HeurekaConfig(maxSizeOfTerms = 7, maxSizeOfTestCases = 6,
		additionalSizeOfInequalityDemonstrators = 6,
		behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL)
@InstancePoolTypes({
		@Pool(type = Integer.class, values = { "-7", "0", "3", "9" }, name = "integer", random=false), 
		// Synthesized test suite gets also these instances
		@Pool(type = Integer.class, values = { "-209821", "-4", "-3", "-2", "90", "1", "0", "-1", "2", "3", "4", "5","100", "20000" },   name = "testinteger", random=false)
		}
	)

public class MaxSet {
	// Ordered by natural Integer order; duplicates are ignored, so add(3) twice leaves one 3.
	private TreeSet<Integer> state;


	// Refuses to be serialized
	private static class Unserializable  {
		
		/**
		 * Both hooks throw NotSerializableException whenever Java serialization invokes them.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException { throw new NotSerializableException("Not today!"); }
		  private void readObject(ObjectInputStream in) throws IOException { throw new NotSerializableException("Not today!"); }

	}
	
	private void writeObject(ObjectOutputStream out) throws IOException { throw new NotSerializableException("Not today!"); }
	  private void readObject(ObjectInputStream in) throws IOException { throw new NotSerializableException("Not today!"); }


	// Each MaxSet carries one of these helper objects.
	private Unserializable m = new Unserializable(); 
	
	/******* Constructor ****/
	@Test
	public MaxSet() {
		state = new java.util.TreeSet<Integer>();
	}

	
	/******* Transitions ****/
	@Test
	public void add(@BindInstancePool("integer") @TestInstancePool("testinteger") Integer o) {
		state.add(o);
	}

	@Test
	public void remove(@BindInstancePool("integer") Integer o) {
		// Removing an absent value leaves the set unchanged; this method draws only from the
		// integer pool and has no test pool.
		state.remove(o);
	}

	/******* Access methods ****/
	@Test
	@BindAbstraction("integer")
	public Integer max() {
		// TreeSet.last throws NoSuchElementException on an empty set; after add(-7) and add(9) it
		// returns 9.
		return state.last();
	}

	@Override
	public String toString() {
		return state.toString();
	}

}
