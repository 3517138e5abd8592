/*
 * Tests, position by position, whether the values of one sub-function equal a fixed exceptional
 * value, producing a Boolean variable. The exceptional value is pulled out once in the constructor
 * from a constant identity function. It is then used by repr, both evaluation paths and the
 * compatibility test, while the wrapping function is only passed on by clone.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a binary relation used to relate object function values.
 * 
 */
public class ThrowsRelation extends Function<Boolean> implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Function<Object> arg1=null;
	private Function<ExceptionalValue> exc=null;
	/**
	 * Cached target value that every element is compared against; extracted from exc.
	 */
	private ExceptionalValue<?> exceptionalValue=null;
	
	/**
	 * Constructor
	 * @param arg1 The first argument.
	 * @param exc The second argument, as an exceptional value described by means of a {@link Function}.
	 */
	public ThrowsRelation(Function<Object> arg1 , Function<ExceptionalValue> exc){
		super(Boolean.class, Object.class, ExceptionalValue.class);
		this.arg1= arg1;
		this.exc= exc;
		// exc must be an Identity evaluating to a Constant that holds an ExceptionalValue;
		// otherwise the cast throws ClassCastException.
		this.exceptionalValue = (ExceptionalValue<?>)((Constant<?>) ((Identity<?>)exc).eval() ).value();
	}
	
	@Override
	public String repr()
	{
		StringBuffer repr = new StringBuffer();

		// Printed as the argument followed by the exceptional value, without the parentheses the
		// other relations add.
		repr.append(arg1.toString());
		repr.append(" ");
		repr.append(exceptionalValue);
		return repr.toString();
	}

	@Override
	protected Variable<Boolean> internalEval() {
		Variable<Object> first = arg1.eval();
		Variable<Boolean> res = first.getDirector().constructTemporaryVariable(Boolean.class);
		
		// Walks mixedIterator instead of the for-each iteration the other functions use; each
		// element it yields adds one entry to the result.
		Iterator<?> it1 = first.mixedIterator();
		while(it1.hasNext())
		{
			Object i = it1.next();
			// A null element gives false, not null, and the null check keeps equals from being
			// called on it; only equality with the cached value gives true.
			res.put(i != null && i.equals(exceptionalValue));
		}
		return res;
	}

	@Override
	public boolean isCompatibleWith(Function<Boolean> g) {
		if( !(g instanceof ThrowsRelation) )
			return false;
		ThrowsRelation cg = (ThrowsRelation) g;
		// Compatible only when the exceptional values are equal and the arguments are compatible.
		if( ! exceptionalValue.equals(cg.exceptionalValue)  )
			return false;
		if( ! arg1.isCompatibleWith(cg.arg1) )
			return false;
		return true;
	}

	@Override
	public int arity() { return 2; }
	
	@Override
	public Variable<Boolean> eval(Map<Variable<?>, Object> variableMap) {
		Variable<Object> first = arg1.eval(variableMap);
		Variable<Boolean> res = first.getDirector().constructTemporaryVariable(Boolean.class);
		
		Iterator<?> it1 = first.mixedIterator();
		while(it1.hasNext())
		{
			Object i = it1.next();
			res.put(i != null && i.equals(exceptionalValue));
		}
		return res;
	}

	@Override
	public int length() {
		// The exceptional value counts as one term of length.
		return arg1.length()+1;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Function<Boolean> clone(Map<Variable<?>, Variable<?>> variableMap) {
		// exc is reused as is, so the clone tests for the same exceptional value.
		return new ThrowsRelation( (Function<Object>)arg1.clone(variableMap),exc);
	}

}
