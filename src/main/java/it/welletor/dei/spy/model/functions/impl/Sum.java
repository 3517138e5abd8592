/*
 * Adds or subtracts two integer sub-functions, with the choice fixed by a flag at construction.
 * The constructor also acts as a filter: it throws TrivialInvariantException for expressions whose
 * value is fixed or that reduce to a single term, such as f(x) - f(x), constant plus constant,
 * adding zero, or terms that cancel across one level of nesting. Evaluation then either folds
 * constants or combines values position by position. Compatibility and cloning carry the flag
 * along with both arguments.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represent the numeric addition operation between two function arguments. 
 *  
 *
 */
public class Sum extends Function<Integer> implements Serializable{
	
	private static final long serialVersionUID = 6816577183103377212L;
	
	/**
	 * true means arg1 + arg2 and false means arg1 - arg2; the cancellation checks also read this
	 * flag from inner Sum nodes.
	 */
	private boolean sum = true;
	private Function<Integer> arg1=null;
	private Function<Integer> arg2=null;
	
	
	/**
	 * Constructor.
	 * @param arg1 The first argument.
	 * @param arg2 The second argument.
	 */
	public Sum(Function<Integer> arg1 , Function<Integer> arg2){
		this(arg1,arg2,true);
	}
	
	/**
	 * Constructor.
	 * @param arg1 The first argument.
	 * @param arg2 The second argument.
	 * @param sum If true, the operation is the addition. Otherwise, the operation is the subtraction.
	 */
	public Sum(Function<Integer> arg1 , Function<Integer> arg2, boolean sum){
		super(Integer.class, Integer.class, Integer.class);
		this.arg1= arg1;
		this.arg2= arg2;
		this.sum = sum;
		// Subtracting two operands with the same textual form always gives zero, so the expression
		// is rejected.
		if(!sum && arg1.toString().equals(arg2.toString()))
			throw new TrivialInvariantException("Trivial Invariant: f(x) - f(x)");
		if(arg1 instanceof Identity && arg2 instanceof Identity ){
			Identity<Integer> id1 = (Identity<Integer>)arg1;
			Identity<Integer> id2 = (Identity<Integer>)arg2;
			Variable<?> var1 = id1.getVariable();
			Variable<?> var2 = id2.getVariable();
			if(var1 instanceof Constant && var2 instanceof Constant)
				throw new TrivialInvariantException("Trivial Invariant: sum of constants is a costant");
			// Exceptional or null values in either operand reject the expression before it is ever
			// evaluated.
			if( var1.containsExceptionalValues() || var2.containsExceptionalValues() || var1.contains(null) || var2.contains(null))
				throw new TrivialInvariantException("Sum with exceptional values!");
		}
		
		// Exactly one operand is an identity; its variable is screened for exceptional and null
		// values the same way, then a zero constant is rejected.
		if( (arg1 instanceof Identity ) ^ (arg2 instanceof Identity) ){
			boolean arg1isIdentity = arg1 instanceof Identity;
			Identity<Integer> id = arg1isIdentity? (Identity<Integer>)arg1 : (Identity<Integer>)arg2;
			Variable<?> var = id.getVariable();
			if( var.containsExceptionalValues() || var.contains(null) )
				throw new TrivialInvariantException("Sum with exceptional values!");
			
			if(var instanceof Constant){
				if(arg1isIdentity){
					if(sum && ((Constant<Integer>)var).value().equals(0))
						throw new TrivialInvariantException("Trivial Invariant: 0 is a null element for sum");
				}
				else
					if(sum && ((Constant<Integer>)var).value().equals(0))
						throw new TrivialInvariantException("Trivial Invariant: 0 is a null element for sum");
			}
			
			// With the identity on the left, only 0 + g is rejected, since 0 - g still equals -g;
			// with it on the right, both g + 0 and g - 0 are rejected.
			if(arg1isIdentity){
				if(var instanceof Constant)
					if(sum && ((Constant<Integer>)var).value().equals(0))
						throw new TrivialInvariantException("Trivial Invariant: 0 is a null element for sum");
			}
			else{
				if( var instanceof Constant && ((Constant<?>)var).value().equals(0) )
					throw new TrivialInvariantException("Trivial Invariant: 0 is a null element for sum and difference");
			}

			
		}
		//E.g., f(x) - ( f(x) + g(x) )
		if( (arg1 instanceof Identity && arg2 instanceof Sum) || (arg1 instanceof Sum && arg2 instanceof Identity) ){
			// Slot 0 holds the lone identity with a positive sign; slots 1 and 2 are filled only
			// when both terms of the inner Sum are identities, with the signs they take once this
			// operation is expanded.
			Identity[] id = new Identity[3];
			Boolean[] sign = new Boolean[3];
			Sum s1=null;
			if(arg1 instanceof Identity){
				id[0]=(Identity<Integer>) arg1;
				sign[0]=true;
				s1=(Sum) arg2;
			}
			else if(arg2 instanceof Identity){
				id[0]=(Identity<Integer>) arg2;
				sign[0]=true;
				s1=(Sum) arg1;
			}
			if(s1.arg1 instanceof Identity && s1.arg2 instanceof Identity){
				id[1]=(Identity<Integer>) s1.arg1;
				sign[1]=this.sum;
				id[2]=(Identity<Integer>) s1.arg2;
				// The inner second term stays positive when both operations agree; e.g. f(x) -
				// (f(x) + g(x)) gives f(x) true, f(x) false, g(x) false, so the first pair
				// cancels.
				sign[2]= this.sum==s1.sum;
			}
			// An identity equal to the lone term but with the opposite sign cancels it, which
			// makes the expression trivial.
			for(int i=1; i <=2; i++)
				if( id[0].equals(id[i]) && !sign[0].equals(sign[i]) )
					throw new TrivialInvariantException("Trivial Invariant");
				
		}
		
		//General case, e.g.,  ( f(x) + g(y) ) - ( h(x) - h(y) )  (f,h identities, ignoring g)
		//Let's consider all the possible matchings between the terms of the considered operation
		if( arg1 instanceof Sum && arg2 instanceof Sum){
			Sum sum1 = (Sum)arg1;
			Sum sum2 = (Sum)arg2;
			Function<Integer> x = sum1.arg1;
			Function<Integer> y = sum1.arg2;
			Function<Integer> w = sum2.arg1;
			Function<Integer> z = sum2.arg2;
			List<Boolean> signs = new ArrayList<Boolean>(4);
			List<Function<Integer>> elems = new ArrayList<Function<Integer>>(4);
			elems.add(x); elems.add(y); elems.add(w); elems.add(z);
			// Signs after expanding (x ± y) ± (w ± z): x is positive, y follows the inner flag, w
			// follows this operation, and z is positive when this and the second inner operation
			// agree, so a minus inside a minus gives +z.
			signs.add(true); signs.add(sum1.sum); signs.add(this.sum); signs.add( (this.sum?0:1) == (sum2.sum?0:1) );
			
			// Only cross pairs are compared, one term from each inner Sum, and they are matched by
			// underlying variable, not by Identity object.
			for(int i=0; i<2; i++){
				Function<Integer> e1=elems.get(i);
				for(int j=2; j<4; j++){
					Function<Integer> e2=elems.get(j);
					if(e1 instanceof Identity && e2 instanceof Identity){
						Variable<Integer> ev1 = ((Identity<Integer>) e1).getVariable();
						Variable<Integer> ev2 = ((Identity<Integer>) e2).getVariable();
						// Example: (a + b) - (a - c) gives signs true, true, false, true, so x and
						// w share variable a with opposite signs and the constructor throws.
						if( ev1.equals(ev2) && !signs.get(i).equals(signs.get(j)) )
							throw new TrivialInvariantException("Trivial Invariant");

					}
				}
			}
		}
	}
	
