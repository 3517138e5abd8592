/*
 * Wraps a mapping-valued function. Every mapping it yields is passed through decrementIfPositive,
 * and the results are collected in a fresh temporary variable in the same order. internalEval
 * evaluates the wrapped function unbound, eval(Map) evaluates it under the given bindings, and
 * both then apply the same per-element step.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Map;

/**
 * Concrete implementation of the function {@see FiniteMapping}.
 */
public class FiniteMappingDecrementPositive extends Function<FiniteMapping> implements Serializable{
	private static final long serialVersionUID = -5450585080285697441L;
	private Function<FiniteMapping> fun = null;


	/** 
	 * @param fun the function yielding the mappings to be decremented.
	 */
	public FiniteMappingDecrementPositive(Function<FiniteMapping> fun) {
		super(FiniteMapping.class,  FiniteMapping.class);
		this.fun       = fun;
	}
	
	@Override
	public int arity() {
		return 1;
	}

	@Override
	protected Variable<FiniteMapping> internalEval() {
		Variable<FiniteMapping> var = fun.eval();
		// The result variable is made by the same director that owns the input variable.
		Variable<FiniteMapping> res = var.getDirector().constructTemporaryVariable(FiniteMapping.class);
		
		for (FiniteMapping elem : var) {
			res.put(elem.decrementIfPositive());
		}
		return res;
	}

	@Override
	public Variable<FiniteMapping> eval(Map<Variable<?>, Object> variableMap) {
		Variable<FiniteMapping> var = fun.eval(variableMap);
		Variable<FiniteMapping> res = var.getDirector().constructTemporaryVariable(FiniteMapping.class);
		
		for (FiniteMapping elem : var) {
			res.put(elem.decrementIfPositive());
		}
		return res;
	}
	
	
	@Override
	public boolean isCompatibleWith(Function<FiniteMapping> g) {
		// Compatible only with another decrement whose wrapped function is compatible.
		if (!(g instanceof FiniteMappingDecrementPositive))
			return false;
		if (!fun.isCompatibleWith(((FiniteMappingDecrementPositive)g).fun))
			return false;
		return true;
	}

	@Override
	public String repr() {
		return fun.toString() + ".redef(>0 ? --)";
	}

	
	@Override
	public int length() {
		// Adds two to the wrapped function's length for this step.
		return fun.length() + 2;
	}


	@Override
	public Function<FiniteMapping> clone(Map<Variable<?>, Variable<?>> variableMap) {
		// Only the wrapped function needs remapping; this class holds no variables of its own.
		return new FiniteMappingDecrementPositive(fun.clone(variableMap));
	}
	
}
