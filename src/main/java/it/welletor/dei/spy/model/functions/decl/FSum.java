/*
 * Describes and builds the two-argument integer sum. create accepts two functions whose boxed type
 * is Integer and refuses a sum with a literal zero on either side as a trivial invariant;
 * otherwise it returns a Sum. Neither argument has to be constant, as the all-false mask says, and
 * the description reports itself commutative.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.functions.impl.Sum;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FSum implements IFunctionDescription<Integer> {

	private final static ArrayList<Class<?>> args = new ArrayList<Class<?>>();
	private final static List<Boolean> constantMask;
	
	
	static{
		args.add(Integer.class);
		args.add(Integer.class);
		
		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
	}


	@Override
	public int arity() {
		return 2;
	}

	@Override
	public Function<Integer> create(Object ... args){
		assert(args.length == 2);
		Object o1 = args[0];
		Object o2 = args[1];
		if(!(o1 instanceof Function && o2 instanceof Function))
			throw new IllegalArgumentException("Unable to instantiate a new "+
					getName()+" function with given arguments ");
		
		Function<Integer> f1 = (Function<Integer>) o1;
		Function<Integer> f2 = (Function<Integer>) o2;
		// Checking the boxed type lets both int and Integer operands through, since Function maps
		// int to Integer when it is built.
		if(!(f1).getBoxedType().equals(Integer.class) ||
				!(f2).getBoxedType().equals(Integer.class)  // semantic check
				)
			throw new IllegalArgumentException("Unable to instantiate a new "+
					getName()+" function with given arguments ");

		// 0 is a null element for sum, it is useless
		if((f1) instanceof Identity){
			Identity<Integer> id = (Identity<Integer>)(f1);
			Variable<?> variable = id.getVariable();
			// Only an Identity wrapping a Constant is tested, and value().equals(0) compares with
			// the boxed Integer 0. For example, x plus a Constant 0 throws, while x plus a
			// Constant 1 goes on to build the Sum.
			if(variable instanceof Constant){
				if(((Constant<?>)variable).value().equals(0))
					throw new TrivialInvariantException("Trivial Invariant: 0 is a null element for sum");
			}
		}
		
		// The same zero test is applied to the right operand, so the rule holds in either argument
		// order.
		if((f2) instanceof Identity){
			Identity<Integer> id = (Identity<Integer>)(f2);
			Variable<?> variable = id.getVariable();
			if(variable instanceof Constant){
				if(((Constant<?>)variable).value().equals(0))
					throw new TrivialInvariantException("Trivial Invariant: 0 is a null element for sum");
			}
		}
		
		// Every sum built here passes true as the third constructor argument.
		return new Sum((f1), (f2), true);
	}


	@Override
	public List<Class<?>> getArguments() {
		 return Collections.unmodifiableList(args);
	}

	@Override
	public String getName() {
		return "Sum";
	}

	@Override
	public Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	public String toString(){
		return getName();		
	}
	
	@Override
	public boolean isCommutative() {
		// Unlike Relation and ThrowsRelation, the sum declares its two arguments interchangeable.
		return true;
	}

	@Override
	public List<Boolean> getConstantMask() {
		return Collections.unmodifiableList(constantMask);
	}

}
