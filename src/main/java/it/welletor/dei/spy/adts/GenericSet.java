/*
 * Unordered set of T backed by a HashSet, with the binding of T declared in the class annotation.
 * get picks the i-th element from the set's current array form.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.config.annotations.BindTypeVariable;
import it.welletor.dei.spy.config.annotations.GenericsConfiguration;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;

import java.util.HashSet;
import java.util.Set;

@HeurekaConfig(maxSizeOfTerms=6,maxSizeOfTestCases=6,additionalSizeOfInequalityDemonstrators=6)
@GenericsConfiguration(
		bindings={
				@BindTypeVariable(name="T",type="it.welletor.elet.adiheu.adts.IntegerSet")
		}
)
public class GenericSet<T>
{
	Set<T> state = new HashSet<T>();
	
	public void add(T o) { state.add(o); }
	
	public void clear() { state.clear(); }
	
	public Boolean remove(T o) { return state.remove(o); }
	
	public Boolean contains(T o) { return state.contains(o); }
	
	public Integer size() { return new Integer(state.size()); }
	
	public Boolean isEmpty() { return new Boolean(state.isEmpty()); }
	
	public T get(Integer i)  
	{  
		// The index follows HashSet iteration order, which is not insertion order and can change
		// as elements are added or removed.
		Object[] elems = this.state.toArray();
		// An index at or past the size returns null; a negative index throws
		// ArrayIndexOutOfBoundsException.
		if (i < elems.length) return (T)elems[i];
		else return null;
	}
	
	public String toString() { return state.toString(); }
}
