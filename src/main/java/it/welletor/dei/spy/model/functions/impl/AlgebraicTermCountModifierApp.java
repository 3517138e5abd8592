/*
 * Builds an Integer function node that counts, for each algebraic term from an inner function, the
 * occurrences of a modifier application, using AlgebraicTerm.countModifierApp. The constructor
 * evaluates the modifier function once and keeps its single value, while the term function is
 * evaluated again on every call. internalEval crosses every term with every expanded application,
 * and eval with a variable map pairs them by position. clone passes cloned argument functions back
 * through the constructor, so the modifier is evaluated again.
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
 * A function that counts the occurrences of a modifier application into the given AlgebraicTerm
 * </p>
 * <code>
 * termus.countModifierApp(application)
 * </code>
 * 
 */
public class AlgebraicTermCountModifierApp extends Function<Integer> implements Serializable{

	private static final long serialVersionUID = 1L;
	private Function<AlgebraicTerm> algebraicTerm = null;
	private Function<SymbolicModifierApplication> arg = null;
	/**
	 * Only this cached value is used during evaluation; arg is kept so clone can rebuild the node.
	 */
	private SymbolicModifierApplication application = null;
	
	public AlgebraicTermCountModifierApp(Function<AlgebraicTerm> term, Function<SymbolicModifierApplication> arg) {
		super(Integer.class,AlgebraicTerm.class,SymbolicModifierApplication.class);
		assert(term.getType().equals(AlgebraicTerm.class));
		this.algebraicTerm = term;
		this.arg = arg;
		
		Variable<SymbolicModifierApplication> modvar = this.arg.eval();
		assert(modvar.domainSize() == 1);
		this.application = modvar.domainSet().iterator().next();
	}

	@Override
	public String repr() {
		// The label is "countModifierApp(", which tells this function apart from
		// AlgebraicTermContains.
		return new StringBuilder("countModifierApp(").append(algebraicTerm.toString()).append(", ").append(application).append(")").toString();
	}

	@Override
	protected Variable<Integer> internalEval() {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval();
		Variable<Integer> res = terms.getDirector().constructTemporaryVariable(Integer.class);
		for (AlgebraicTerm t : terms) {
		  // Expanded again for each term, so 2 terms and 3 applications make 6 counts put into
		  // res, one per pair.
		  List<ActualModifierApplication> expandedSet = application.eval();
	    for (ActualModifierApplication arg : expandedSet)
	      res.put(t.countModifierApp(arg));
		}
		return res;
	}

	

	@Override
	public boolean isCompatibleWith(Function<Integer> g) {
		if (!(g instanceof AlgebraicTermCountModifierApp)) 
			return false;
		AlgebraicTermCountModifierApp gc = (AlgebraicTermCountModifierApp) g;
		// Two nodes match when their modifiers name the same member and their term functions are
		// compatible.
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
	public Variable<Integer> eval(Map<Variable<?>, Object> variableMap) {
		Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);
		// The i-th term is paired with the i-th application; with fewer applications than terms,
		// it1.next() throws NoSuchElementException.
		List<ActualModifierApplication> arg = application.eval(variableMap);
		Iterator<ActualModifierApplication> it1 = arg.iterator();
		Variable<Integer> res = targ.getDirector().constructTemporaryVariable(Integer.class);
		for (AlgebraicTerm t : targ) 
			res.put(t.countModifierApp(it1.next()));
		return res;
	}

	@Override
  public int length() {
    // The node adds 1 to its term's length; the modifier argument does not count.
    return algebraicTerm.length() + 1;
  }

  @Override
  public Function<Integer> clone(Map<Variable<?>, Variable<?>> variableMap) {
    return new AlgebraicTermCountModifierApp(algebraicTerm.clone(variableMap), arg.clone(variableMap));
  }
}
