/*
 * Iterator over a list that push fills before iteration begins; once next has advanced pos, push
 * refuses further elements. pos holds the index last returned and starts at -1. hasNext, next and
 * pos() all derive from it, and remove is unsupported.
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

@HeurekaConfig(maxSizeOfTerms=7,maxSizeOfTestCases=7,additionalSizeOfInequalityDemonstrators=8,behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,  extendedObserverEquations = true)
@InstancePoolTypes({
	@Pool(name="size",type=Integer.class, values={"0","1","2","3","4"}),
	@Pool(name="contained",type=String.class,values={"a","b"}, random=false),
	@Pool(name="testcontained",type=String.class,values={"x","y","z","w","u"}, random=false)
})
public class IteratorModel implements Iterator<Object>
{
	private ArrayList<Object> state;
	// -1 means nothing has been returned yet; pos() reports pos+1, the number of elements returned
	// so far.
	private int pos = -1;
	
	public @Test IteratorModel()
	{
		this.pos = -1;
		state = new ArrayList<Object>();
	}
	
	public @Test boolean push(@BindInstancePool("contained") @TestInstancePool("testcontained") Object o)
    {
		// Returns false once iteration has started, leaving the list unchanged.
		if (this.pos >= 0) return false;
		else
		{
		    state.add(o);
		    return true;
		}
    }
	
	public @Test Integer size() { return this.state.size(); } 
	
	public String toString()
	{
		return state.toString();
	}

	public @Test boolean hasNext() 
	{
		// True while an index after pos exists: with 2 elements, pos -1 and pos 0 give true and
		// pos 1 gives false.
		if (this.pos < this.state.size() - 1) return true;
		else return false;
	}

	public @Test int pos()
	{
		return this.pos + 1;
	}
	
	public @Test Object[] toArray()
	{
		return state.toArray();
	}
	
	public @Test Object next()
	{
		// pos is incremented before the bounds check and pulled back to the last index on
		// overflow, so a failed next leaves pos() unchanged. On an empty list pos returns to -1,
		// and push keeps working.
		this.pos++;
		if (pos > state.size() - 1)
		{
			this.pos = state.size() - 1;
			throw new NoSuchElementException();
		}
		else return state.get(pos);
	}
	
	public @Test void remove()
	{
		// Always throws UnsupportedOperationException, so elements cannot be removed through the
		// iterator.
		throw new UnsupportedOperationException();
	}
}
