/*
 * Appends modifier applications to each algebraic term in an order set by an argument position and
 * a comparator. The constructor evaluates the application, position and comparator functions once
 * and caches the first value of each. Those functions must therefore be evaluable at construction,
 * and later evaluations reuse the cached values. The functions themselves are kept only for length
 * and cloning. Compatibility compares the cached values directly instead of recursing into the
 * functions.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AlgebraicTermAppendOrdered extends Function<AlgebraicTerm> implements Serializable {


	private static final long serialVersionUID = 5026120540232327013L;
	private Function<AlgebraicTerm> algebraicTerm = null;
	private Function<SymbolicModifierApplication> application = null;
	private SymbolicModifierApplication modifier = null;
	private MemberAccessor ma;
	private Integer argpos;
	private Comparator comp;
	/**
	 * The argument functions are kept so that clone can rebuild from them with a variable map.
	 */
	private Function<Integer> fargpos;
	private Function<Comparator> fcomp;

	public AlgebraicTermAppendOrdered(Function<AlgebraicTerm> termArg,
			Function<SymbolicModifierApplication> applicationArg,
			Function<Integer> argpos,
			Function<Comparator> comp) {
		super(AlgebraicTerm.class, AlgebraicTerm.class, SymbolicModifierApplication.class, 
				Integer.class, Comparator.class);
		assert(termArg.getType().equals(AlgebraicTerm.class));
		this.algebraicTerm = termArg;
		this.application = applicationArg;
		fargpos = argpos;
		fcomp = comp;
		// Evaluates eagerly to fill the cached modifier, argpos and comp. Only the modifier's
		// domain is asserted to hold exactly one value; the others simply take their first.
		Variable<SymbolicModifierApplication> modvar = application.eval();
		Variable<Integer> aposv = argpos.eval();
		Variable<Comparator> cpr = comp.eval();
		assert modvar.domainSize() == 1;
		this.modifier = modvar.domainSet().iterator().next();
		this.argpos = aposv.domainSet().iterator().next();
		this.comp = cpr.domainSet().iterator().next();
	}

	@Override
	public String repr(){
		// Prints the cached values rather than the argument functions that produced them.
		return new StringBuilder("append_ordered(")
		.append(algebraicTerm.toString())
		.append(", ")
		.append(modifier)
		.append(", ")
		.append(argpos)
		.append(", ")
		.append(comp)
		.append(")").toString();
	}

	@Override
	protected Variable<AlgebraicTerm> internalEval() {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval();
		Variable<AlgebraicTerm> res = terms.getDirector().constructTemporaryVariable(terms.getType());
		for(AlgebraicTerm t: terms){
			// Every term receives every expansion of the cached modifier, ordered through
			// appendOrdered with the cached position and comparator.
			List<ActualModifierApplication> expandedSet = modifier.eval();
			for(ActualModifierApplication arg: expandedSet)
				res.put(t.appendOrdered(arg, this.argpos, this.comp));
		}
		return res;
	}

	@Override
	public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
		Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);
		List<ActualModifierApplication> arg = modifier.eval(variableMap);
		// Pairs one to one, as in AlgebraicTermAppend: the i-th term takes the i-th application,
		// and fewer applications than terms make next() throw.
		Iterator<ActualModifierApplication> it1 = arg.iterator();
		Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);
		for(AlgebraicTerm t: targ){
			res.put(t.appendOrdered(it1.next(), argpos, comp));
		}
		return res;
	}

	@Override
	public boolean isCompatibleWith(Function<AlgebraicTerm> g) {
		if( !(g instanceof AlgebraicTermAppendOrdered))
			return false;
		AlgebraicTermAppendOrdered gc = (AlgebraicTermAppendOrdered)g;
		// Modifiers match when their members are equal, which is a looser test than comparing the
		// application functions; position and comparator must be equal values.
		if( !(gc.modifier.getMember().equals(modifier.getMember())) )
			return false;
		if(! gc.algebraicTerm.isCompatibleWith(algebraicTerm))
			return false;
		if(! gc.argpos.equals(argpos))
			return false;
		if(! gc.comp.equals(comp))
			return false;
		// Objects.equals lets either side be null.
		if(! Objects.equals(gc.ma, ma))
			return false;
		
		return true;
	}

	@Override
	public int arity() {
		return 4;
	}

	@Override
	public int length() {
		// Position and comparator each add 1 to the operands' lengths.
		return algebraicTerm.length() + application.length()+2;
	}

	@Override
	public Function<AlgebraicTerm> clone(
			Map<Variable<?>, Variable<?>> variableMap) {
		// Cloning runs the constructor again, so the cloned argument functions are evaluated
		// immediately.
		return new AlgebraicTermAppendOrdered(algebraicTerm.clone(variableMap),
				application.clone(variableMap),
				fargpos.clone(variableMap),
				fcomp.clone(variableMap)
				);
	}


}
