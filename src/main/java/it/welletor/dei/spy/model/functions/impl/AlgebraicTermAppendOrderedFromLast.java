/*
 * Builds a function node that, for each algebraic term from an inner function, appends a modifier
 * application in order with AlgebraicTerm.appendOrderedFromLast and collects the extended terms in
 * a temporary variable. The constructor evaluates the modifier, position, comparator and
 * member-accessor functions once and keeps one value of each. Only the term function is evaluated
 * again on each call. internalEval crosses every term with every expanded modifier application,
 * while eval with a variable map pairs terms and applications one to one. clone rebuilds the node
 * from cloned argument functions, so the constructor's evaluation runs again.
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

/**
 * <p>
 * A function that returns the list obtained appending a modifier to the given algebraic 
 * term at the desired arg position, ordering according to the supplied comparator, 
 * starting from the last element:
 * </p>
 * <code>
 * list.appendOrderedFromLast(modifier,argpos,comparator)
 * </code>
 * 
 * <p>
 * Returns the supplied algebraic term with the new element appended. 
 * </p>
 * 
 */
public class AlgebraicTermAppendOrderedFromLast extends Function<AlgebraicTerm> implements Serializable {

	  private static final long serialVersionUID = 6694127179790064447L;
	
  /**
   * Inner function yielding the terms to extend, evaluated on every call, unlike the values cached
   * below.
   */
  private Function<AlgebraicTerm> algebraicTerm = null;
  private Function<SymbolicModifierApplication> application = null;
  /**
   * Value taken from application's result in the constructor; its eval expands it into the
   * concrete applications that get appended.
   */
  private SymbolicModifierApplication modifier = null;
  private MemberAccessor ma;
  private MemberAccessor lma;
  private Integer argpos;
  private Comparator comp;
  /**
   * The argument functions are kept so clone can rebuild the node; evaluation itself only reads
   * the cached values.
   */
  private Function<MemberAccessor> flma;
  private Function<Integer> fargpos;
  private Function<Comparator> fcomp;
  
	public AlgebraicTermAppendOrderedFromLast(Function<AlgebraicTerm> term, Function<SymbolicModifierApplication> modifierFn,
			Function<Integer> argpos, Function<Comparator> comp, Function<MemberAccessor> flma) {
	  super(AlgebraicTerm.class,AlgebraicTerm.class,SymbolicModifierApplication.class,Integer.class,Comparator.class,MemberAccessor.class);

	  assert(term.getType().equals(AlgebraicTerm.class));
	  this.algebraicTerm = term;
	  this.application = modifierFn;
	  this.flma = flma;
	  this.fargpos = argpos;
	  this.fcomp = comp;
	 
	  // Each argument function is evaluated once, here. Only the modifier's domain is asserted to
	  // hold one element; for the others, the first element the domain iterator returns is kept.
	  Variable<SymbolicModifierApplication> modvar = application.eval();
	  Variable<MemberAccessor> lmav = flma.eval();
	  Variable<Integer> aposv = argpos.eval();
	  Variable<Comparator> cmpvar = comp.eval();
	  assert(modvar.domainSize() == 1);
	  this.modifier = modvar.domainSet().iterator().next();
	  this.lma = lmav.domainSet().iterator().next();
	  this.argpos = aposv.domainSet().iterator().next();
	  this.comp = cmpvar.domainSet().iterator().next();
	}

	@Override
	public String repr() {
		return new StringBuilder("append_ordered_from_last(").append(algebraicTerm.toString()).append(", ").append(modifier).append(", ").append(
		    argpos).append(", ").append(comp).append(", ").append(lma).append(")").toString();
	}
	
	@Override
	protected Variable<AlgebraicTerm> internalEval() {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval();
		Variable<AlgebraicTerm> res = terms.getDirector().constructTemporaryVariable(terms.getType());
		for (AlgebraicTerm t : terms) {
		  // The modifier is expanded again for each term, so 2 terms and 3 expanded applications
		  // make 6 put calls on res.
		  List<ActualModifierApplication> expandedSet = modifier.eval();
	    for (ActualModifierApplication arg : expandedSet) 
	      res.put(t.appendOrderedFromLast(arg,argpos,comp,lma));
		}
		return res;
	}

	@Override
	public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
		Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);
		// Here the i-th term gets the i-th application, so the list needs at least as many entries
		// as targ has terms, or it1.next() throws NoSuchElementException.
		List<ActualModifierApplication> arg = modifier.eval(variableMap);
		Iterator<ActualModifierApplication> it1 = arg.iterator();
		Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);
		for (AlgebraicTerm t : targ) 
			res.put(t.appendOrderedFromLast(it1.next(),argpos,comp,lma));
		return res;
	}

	@Override
	public boolean isCompatibleWith(Function<AlgebraicTerm> g) {
		if (!(g instanceof AlgebraicTermAppendOrderedFromLast)) 
			return false;
		AlgebraicTermAppendOrderedFromLast gc = (AlgebraicTermAppendOrderedFromLast) g;
		// Modifiers match by member only, while the term functions must be compatible and the
		// cached position, comparator and accessors must be equal.
		if (!gc.modifier.getMember().equals(modifier.getMember())) 
			return false;
		if (!gc.algebraicTerm.isCompatibleWith(algebraicTerm)) 
			return false;
		if (!gc.argpos.equals(argpos))
		  return false;
		if (!gc.comp.equals(comp))
		  return false;
		if (!Objects.equals(gc.ma, ma))
		  return false;
		if (!gc.lma.equals(lma))
		  return false;
		return true;
	}

	@Override
	public int arity() {
		return 5;
	}

	@Override
  public int length() {
    // Counts the term and modifier functions plus 2, so with both of length 1 the result is 4; the
    // position, comparator and accessor functions add nothing.
    return algebraicTerm.length() + application.length() 
        + 2;
  }

  @Override
  public Function<AlgebraicTerm> clone(Map<Variable<?>, Variable<?>> variableMap) {
    return new AlgebraicTermAppendOrderedFromLast(algebraicTerm.clone(variableMap), application.clone(variableMap), fargpos.clone(variableMap), fcomp.clone(variableMap), flma.clone(variableMap));
  }
  
  public Function<AlgebraicTerm> getArgument() {
    return algebraicTerm;
  }
  
  public Function<SymbolicModifierApplication> getArgument1() {
    return application;
  }
}
