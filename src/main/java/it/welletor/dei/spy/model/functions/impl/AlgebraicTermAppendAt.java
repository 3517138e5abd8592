/*
 * Works like append, except that each term receives its modifier applications at an integer
 * position supplied by a third function. Both evaluations walk the evaluated positions in step
 * with the terms. They refuse positions that contain exceptional values and call appendAt for
 * every expanded application of the first modifier in the application's domain.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlgebraicTermAppendAt extends Function<AlgebraicTerm> implements Serializable {


	private static final long serialVersionUID = 1L;
	private Function<AlgebraicTerm> algebraicTerm = null;
	private Function<SymbolicModifierApplication> application = null;
	/**
	 * Evaluates to one position per term, consumed in the same order as the terms.
	 */
	private Function<Integer> pos;
	
	public AlgebraicTermAppendAt(Function<AlgebraicTerm> termArg,
			Function<SymbolicModifierApplication> applicationArg,
			Function<Integer> pos) {
		super(AlgebraicTerm.class, AlgebraicTerm.class, SymbolicModifierApplication.class, Integer.class);
		assert(termArg.getType().equals(AlgebraicTerm.class));
		this.algebraicTerm = termArg;
		this.application = applicationArg;
		this.pos = pos;
	}

	@Override
	public String repr(){
		return new StringBuilder("append_at(")
		.append(algebraicTerm.toString())
		.append(", ")
		.append(application)
		.append(", ")
		.append(pos)
		.append(")").toString();
	}

	@Override
	protected Variable<AlgebraicTerm> internalEval() {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval();
		Variable<AlgebraicTerm> res = terms.getDirector().constructTemporaryVariable(terms.getType());
		Variable<Integer> pos = this.pos.eval();
		
		Variable<SymbolicModifierApplication> modvar = application.eval();
		SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();
				
		// Exceptional values among the positions abort evaluation with IllegalArgumentException
		// before any term is appended.
		if(pos.containsExceptionalValues())
			throw new IllegalArgumentException("AlgebraicTermAppendAt: positon contains exceptional values");
		// Positions pair with terms by order. Terms t1, t2 with positions 0, 2 and expansions a, b
		// give t1 with a and b at 0, then t2 with a and b at 2. Fewer positions than terms make
		// next() throw.
		Iterator<Integer> posIt = pos.iterator();
		for(AlgebraicTerm t: terms){
			Integer p = posIt.next();
			List<ActualModifierApplication> expandedSet = modifier.eval();
			for(ActualModifierApplication arg: expandedSet)
				res.put(t.appendAt(arg, p));
		}
		return res;
	}

	@Override
	public boolean isCompatibleWith(Function<AlgebraicTerm> g) {
		if( !(g instanceof AlgebraicTermAppendAt))
			return false;
		AlgebraicTermAppendAt gc = (AlgebraicTermAppendAt)g;
		
		if(!gc.application.isCompatibleWith(application))
			return false;
		if(! gc.algebraicTerm.isCompatibleWith(algebraicTerm))
			return false;
		// The position functions must also be compatible, so two appends that differ only in their
		// position do not match.
		if(! gc.pos.isCompatibleWith(pos))
			return false;

		return true;
	}

	@Override
	public int arity() {
		return 3;
	}

	@Override
	public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
		Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);
		Variable<Integer> pos = this.pos.eval(variableMap);
		// Here the position check runs before the application is evaluated, the reverse of the
		// order in internalEval.
		if(pos.containsExceptionalValues())
			throw new IllegalArgumentException("AlgebraicTermAppendAt: positon contains exceptional values");
		Variable<SymbolicModifierApplication> modvar = application.eval(variableMap);
		SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();
		Iterator<Integer> posIt = pos.iterator();
		Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);
		for(AlgebraicTerm t: targ){
			Integer p = posIt.next();
			// Unlike the map-based eval of AlgebraicTermAppend, every expansion is appended to
			// every term, and the expansion is recomputed per term from the same map.
			List<ActualModifierApplication> expandedSet = modifier.eval(variableMap);
			for(ActualModifierApplication xarg: expandedSet)
				res.put(t.appendAt(xarg, p));
		}
		return res;
	}

	@Override
	public int length() {
		// The position adds a flat 1 instead of its own length.
		return algebraicTerm.length() + application.length() + 1;
	}

	@Override
	public Function<AlgebraicTerm> clone(
			Map<Variable<?>, Variable<?>> variableMap) {
		// All three operands are cloned with the same variable map.
		return new AlgebraicTermAppendAt(algebraicTerm.clone(variableMap),
				application.clone(variableMap),
				pos.clone(variableMap));
	}


}
