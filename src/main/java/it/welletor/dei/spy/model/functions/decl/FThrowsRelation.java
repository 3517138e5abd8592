/*
 * Describes and builds the two-argument throws relation, which pairs any function with a function
 * whose boxed type is ExceptionalValue and returns a ThrowsRelation over them. Neither argument is
 * marked constant in the mask.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.ThrowsRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FThrowsRelation implements IFunctionDescription<Boolean> {

	private static Log log = 
			LogFactory.getLog("Spy.InvariantDetection.FThrowsRelation");

	private final static ArrayList<Class<?>> args = new ArrayList<Class<?>>();
	private final static List<Boolean> constantMask;

	static{
		args.add(Object.class);
		// The second slot declares ExceptionalValue, matching the class test that create applies.
		args.add(ExceptionalValue.class);

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
	}
	

	@Override
	public int arity() {
		return 2;
	}


	@Override
	public Function<Boolean> create(Object ... args) {
		assert(args.length == 2);
		
		Object o1 = args[0];
		Object o2 = args[1];
		
		if(!(o1 instanceof Function && o2 instanceof Function))
		throw new IllegalArgumentException("Unable to instantiate a new "+
				getName()+" function with given arguments ");
		
		Function<Object> f1 = (Function<Object>) o1;
		Function<ExceptionalValue> f2 = (Function<ExceptionalValue>) o2;
			
		// Class.equals demands exactly ExceptionalValue, so a function boxed to a subclass is
		// refused.
		if( !(f2.getBoxedType().equals(ExceptionalValue.class) ))
			throw new IllegalArgumentException("Unable to instantiate a new "+
					getName()+" function with given arguments ");
		
		// The concatenation builds a separate ThrowsRelation only to render its text, and it runs
		// even when debug output is off; the returned object is a new instance.
		log.debug("" + new ThrowsRelation(f1, f2));
		return new ThrowsRelation(f1,
				f2);	
	}


	@Override
	public List<Class<?>> getArguments() {
		return Collections.unmodifiableList(args);
	}


	@Override
	public String getName() {
		return "ThrowsRelation";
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
