/*
 * Set of identifier strings seeded with one entry at construction and only ever added to, so its
 * size is at least 1. get returns the i-th element of the set's current array form.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;

import java.util.HashSet;
import java.util.Set;

@HeurekaConfig(maxSizeOfTerms=6,maxSizeOfTestCases=6,additionalSizeOfInequalityDemonstrators=6)
@InstancePoolTypes({
	@Pool(name="pos",type=Integer.class, values={"0","1"}),
	@Pool(name="size",type=Integer.class, values={"0","1","2"}),
	@Pool(name="ids",type=String.class,values={"var1", "var2"})
})
public class IdentifierList
{
	Set<String> identifiers = null;
	
	public IdentifierList(@BindInstancePool("ids") String init)
	{
		// init is added here, so size starts at 1; adding the same id again leaves it at 1.
		this.identifiers = new HashSet<String>();
		this.identifiers.add(init);
	}
	
	public void add(@BindInstancePool("ids") String id) { identifiers.add(id); }
	
	public Boolean contains(@BindInstancePool("ids") String id) { return identifiers.contains(id); }
	
	public @BindAbstraction("ids") String get(@BindInstancePool("pos") Integer i)  
	{  
		// The position follows HashSet iteration order, not insertion order.
		String[] elems = identifiers.toArray(new String[0]);
		// Unlike GenericSet.get, an index at or past the size throws RuntimeException instead of
		// returning null.
		if (i < elems.length) return elems[i];
		else throw new RuntimeException();
	}
	
	public @BindAbstraction("size") Integer size() { return this.identifiers.size();  }
	
	public String toString() { return identifiers.toString(); }
}
