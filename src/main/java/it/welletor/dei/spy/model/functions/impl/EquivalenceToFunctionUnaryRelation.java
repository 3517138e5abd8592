/*
 * Unary equivalence relation standing for equality with the result of a wrapped function, created
 * with an empty list and printed as " = " followed by that function's repr.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.functions.decl.Function;

import java.io.Serializable;
import java.util.ArrayList;

public class EquivalenceToFunctionUnaryRelation<R> extends
		EquivalenceUnaryRelation<R> implements Serializable {
	private static final long serialVersionUID = -2816956091870166465L;

	private Function<?> function = null;

	public EquivalenceToFunctionUnaryRelation(Function<?> function) {
		super(new ArrayList<>());
		this.function = function;
	}

	public Function<?> getFunctor() {
		return function;
	}

	@Override
	public String toString() {
		return new StringBuilder(" = ").append(function.repr()).toString();
	}
}
