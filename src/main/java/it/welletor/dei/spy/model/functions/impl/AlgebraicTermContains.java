/*
 * Builds a Boolean function node that tests, for each algebraic term from an inner function,
 * whether a modifier application occurs in it, using AlgebraicTerm.contains. The constructor
 * evaluates the modifier function once and caches its single value, while the term function is
 * evaluated on every call. internalEval crosses every term with every expanded application,
 * whereas eval with a variable map pairs them one to one by iteration order.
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

/**
 * <p>
 * A function that checks if a modifier application occurs into the given AlgebraicTerm
 * </p>
 * <code>
 * termus.contains(application)
 * </code>
 * 
 */
public class AlgebraicTermContains extends Function<Boolean> implements Serializable{

	private static final long serialVersionUID = 1L;
	private Function<AlgebraicTerm> algebraicTerm = null;
	private Function<SymbolicModifierApplication> arg = null;
	/**
	 * Cached in the constructor; its eval expands it into the concrete applications that are
	 * tested, while arg is kept for cloning.
	 */
	private SymbolicModifierApplication application = null;
	
	public AlgebraicTermContains(Function<AlgebraicTerm> term, Function<SymbolicModifierApplication> arg) {
		super(Boolean.class,AlgebraicTerm.class,SymbolicModifierApplication.class);
		assert(term.getType().equals(AlgebraicTerm.class));
		this.algebraicTerm = term;
		this.arg = arg;
		
		Variable<SymbolicModifierApplication> modvar = this.arg.eval();
		assert(modvar.domainSize() == 1);
		this.application = modvar.domainSet().iterator().next();
	}

	@Override
	public String repr() {
		return new StringBuilder("contains(").append(algebraicTerm.toString()).append(", ").append(application).append(")").toString();
	}

	@Override
	protected Variable<Boolean> internalEval() {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval();
		Variable<Boolean> res = terms.getDirector().constructTemporaryVariable(Boolean.class);
		for (AlgebraicTerm t : terms) {
		  // Expansion repeats for each term, so 2 terms and 3 applications make 6 put calls on
		  // res, one per pair.
		  List<ActualModifierApplication> expandedSet = application.eval();
	    for (ActualModifierApplication arg : expandedSet) 
	      res.put(t.contains(arg));
		}
		return res;
	}

	

	@Override
	public boolean isCompatibleWith(Function<Boolean> g) {
		if (!(g instanceof AlgebraicTermContains)) 
			return false;
		AlgebraicTermContains gc = (AlgebraicTermContains) g;
		// Compatibility needs the same member on both modifiers and compatible term functions; the
		// expanded applications may still differ.
		if (!gc.application.getMember().equals(application.getMember())) 
			return false;
		if (!gc.algebraicTerm.isCompatibleWith(algebraicTerm)) 
			return false;

		return true;
	}

	@Override
	public int arity() {
		return 2;
	}

	@Override
	public Variable<Boolean> eval(Map<Variable<?>, Object> variableMap) {
		Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);
		// The i-th term is tested against the i-th application, so the list needs at least as many
		// entries as targ has terms, or it1.next() throws NoSuchElementException.
		List<ActualModifierApplication> arg = application.eval(variableMap);
		Iterator<ActualModifierApplication> it1 = arg.iterator();
		Variable<Boolean> res = targ.getDirector().constructTemporaryVariable(Boolean.class);
		for (AlgebraicTerm t : targ) 
			res.put(t.contains(it1.next()));
		return res;
	}

	@Override
  public int length() {
    // Adds 1 for this node to the term's length; the modifier argument is not counted.
    return algebraicTerm.length() + 1;
  }

  @Override
  public Function<Boolean> clone(Map<Variable<?>, Variable<?>> variableMap) {
    return new AlgebraicTermContains(algebraicTerm.clone(variableMap), arg.clone(variableMap));
  }
}
