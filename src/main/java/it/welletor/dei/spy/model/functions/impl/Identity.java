/*
 * Wraps a single variable as a function whose plain evaluation returns that variable. Under a
 * substitution map, a constant is returned unchanged and a variable substitute is passed through
 * as is. Any other substitute, exceptional or not, is wrapped in a new temporary variable. Cloning
 * rebuilds constants that hold a SymbolicModifierApplication, so that variables inside that
 * application are replaced too.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.io.Serializable;
import java.util.Map;

/**
 * The identity function over a variable. When evaluated under a substitution,
 * it returns the substituted variable, or a temporary variable holding the
 * substituted value (exceptional values included).
 *
 * @param <T> the type of the values of the variable.
 */
public class Identity<T> extends Function<T> implements Serializable {
	private static final long serialVersionUID = 2291812460964660114L;
	/**
	 * Variable taken as parameter.
	 */
	private Variable<T> v = null;
	
	/**
	 * Constructor for the identity.
	 * @param var	the variable on which it is defined.
	 */
	public Identity(Variable<T> var) {
		// The boxed and plain types of this function are taken from the wrapped variable.
		super(var.getBoxedType(), var.getType());
		this.v = var;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public String repr() {
		return v.toString();
	}
	
	/**
	 * Returns the variable on which the identity is defined.
	 * @return the variable.
	 */
	public Variable<T> getVariable(){
		return v;
	}

	/**
	 * There is exactly one parameter.
	 */
	@Override
	public int arity() {
		return 1;
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected Variable<T> internalEval() {
		return v;
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public Variable<T> eval(Map<Variable<?>, Object> variableMap) {
		// Constants are never substituted.
		if(v instanceof Constant){
			return v;
		}
		Object o = variableMap.get(v);
		// If the substitution is defined and it is defined over a variable
		// then we return the same substitution.
		if(o instanceof Variable)
			return (Variable<T>)o;
		
		// Reached when the substitute is not a variable. The temporary variable is created by the
		// wrapped variable's own director, with the wrapped variable's type.
		Variable<T> tv = v.getDirector().constructTemporaryVariable(v.getType());
		// If the substitution is defined over an exceptional value then
		// we put it inside the new Variable.
		if(o instanceof ExceptionalValue)
			tv.putExceptional((ExceptionalValue)o);
		// If the substitution is defined over a normal value, then
		// we put it inside the new Variable.
		else
			tv.put((T)o);
		return tv;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCompatibleWith(Function<T> g) {
		if (!(g instanceof Identity)) 
			return false;
		Identity<T> gc = (Identity<T>)g;
		// Compatibility reduces to compatibility of the two wrapped variables.
		return v.isCompatibleWith(gc.v);
	}

	/**
	 * The length is 1.
	 */
	@Override
	public int length() {
		return 1;
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Function<T> clone(Map<Variable<?>, Variable<?>> variableMap){
		// Such a constant is rebuilt under the same name with its application cloned against the
		// map, because the application can itself refer to variables being replaced.
		if(v instanceof Constant && v.getBoxedType().equals(SymbolicModifierApplication.class)){
			return new Identity((Variable<T>)v.getDirector().constructConstant(
					this.boxedType, v.getName(), ((SymbolicModifierApplication)((Constant)v).value()).clone(variableMap))
							);
		}
		// Otherwise a mapped variable is swapped in, and an unmapped one is wrapped again as it
		// is.
		if(variableMap.containsKey(v))
			return new Identity((Variable<T>)variableMap.get(v));
		return new Identity<T>(v);
	}	
}
