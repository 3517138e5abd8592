/*
 * Validates arguments for, and builds, a two-argument AlgebraicTermRemoveAt function that yields
 * an AlgebraicTerm from an AlgebraicTerm-valued function and an Integer-valued function. The
 * static args list and constantMask are indexed by argument position and shared by every instance.
 * getArguments hands out a fresh copy and getConstantMask a read-only view, so callers cannot
 * change either one. create checks in order that both arguments are Function objects, that their
 * boxed types match the args list, and that the first is not already a remove-at or replace-at
 * function, and only then wraps them.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermReplaceAt;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAlgebraicTermRemoveAt implements IFunctionDescription<AlgebraicTerm> {

	private static final List<Class<?>> args;
	private static final String name;
	/**
	 * One flag per argument, in the same order as args; neither position is flagged here.
	 */
	private static final List<Boolean> constantMask;

	static {
		args = new ArrayList<Class<?>>();
		args.add(AlgebraicTerm.class);
		args.add(Integer.class);

		name = "AlgebraicTermRemoveAt";

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false); // collection
		constantMask.add(false); // pos
	}

	@Override
	public String getName() {
		return name;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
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

		if (!(farg1.getBoxedType().equals(AlgebraicTerm.class) && farg2
				.getBoxedType().equals(Integer.class))) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// Nested forms are refused with their own message, distinct from the type-mismatch
		// message, so a caller can tell a well-typed but nested term from a wrongly typed one.
		if (farg1 instanceof AlgebraicTermRemoveAt) {
			throw new IllegalArgumentException("Too complex invariant");
		}

		if (farg1 instanceof AlgebraicTermReplaceAt) {
			throw new IllegalArgumentException("Too complex invariant");
		}

		return new AlgebraicTermRemoveAt(farg1, farg2);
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
