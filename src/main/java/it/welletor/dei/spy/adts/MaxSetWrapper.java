/*
 * Wraps a MaxSet and exposes only its constructor and add, each delegating to the wrapped
 * instance. @SpyWrapper names MaxSet as the wrapped class, and each @Test gives the signature of
 * the MaxSet member it stands for. The pools and bounds repeat those of MaxSet, so both classes
 * are explored with the same inputs.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.SpyWrapper;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@HeurekaConfig(maxSizeOfTerms = 7, maxSizeOfTestCases = 6,
		additionalSizeOfInequalityDemonstrators = 6,
		behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL)
@InstancePoolTypes({
		@Pool(type = Integer.class, values = { "-7", "0", "3", "9" }, name = "integer", random=false), 
		// Synthesized test suite gets also these instances
		@Pool(type = Integer.class, values = { "-209821", "-4", "-3", "-2", "90", "1", "0", "-1", "2", "3", "4", "5","100", "20000" },   name = "testinteger", random=false)
		}
	)
@SpyWrapper(wrappedClass=MaxSet.class)

public class MaxSetWrapper {
	
	// Refuses to be serialized
	private static class Unserializable  {
		/**
		 * Serialization of this helper fails with NotSerializableException whenever these hooks
		 * run.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException { throw new NotSerializableException("Not today!"); }
		  private void readObject(ObjectInputStream in) throws IOException { throw new NotSerializableException("Not today!"); }

	}
	

	
	// Set by the constructor; every later call goes through it, so add must not run before
	// construction completes.
	private MaxSet m = null; 
	// Each wrapper holds one instance of the unserializable helper.
	private Unserializable m1 = new Unserializable(); 
	
	/******* Constructor ****/
	@Test(wrappedMethodSignature="public it.welletor.dei.spy.adts.MaxSet()")
	public MaxSetWrapper() {
		// The signature on this constructor is written in the form Constructor.toString gives for
		// MaxSet's public no-argument constructor.
		m = new MaxSet();
	}

	
	/******* Transitions ****/
	@Test(wrappedMethodSignature="public void it.welletor.dei.spy.adts.MaxSet.add(java.lang.Integer)")
	public void add(@BindInstancePool("integer") @TestInstancePool("testinteger") Integer o) {
		// Forwards the value unchanged; the wrapped set ignores duplicates, so adding a value
		// twice has no further effect.
		m.add(o);
	}

}
