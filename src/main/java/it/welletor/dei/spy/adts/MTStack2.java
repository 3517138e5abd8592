/*
 * Implements the same cursor stack as MTStack with different pop rules. pop throws
 * EmptyStackException on an empty stack and moves the cursor only when it pointed at the removed
 * top. push, read, prev and pos share the zero-based pos field, which is -1 when empty.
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
import java.util.EmptyStackException;

@HeurekaConfig(
		maxSizeOfTerms = 9,
		maxSizeOfTestCases = 8, 
		additionalSizeOfInequalityDemonstrators = 8,
		behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL)
@InstancePoolTypes({ 
	@Pool(type = Integer.class, values = { "0", "1", "2", "3", "4" }, name = "size"),
	@Pool(type = Object.class, values = { "a", "b" }, name = "contained"),
 	@Pool(type = String.class, values = { "x", "z", "g", "w", "x" }, name = "containertests", random = true)
}) 
public class MTStack2 {
	private ArrayList<Object> state;
	private int pos = -1;
	
	@Test
	public MTStack2() {
		pos = -1;
		state = new ArrayList<Object>();
	}

	@Test
	public void push(@BindInstancePool("contained") @TestInstancePool("containertests") Object o) {
		// The cursor advances on every push, even after prev moved it down.
		pos++;
		state.add(o);
	}

	@Test
	public Object read() {
		// Guarded only by size; the cursor is expected to lie inside the list.
		if (size() == 0) {throw new EmptyStackException();} else {return state.get(pos);} 
	}

	@Test
	public void pop() {
		if (size() == 0) {throw new EmptyStackException();} else {
			state.remove(state.size() - 1);
			// Only a cursor on the removed top is pulled to the new top. [a,b,c] with pos 2
			// becomes [a,b] with pos 1, while pos 0 stays 0; removing the last element with pos 0
			// sets pos to -1.
			if (pos==state.size()) pos = state.size()-1;
		}
	}
	
	@Test
	public void prev() {
		// With pos 0 the decrement reaches -1 and wraps to the top index; an empty stack is left
		// alone.
		if (pos > -1) { pos--; if (pos==-1) pos=state.size()-1;} 
	}

	@Test
	public Integer size() {
		return state.size();
	}

	@Test
	public Integer pos() {
		if (state.size()==0) throw new EmptyStackException();
		// Converts the zero-based cursor to a one-based position.
		return pos + 1;
	}

	
}
