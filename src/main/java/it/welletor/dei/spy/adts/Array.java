/*
 * Fixed four-slot object array with indexed store, indexed load and a length query. The class
 * annotations declare named value pools ("size", "testsize", "contained", "testcontained"), and
 * each method parameter names the pools it draws from.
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

@HeurekaConfig(maxSizeOfTerms=6,maxSizeOfTestCases=6,additionalSizeOfInequalityDemonstrators=8,behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,extendedObserverEquations=true)
@InstancePoolTypes({
	@Pool(name="size",type=Integer.class, values={"0", "1"}),
	@Pool(name="testsize",type=Integer.class, values={"0", "1", "2", "3"}),
	@Pool(name="contained",type=String.class,values={"a","b"}, random=false),
	@Pool(name="testcontained",type=String.class,values={"a","b", "c", "d" , "f"}, random=false)
})
public class Array
{  
	// The constructor allocates four slots, so the valid indices are 0 to 3, and rep is assigned
	// nowhere else in this class.
	Object[] rep = null;
	
	public @Test Array()
	{
		rep = new Object[4];
	}
	
	public @Test void set(@BindInstancePool("size") @TestInstancePool("testsize") Integer i,
						  @BindInstancePool("contained") @TestInstancePool("testcontained") Object o)
	{
		// Any exception from the store, such as an index outside 0..3 or a null index failing to
		// unbox, is replaced by a RuntimeException with no message or cause.
		try
		{
			rep[i] = o;
		}
		catch (Exception e)
		{
			throw new RuntimeException();
		}
	}
	
	public @Test @BindAbstraction("contained") Object get(@BindInstancePool("size") @TestInstancePool("testsize") Integer i)
	{
		// Unlike set, an index outside 0..3 propagates ArrayIndexOutOfBoundsException directly,
		// and a slot that was never set returns null.
		return rep[i];
	}
	
	public @Test Integer lenght()
	{
		return rep.length;
	}
}
