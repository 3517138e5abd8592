/*
 * Describes and builds the three-argument relation function. create receives two operand functions
 * and a predicate function. It rejects combinations that are ill-typed, trivial, simplifiable or
 * nested, and otherwise returns a NumericRelation over them. The static argument list and constant
 * mask tell callers which argument classes are expected and that only the third argument, the
 * predicate, must be constant. create enforces that by requiring an Identity over a Constant in
 * that slot.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.functions.impl.NumericRelation;
import it.welletor.dei.spy.model.functions.impl.Sum;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.predicates.BinaryPredicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FRelation implements IFunctionDescription<Boolean> {

	/**
	 * Shared by every instance; getArguments hands out only a read-only view, so the list filled
	 * by the static block stays as built.
	 */
	private final static ArrayList<Class<?>> args = new ArrayList<Class<?>>();
	private final static List<Boolean> constantMask;

	static{
		args.add(Object.class);
		args.add(Object.class);
		args.add(BinaryPredicate.class);

		// Runs parallel to args: position i says whether argument i must be constant, so only the
		// BinaryPredicate slot is true.
		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);

		constantMask.add(false);
		constantMask.add(true);
	}
	

	@Override
	public int arity() {
		return 3;
	}


	@Override
	public Function<Boolean> create(Object ... args) {
		// Assertions run only when enabled; otherwise fewer than three arguments fail at the array
		// reads below, and extra ones are ignored.
		assert(args.length == 3);
		
		Object o1 = args[0];
		Object o2 = args[1];
		Object o3 = args[2];
		
		if(!(o1 instanceof Function && o2 instanceof Function && o3 instanceof Function))
		throw new IllegalArgumentException("Unable to instantiate a new "+
				getName()+" function with given arguments ");
		
		Function<?> f1 = (Function) o1;
		Function<?> f2 = (Function) o2;
		Function<BinaryPredicate<?, ?>> f3 = (Function) o3;
	
		// if first arguments is a constant function
		if((f1) instanceof Identity && 
				((Identity)f1).getVariable() instanceof Constant)
			throw new IllegalArgumentException("Unable to instantiate a new "+
					getName()+" function with given arguments ");
		
		// The left operand may be any non-constant function, but the right must be a plain
		// Identity, so a Sum on the left passes while a Sum on the right is rejected.
		if( !(f2 instanceof Identity))
			throw new IllegalArgumentException("Unable to instantiate a new "+
					getName()+" function with given arguments ");
			
		// Both operands must box to the same class, so an int variable, boxed to Integer, cannot
		// be compared with a Double one.
		if(!((f1).getBoxedType().equals((f2).getBoxedType()) ) )// semantic check
			throw new IllegalArgumentException("Unable to instantiate a new "+
					getName()+" function with given arguments ");


		// f(x) <= g(x) is allowed only once. No other relation can be added.
		if(((f1)  instanceof NumericRelation) ||
				((f2) instanceof NumericRelation) 
				)
			throw new IllegalArgumentException("Unable to instantiate a new "+ 
					getName()+" function with given arguments (relation limit reached)");
		
		/*
		 * If the two functions are equal, a trivial invariant is detected.
		 * These invariants are kept out of the analysis since they always hold.
		 */
		if((f1).toString().equals((f2).toString()))
				throw new TrivialInvariantException("A generic f(x) compared with the same f(x) is trivial");

		// Only a constant predicate yields a relation; any other third argument reaches the final
		// IllegalArgumentException. The simplification test inside is textual: it fires when f1 is
		// a Sum whose string contains the string of f2.
		if((f3) instanceof Identity && 
				((Identity)f3).getVariable() instanceof Constant){
			/* Simplifiable invariant: 
			 (f) -/+ (z) >=< (f)
			 */
			if((f1) instanceof Sum &&
					(f2) instanceof Identity &&
					(f1).toString().contains((f2).toString())
					)
				throw new IllegalArgumentException("Simplifiable invariant: f(x) +- z(x) >=< f(x)");
				
			// The operands keep their call order, and this description declares the relation
			// non-commutative.
			return new NumericRelation(f1,
					f2,
					f3);
		}else
			throw new IllegalArgumentException("Relation must be constant");

	}


	@Override
	public List<Class<?>> getArguments() {
		return Collections.unmodifiableList(args);
	}


	@Override
	public String getName() {
		return "Relation";
	}


	@Override
	public Class<Boolean> getType() {
		return Boolean.class;
	}




	@Override
	public String toString(){
		return getName();		
	}


	@Override
	public boolean isCommutative() {
		return false;
	}


	@Override
	public List<Boolean> getConstantMask() {
		return Collections.unmodifiableList(constantMask);
	}	
}
