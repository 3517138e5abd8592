/*
 * Validates arguments for, and builds, AlgebraicTermRemoveFirstOccurrence functions over an
 * AlgebraicTerm argument and a SymbolicModifierApplication argument. The expected types and
 * per-position flags sit in static lists shared by every instance; getArguments returns a copy and
 * getConstantMask a read-only view. create requires two Function arguments whose declared types
 * are exactly AlgebraicTerm and SymbolicModifierApplication, in that order, and the second must be
 * an Identity. Any failure raises IllegalArgumentException with the same message, so the caller
 * cannot tell which check rejected the pair.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveFirstOccurrence;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAlgebraicTermRemoveFirstOccurrenceOf implements
		IFunctionDescription<AlgebraicTerm> {

	private static final List<Class<?>> args;
	private static final String name;
	private static final List<Boolean> constantMask;

	static {
		args = new ArrayList<Class<?>>();
		args.add(AlgebraicTerm.class);
		args.add(SymbolicModifierApplication.class);

		name = "AlgebraicTermRemoveFirstOccurrenceOf";

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false); // collection
		constantMask.add(false); // value
	}

	@Override
	public String getName() {
		return name;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Function<AlgebraicTerm> create(Object... args) {
		assert args.length == 2;

		Object arg1 = args[0];
		Object arg2 = args[1];

		if (!(arg1 instanceof Function && arg2 instanceof Function)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		Function farg1 = (Function) arg1;
		Function farg2 = (Function) arg2;

		// Class equality is exact, so a function whose declared type is a subclass of either
		// expected type is rejected.
		if (!(farg1.getType().equals(AlgebraicTerm.class) && farg2.getType()
				.equals(SymbolicModifierApplication.class))) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// A value built from any other function is refused; only an Identity, which wraps a single
		// variable, may supply the value to remove.
		if (!(farg2 instanceof Identity)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		return new AlgebraicTermRemoveFirstOccurrence(farg1, farg2);
	}

	@Override
	public List<Class<?>> getArguments() {
		return new ArrayList<Class<?>>(args);
	}

	@Override
	public Class<AlgebraicTerm> getType() {
		return AlgebraicTerm.class;
	}

	@Override
	public int arity() {
		return 2;
	}

	@Override
	public String toString() {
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
