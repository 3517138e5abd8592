/*
 * Builds an Integer function node that counts, for each algebraic term from an inner function, how
 * often the operation named by a member accessor appears, using AlgebraicTerm.countOp. The
 * accessor function is evaluated once in the constructor and its single value cached, so both eval
 * paths reuse it and only the term function is re-evaluated. As a result, a variable map affects
 * only the terms.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * A function that counts how many times a 
 * operation appears in the AlgebraicTerm.  
 * </p>
 * <code>
 * 
 * term.countOp(operation)
 * 
 * </code>
 * 
 */
public class AlgebraicTermCountOp extends Function<Integer> implements Serializable {

	private static final long serialVersionUID = 7360992213419264119L;
	private Function<AlgebraicTerm> algebraicTerm = null;
	private Function<MemberAccessor> application = null;
	/**
	 * Cached accessor handed to countOp; the application function is kept for repr, compatibility
	 * and cloning.
	 */
	private MemberAccessor member = null;
	
	public AlgebraicTermCountOp(Function<AlgebraicTerm> term, Function<MemberAccessor> arg) {
		super(Integer.class,AlgebraicTerm.class,MemberAccessor.class);
		this.algebraicTerm = term;
		this.application = arg;
		Variable<MemberAccessor> memberVar = arg.eval();
		assert(memberVar.domainSize() == 1);
		this.member = memberVar.domainSet().iterator().next();
	}

	@Override
	public String repr() {
		return new StringBuilder("count_op(").append(algebraicTerm.toString()).append(", ").append(application).append(")").toString();
	}
	
	@Override
	protected Variable<Integer> internalEval() {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval();
		Variable<Integer> res = terms.getDirector().constructTemporaryVariable(Integer.class);
		// One count is put per term, so an empty term set gives a result variable with nothing put
		// into it.
		for (AlgebraicTerm t : terms) 
			res.put(t.countOp(member));
		return res;
	}


	@Override
	public boolean isCompatibleWith(Function<Integer> g) {
		if (!(g instanceof AlgebraicTermCountOp)) 
			return false;
		AlgebraicTermCountOp gc = (AlgebraicTermCountOp) g;
		// Compares the accessor functions themselves with equals, not the cached accessor values.
		if (!gc.application.equals(application)) 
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
		Variable<AlgebraicTerm> terms = algebraicTerm.eval(variableMap);
		Variable<Integer> res = terms.getDirector().constructTemporaryVariable(Integer.class);
		for (AlgebraicTerm t : terms) 
			res.put(t.countOp(member));
		return res;
	}

	@Override
  public int length() {
    // Adds 1 for this node; the accessor function's length is not included.
    return algebraicTerm.length() + 1;
  }

  @Override
  public Function<Integer> clone(Map<Variable<?>, Variable<?>> variableMap) {
    return new AlgebraicTermCountOp(algebraicTerm.clone(variableMap), application.clone(variableMap));
  }
}
