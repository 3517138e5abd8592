/*
 * Implements a stack with a movable read cursor. push appends at the top, pop removes the top,
 * prev steps the cursor down and wraps to the top, and read returns the element under the cursor.
 * The cursor pos is a zero-based index that is -1 when empty, while pos() reports it one-based.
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
		maxSizeOfTerms = 7,
		maxSizeOfTestCases = 8, 
		additionalSizeOfInequalityDemonstrators = 8,
		behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL)
@InstancePoolTypes({ 
	@Pool(type = Integer.class, values = { "0", "1", "2", "3", "4" }, name = "size"),
	@Pool(type = Object.class, values = { "a", "b" }, name = "contained"),
 	@Pool(type = String.class, values = { "x", "z", "g", "w", "x" }, name = "containertests", random = true)
}) 
public class MTStack {
	private ArrayList<Object> state;
	// Cursor index into state; -1 means no element.
	private int pos = -1;
	
	@Test
	public MTStack() {
		pos = -1;
		state = new ArrayList<Object>();
	}

	@Test
	public void push(@BindInstancePool("contained") @TestInstancePool("containertests") Object o) {
		// Advances the cursor by one wherever it is. So after push a, push b, prev (pos 0), push
		// c, the cursor sits at 1 and read returns b, not c.
		pos++;
				state.add(o);
	}

	@Test
	public Object read() {
		// Only the size is checked, so the cursor must already point inside the list.
		if (size() == 0) {throw new EmptyStackException();} else {return state.get(pos);} 	
	}

	@Test
	public void pop() {
			state.remove(state.size() - 1);
			// Emptying the stack resets the cursor to -1; otherwise it moves down one and wraps to
			// the new top. For example, [a,b,c] with pos 0 becomes [a,b] with pos wrapped to 1.
			if (state.size() == 0) {pos = -1;}
			else 
			{
				pos--;
				if (pos==-1) pos = state.size()-1;
			}
	}
	
	@Test
	public void prev() 
	{
		// Does nothing when empty; with three elements and pos 0, the step to -1 wraps to 2.
		if (pos > -1) { pos--; if (pos==-1) pos=state.size()-1;} 
	}

	@Test
	public Integer size() {
		return state.size();
	}

	@Test
	public Integer pos() {
		if (state.size()==0) throw new EmptyStackException();
		// One-based, so a single pushed element reports 1.
		return pos + 1;
	}

	@Override
	public String toString() {
		return state.toString();
	}
}
