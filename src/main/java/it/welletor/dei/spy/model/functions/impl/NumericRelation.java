/*
 * Applies a binary predicate to the values of two sub-functions and yields a Boolean variable with
 * one entry per position. The predicate is taken once in the constructor from a constant identity
 * function and cached. Evaluation, repr and compatibility all use that cached object, while the
 * wrapping function is kept only to be handed on by clone.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.predicates.BinaryPredicate;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a binary relation used to relate numeric function values.
 * 
 */
public class NumericRelation extends Function<Boolean> implements Serializable{
	
	private static final long serialVersionUID = -4636375609023399800L;
	
	/**
	 * Declared without a type argument, so any Function is stored here regardless of its value
	 * type.
	 */
	private Function arg1=null;
	private Function arg2=null;
	private BinaryPredicate<?,?> rel=null;
	private Function<BinaryPredicate<?,?>> fRel=null;
	
	/**
	 * Constructor
	 * @param arg1 The first argument.
	 * @param arg2 The second argument.
	 * @param fRel The relation, as a function.
	 */
	public NumericRelation(Function<?> arg1 , Function<?> arg2, Function<BinaryPredicate<?,?>> fRel){
		super(Boolean.class, Integer.class, Integer.class);
		this.arg1= arg1;
		this.arg2= arg2;
		this.fRel= fRel;
		// fRel must be an Identity whose evaluation is a Constant holding a BinaryPredicate; any
		// other shape fails here with ClassCastException.
		this.rel= (BinaryPredicate<?,?>) ((Constant<?>) ((Identity<?>)fRel).eval() ).value();
	}
	
	@Override
	public String repr()
	{
		StringBuffer repr = new StringBuffer();
		repr.append("(");
		repr.append(arg1.toString());
		repr.append(" ");
		repr.append(rel.toString());
		repr.append(" ");
		repr.append(arg2.toString());
		repr.append(")");
		return repr.toString();
	}

	@Override
	protected Variable<Boolean> internalEval() {
		Variable<?> first = arg1.eval();
		Variable<?> second = arg2.eval();
		Variable<Boolean> res = first.getDirector().constructTemporaryVariable(Boolean.class);
		Iterator<?> ij = second.iterator();
		for(Object i : first)
		{
			Object j = ij.next();
			// A null on either side yields a null entry instead of calling the predicate, so the
			// result keeps one entry per element of first.
			if(i!=null && j!=null)
				res.put( rel.eval(i, j));
			else
				res.put(null);
		}
		return res;
	}

	@Override
	public boolean isCompatibleWith(Function<Boolean> g) {
		if( !(g instanceof NumericRelation) )
			return false;
		NumericRelation cg = (NumericRelation) g;
		// The relations must be equal, then the arguments must be compatible in order, so the same
		// relation with its arguments swapped is not compatible.
		if( ! rel.equals(cg.rel)  )
			return false;
		if( arg1.isCompatibleWith(cg.arg1) && arg2.isCompatibleWith(cg.arg2) )
			return true;
		return false;
	}

	@Override
	public int arity() { return 3; }
	
	@Override
	public Variable<Boolean> eval(Map<Variable<?>, Object> variableMap) {
		Variable<?> first = arg1.eval(variableMap);
		Variable<?> second = arg2.eval(variableMap);
		Variable<Boolean> res = first.getDirector().constructTemporaryVariable(Boolean.class);
		Iterator<?> ij = second.iterator();
		for(Object i : first )
		{
			Object j = ij.next();
			if(i!=null && j!=null)
				res.put( rel.eval(i, j));
			else
				res.put(null);
		}
		return res;
	}

	@Override
	public int length() {
		// The relation contributes nothing to the length.
		return arg1.length()+arg2.length();
	}
	
	@Override
	public Function<Boolean> clone(Map<Variable<?>, Variable<?>> variableMap) {
		// fRel is shared, not cloned; the new instance extracts the same predicate from it again.
		return new NumericRelation( arg1.clone(variableMap),arg2.clone(variableMap),fRel);
	}

}
