/*
 * A last-in-first-out stack of arbitrary objects in which every operation is passed to the single
 * java.util.Stack field. The class annotations set numeric limits and declare three named value
 * pools. The method annotations refer to those pools by name.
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

@HeurekaConfig(
		maxSizeOfTerms=6,
		maxSizeOfTestCases=6,
		additionalSizeOfInequalityDemonstrators=8,
		behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,
		extendedObserverEquations=true
		)
@InstancePoolTypes( {
			@Pool( name="size", type=Integer.class, values={"0","1","2","3","4"}),
			@Pool( name="contained", type=String.class, values={"a","b"}, random=false),
			@Pool( name="testcontained", type=String.class, values={"x","y","z","w","u"}, random=false)
		})
public class StackWithArray {

	java.util.Stack<Object> state = new java.util.Stack<Object>();
	
	public @Test StackWithArray() {
		
	}
	
	public @Test void push(@BindInstancePool("contained") @TestInstancePool("testcontained") Object o) {
		state.push(o);
		return;
	}
	
	public @Test @BindAbstraction("contained") Object pop() {
		// Throws java.util.EmptyStackException when nothing has been pushed, or after clear.
		return state.pop();
	}
	
	public @Test @BindAbstraction("size") Integer size() {
		// The count starts at 0 and rises by one with each push.
		return new Integer(state.size());
	}
	
	public @Test Boolean isEmpty() {
		return new Boolean(state.isEmpty());
	}

	public @Test void clear() {
		state.clear();
	}
	
	@Override
	public String toString() {
		return state.toString();
	}

	public @Test Object[] toArray() {
		// Elements come out bottom first: after push a and then push b, the array is [a, b].
		return state.toArray();
	}
	
}
