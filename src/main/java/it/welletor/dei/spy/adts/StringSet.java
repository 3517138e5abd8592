/*
 * A set of strings kept as an ArrayList in insertion order. add rejects duplicates, so each string
 * appears at most once, and strings can be read back by index.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;

import java.util.ArrayList;

@HeurekaConfig(
		maxSizeOfTerms=5,
		maxSizeOfTestCases=5,
		additionalSizeOfInequalityDemonstrators=3
		)
@InstancePoolTypes( {
	@Pool( name="size", type=Integer.class, values={"0","1","2","3"}),
	@Pool( name="contained", type=String.class, values={"a","b","c"}),
	@Pool( name="pos", type=Integer.class, values={"0","1","2"})
})
public class StringSet {
	
	ArrayList<String> state = new ArrayList<String>();
	
	public void add(@BindInstancePool("contained") String o) {
		if(!state.contains(o) )
			state.add(o);
	}
	
	public void clear() {
		state.clear();
	}
	
	public Boolean remove(@BindInstancePool("contained") String o) {
		return state.remove(o);
	}
	
	public @BindAbstraction("size") Integer size() {
		return new Integer(state.size());
	}
	
	public Boolean isEmpty() {
		return new Boolean(state.isEmpty());
	}
	
	public @BindAbstraction("contained") String get(@BindInstancePool("pos") Integer pos) {
		// pos must lie between 0 and size minus 1, or an IndexOutOfBoundsException follows.
		// Removing a string shifts later ones down: after adding a, b and c and removing a, get(0)
		// returns b.
		return state.get(pos);
	}
	
	@Override
	public String toString() {
		return state.toString();
	}

}
