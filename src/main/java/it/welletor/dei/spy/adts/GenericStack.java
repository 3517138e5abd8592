/*
 * Last-in-first-out stack of T backed by java.util.Stack, with the binding of T declared in the
 * class annotation.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.config.annotations.BindTypeVariable;
import it.welletor.dei.spy.config.annotations.GenericsConfiguration;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;

@HeurekaConfig(maxSizeOfTerms=6,maxSizeOfTestCases=6,additionalSizeOfInequalityDemonstrators=6)
@GenericsConfiguration(
		bindings={
				@BindTypeVariable(name="T",type="java.lang.Integer")
		}
)
public class GenericStack<T>
{
	java.util.Stack<T> state=new java.util.Stack<T>();
	
	public void push(T o) { state.push(o); }
	
	public T pop()  
	{  
		// An empty pop returns null instead of throwing, so it cannot be told apart from popping a
		// pushed null.
		if (state.isEmpty()) return null;
		else return state.pop();
	}
	
	// Unlike pop, peek on an empty stack throws EmptyStackException.
	public T top() { return state.peek(); }
	  
	public Integer size() { return new Integer(state.size()); }
	
	public Boolean isEmpty() { return new Boolean(state.isEmpty()); }
	
	public String toString() { return state.toString(); }
}
