/*
 * Computes the integer remainder of two numeric sub-functions, either over their current values
 * (internalEval) or under a variable binding (eval with a map). Both paths evaluate the arguments,
 * fold two constants into one constant, and otherwise pair the argument values position by
 * position into a new temporary variable. Compatibility and cloning recurse into both arguments,
 * so a Mod tree is compared and copied node by node.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents a binary numerical modulus operation.
 * 
 */
public class Mod extends Function<Integer> implements Serializable{

	private static final long serialVersionUID = 6649828576964806996L;

	/**
	 * arg1 is the dividend and arg2 the divisor, in both evaluation paths and in repr.
	 */
	private Function<Integer> arg1=null;
	private Function<Integer> arg2=null;
	
	/**
	 * Constructor.
	 * @param arg1 The first argument, as a numerical function.
	 * @param arg2 The second argument, as a numerical function.
	 */
	public Mod(Function<Integer> arg1 , Function<Integer> arg2){
		super(Integer.class, Integer.class, Integer.class);
		this.arg1= arg1;
		this.arg2= arg2;
	}
	
	@Override
	public String repr()
	{
		StringBuffer repr = new StringBuffer();
		repr.append("(");
		repr.append(arg1.toString());
		repr.append(" % ");
		repr.append(arg2.toString());
		repr.append(")");
		return repr.toString();
	}

	@Override
	protected Variable<Integer> internalEval() {
		boolean swap=false;
		Variable<Integer> first = arg1.eval();
		Variable<Integer> second = arg2.eval();
		if( first instanceof Constant && second instanceof Constant ){
			Constant<Integer> c1 = (Constant<Integer>) first;
			Constant<Integer> c2 = (Constant<Integer>) second;
			Integer val1 = c1.value();
			Integer val2 = c2.value();
			// Both constant: folded with Java's %, whose result takes the sign of the dividend,
			// e.g. -7 % 3 gives -1; a zero divisor throws ArithmeticException.
			return first.getDirector().constructConstant(type, val1 % val2);
		}
		// Only the first is constant: the arguments are re-evaluated into swapped slots so the
		// loop runs over the non-constant variable, and swap makes it compute j % i so arg1 stays
		// the dividend; e.g. arg1 constant 10 and an arg2 value of 3 give i=3, j=10, so 10 % 3 =
		// 1.
		if( first instanceof Constant && !(second instanceof Constant)){
			second = arg1.eval();
			first = arg2.eval();
			swap = true;		
		}	
		Variable<Integer> res = first.getDirector().constructTemporaryVariable(Integer.class);
		Iterator<Integer> ij = second.iterator(); 
		// Values are paired by position: each element of first draws the next element from
		// second's iterator.
		for(Integer i : first ){
			Integer j = ij.next();
			if(swap)
				res.put(j % i);
			else
				res.put(i % j);						
		}
		return res;		
	}

	@Override
	public boolean isCompatibleWith(Function<Integer> g) {
		if( !(g instanceof Mod) )
			return false;
		Mod cg = (Mod) g;
		if( arg1.isCompatibleWith(cg.arg1) && arg2.isCompatibleWith(cg.arg2) )
			return true;
		return false;
	}

	@Override
	public int arity() { return 2; }

	@Override
	public Variable<Integer> eval(Map<Variable<?>, Object> variableMap) {
		Variable<Integer> first = arg1.eval(variableMap);
		Variable<Integer> second = arg2.eval(variableMap);
		boolean swap=false;
		if( first instanceof Constant && second instanceof Constant ){
			Constant<Integer> c1 = (Constant<Integer>) first;
			Constant<Integer> c2 = (Constant<Integer>) second;
			Integer val1 = c1.value();
			Integer val2 = c2.value();
			return first.getDirector().constructConstant(type, val1 % val2);
		}
		if( first instanceof Constant && !(second instanceof Constant)){
			second = arg1.eval(variableMap);
			first = arg2.eval(variableMap);
			swap = true;		
		}	
		Variable<Integer> res = first.getDirector().constructTemporaryVariable(Integer.class);
		Iterator<Integer> ij = second.iterator(); 
		// Operands holding exceptional values are refused with IllegalArgumentException before any
		// element is combined.
		if( ! ( first.containsExceptionalValues() || second.containsExceptionalValues() ) )
			for(Integer i : first ){
				Integer j = ij.next();
				if(swap)
					res.put(j % i);
				else
					res.put(i % j);						
			}
		else
			throw new IllegalArgumentException("Unable to evaluate the sum, exceptional values in variables");
		return res;	
	}

	@Override
	public int length() {
		// The operator adds nothing; the size is the sum of the operands' sizes.
		return arg1.length()+arg2.length();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<Integer> clone(
			Map<Variable<?>, Variable<?>> variableMap) {
		// Both arguments are cloned through the same variable mapping, so the copy refers to the
		// mapped variables.
		return new Mod( (Function<Integer>)arg1.clone(variableMap),(Function<Integer>)arg2.clone(variableMap) );
	}

}
