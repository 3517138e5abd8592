/*
 * Pairwise disjunction of two boolean operands. The constructor throws TrivialInvariantException
 * when the operands have identical textual forms or when either one is an Identity over a
 * Constant. Both evaluation paths take the i-th value of each operand and put one result per pair
 * into a temporary variable made by the first operand's director. internalEval evaluates the
 * operands plainly, while eval(map) passes the map to them.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class BooleanOr extends Function<Boolean> implements Serializable {

private static final long serialVersionUID = -2279805108640498863L;
	
	private Function<Boolean> arg1 = null;
	
	private Function<Boolean> arg2 = null;
	
	
	/**
	 * Crea una nuova disgiunzione dei due operandi passati
	 * 
	 * @param arg1 primo operando
	 * @param arg2 secondo operando
	 */
	public BooleanOr(Function<Boolean> arg1,
			Function<Boolean> arg2) {
		super(Boolean.class, Boolean.class, Boolean.class);
		this.arg1 = arg1;
		this.arg2 = arg2;
		
		// Compared on toString text, so x || x is refused even when the two operand objects
		// differ.
		if (arg1.toString().equals(arg2.toString()))
			throw new TrivialInvariantException("Trivial Invariant: f(x) || f(x)");

		if (arg1 instanceof Identity) {
			Identity<Boolean> id1 = (Identity<Boolean>)arg1;
			Variable<?> var1 = id1.getVariable();
			if (var1 instanceof Constant) {
				throw new TrivialInvariantException("Trivial Invariant: or with constants is trivial");
			}
		}
		
		if (arg2 instanceof Identity) {
			Identity<Boolean> id1 = (Identity<Boolean>)arg2;
			Variable<?> var1 = id1.getVariable();
			if (var1 instanceof Constant) {
				throw new TrivialInvariantException("Trivial Invariant: or with constants is trivial");
			}
		}
	}
	
	
	@Override
	public String repr() {
		StringBuffer repr = new StringBuffer();
		repr.append("(");
		repr.append(arg1.toString());
		repr.append(" || ");
		repr.append(arg2.toString());
		repr.append(")");
		return repr.toString();
	}
	
	@Override
	protected Variable<Boolean> internalEval() {
		Variable<Boolean> var1 = this.arg1.eval();
		Variable<Boolean> var2 = this.arg2.eval();
		Variable<Boolean> res = var1.getDirector().constructTemporaryVariable(Boolean.class);
		// var2 must supply at least as many values as var1, which alone decides how many results
		// are produced.
		Iterator<Boolean> ij = var2.iterator();
		for(Boolean i : var1)
		{
			// Examples: (null, true) gives null, (true, null) gives true, (false, null) gives
			// null, (false, true) gives true.
			Boolean j = ij.next();
			// Se il primo operando e' null il risultato e' null; se e' true il risultato e' true,
			// altrimenti decide il secondo.
			if (i == null)
				res.put(null);
			else if (i.equals(Boolean.TRUE))
			   res.put(Boolean.TRUE);
			else
				res.put(j);
			
		} 
		return res;
	}
	
	@Override
	public boolean isCompatibleWith(Function<Boolean> g) {
		if(!(g instanceof BooleanOr)) {
			return false; 
		  }
		  BooleanOr cg = (BooleanOr)g;
			// Operand pairs are compared by position; swapped operands match only if each
			// crosswise pair is compatible.
			if(arg1.isCompatibleWith(cg.arg1)) {
				if(arg2.isCompatibleWith(cg.arg2)) {
					return true;
				}
			}
		return false;
	}

	@Override
	public int arity() {
		return 2;
	}

	@Override
	public Variable<Boolean> eval(Map<Variable<?>, Object> variableMap) {
		Variable<Boolean> var1 = this.arg1.eval(variableMap);
		Variable<Boolean> var2 = this.arg2.eval(variableMap);
		Variable<Boolean> res = var1.getDirector().constructTemporaryVariable(Boolean.class);
		// Same pairing as internalEval, but each operand is evaluated against variableMap.
		Iterator<Boolean> ij = var2.iterator();
		for(Boolean i : var1)
		{
			Boolean j = ij.next();
			// Se il primo operando e' null il risultato e' null; se e' true il risultato e' true,
			// altrimenti decide il secondo.
			if (i == null)
				res.put(null);
			else if (i.equals(Boolean.TRUE))
			   res.put(Boolean.TRUE);
			else
				res.put(j);
			
		} 
		return res;
	}


	@Override
	public int length() {
		// Sum of both operand lengths; the operator itself adds nothing.
		return arg1.length() + arg2.length();
	}


	@Override
	public Function<Boolean> clone(Map<Variable<?>, Variable<?>> variableMap) {
		// Rebuilt through the constructor, so the cloned operands face the triviality checks again
		// and may throw.
		return new BooleanOr(
				this.arg1.clone(variableMap),
				this.arg2.clone(variableMap)
				);
	}

}