	@Override
	public String repr()
	{
		StringBuffer repr = new StringBuffer();
		repr.append("(");
		repr.append(arg1.toString());
		if(this.sum){
			repr.append(" + ");
			repr.append(arg2.toString());
		}
		else{
			repr.append(" - ");
			repr.append(arg2.toString());
		}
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
			// Both constant: folded into one constant as val1+val2 or val1-val2, with int
			// wraparound on overflow.
			return first.getDirector().constructConstant(type, sum? (val1+val2) : (val1-val2) );
		}
		// Swapped so the loop runs over the non-constant variable; the subtraction below then uses
		// j - i to keep arg1 - arg2 order, e.g. arg1 constant 10 and an arg2 value of 3 give i=3,
		// j=10, so 10 - 3 = 7.
		if( first instanceof Constant && !(second instanceof Constant)){
			second = arg1.eval();
			first = arg2.eval();
			swap = true;		
		}	
		Variable<Integer> res = first.getDirector().constructTemporaryVariable(Integer.class);
		Iterator<Integer> ij = second.iterator(); 
		for(Integer i : first ){
			Integer j = ij.next();
			// Addition needs no swap handling since it is commutative.
			if(sum)
				res.put(i+j);
			else
				res.put(!swap?(i-j):(j-i));			
		}
		return res;		
	}

	@Override
	public boolean isCompatibleWith(Function<Integer> g) {
		if( !(g instanceof Sum) )
			return false;
		Sum cg = (Sum) g;
		// Addition and subtraction are never compatible with each other, even over compatible
		// arguments.
		if( sum != cg.sum )
			return false;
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
			return first.getDirector().constructConstant(type, sum? (val1+val2) : (val1-val2) );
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
				if(sum)
					res.put(i+j);
				else
					res.put(!swap?(i-j):(j-i));			
			}
		else
			throw new IllegalArgumentException("Unable to evaluate the sum, exceptional values in variables");
		return res;		
	}

	@Override
	public int length() {
		return arg1.length()+arg2.length();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<Integer> clone(
			Map<Variable<?>, Variable<?>> variableMap) {
		// The flag is passed explicitly so a clone keeps subtraction; the copy goes through the
		// constructor again, so the triviality checks rerun on the cloned arguments.
		return new Sum( (Function<Integer>)arg1.clone(variableMap),(Function<Integer>)arg2.clone(variableMap), sum);
	}

}
