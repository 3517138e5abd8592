/*
 * Extends each algebraic term produced by one operand with modifier applications produced by
 * another. The parameterless evaluation takes the first modifier from the application's domain,
 * expands it to its actual applications and appends every one to every term. The map-based
 * evaluation instead pairs terms and expanded applications one to one. Compatibility, length and
 * cloning all recurse into the two operand functions.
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

public class AlgebraicTermAppend extends Function<AlgebraicTerm> implements Serializable {


	private static final long serialVersionUID = 5536164780996982058L;
	private Function<AlgebraicTerm> algebraicTerm = null;
	private Function<SymbolicModifierApplication> application = null;
	
	public AlgebraicTermAppend(Function<AlgebraicTerm> termArg,
			Function<SymbolicModifierApplication> applicationArg) {
		super(AlgebraicTerm.class, AlgebraicTerm.class, SymbolicModifierApplication.class);
		assert(termArg.getType().equals(AlgebraicTerm.class));
		this.algebraicTerm = termArg;
		this.application = applicationArg;
	}

	@Override
	public String repr(){
		return new StringBuilder("append(")
		.append(algebraicTerm.toString())
		.append(", ")
		.append(application)
		.append(")").toString();
	}

	@Override
	protected Variable<AlgebraicTerm> internalEval() {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval();
		// The result is a temporary variable made by the same director as the input terms and with
		// their type.
		Variable<AlgebraicTerm> res = terms.getDirector().constructTemporaryVariable(terms.getType());
		
		Variable<SymbolicModifierApplication> modvar = application.eval();
		// Only the first element the domain iterator yields is used; an empty domain makes next()
		// throw.
		SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();
				
		// Forms a cross product: with 2 terms and 3 expanded applications, put is called 6 times,
		// and the expansion is recomputed for each term.
		for(AlgebraicTerm t: terms){
			List<ActualModifierApplication> expandedSet = modifier.eval();
			for(ActualModifierApplication arg: expandedSet)
				res.put(t.append(arg));
		}
		return res;
	}

	@Override
	public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
		Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);
		Variable<SymbolicModifierApplication> modvar = application.eval(variableMap);
		SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();
		List<ActualModifierApplication> arg = modifier.eval(variableMap);
		// The i-th term gets the i-th application, so terms t1, t2 with applications a, b give t1
		// with a and t2 with b. Fewer applications than terms make next() throw
		// NoSuchElementException.
		Iterator<ActualModifierApplication> it1 = arg.iterator();
		Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);
		for(AlgebraicTerm t: targ){
			res.put(t.append(it1.next()));
		}
		return res;
	}

	@Override
	public boolean isCompatibleWith(Function<AlgebraicTerm> g) {
		if( !(g instanceof AlgebraicTermAppend))
			return false;
		AlgebraicTermAppend gc = (AlgebraicTermAppend)g;
		
		// Each operand is checked by asking the operand of g about this one's, and both must
		// match.
		if(!gc.application.isCompatibleWith(application))
			return false;
		if(! gc.algebraicTerm.isCompatibleWith(algebraicTerm))
			return false;

		return true;
	}

	@Override
	public int arity() {
		return 2;
	}
	
	@Override
	public int length(){
		return algebraicTerm.length() + application.length();
	}

	@Override
	public Function<AlgebraicTerm> clone(
			Map<Variable<?>, Variable<?>> variableMap) {
		// Both operands are cloned with the same variable map, so shared variables stay shared in
		// the copy.
		return new AlgebraicTermAppend(algebraicTerm.clone(variableMap),
				application.clone(variableMap));
	}


}
