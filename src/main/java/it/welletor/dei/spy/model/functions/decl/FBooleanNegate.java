/*
 * Validates arguments for, and builds, the one-argument Boolean negation, producing a
 * BooleanNegate around a single Function whose boxed type is Boolean. Any other argument raises
 * IllegalArgumentException.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.BooleanNegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FBooleanNegate implements IFunctionDescription<Boolean> {

	private static final List<Class<?>> args;
	private static final List<Boolean> constantMask;

	static {
		args = new ArrayList<Class<?>>();
		args.add(Boolean.class);
		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
	}

	@Override
	public int arity() {
		return 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<Boolean> create(Object... args) {
		assert args.length == 1;
		Object o = args[0];

		// The || short-circuits, so the cast in the second test is reached only when the argument
		// is already known to be a Function.
		if (!(o instanceof Function)
				|| !((Function<?>) o).getBoxedType().equals(Boolean.class)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		return new BooleanNegate((Function<Boolean>) o);
	}

	@Override
	public List<Class<?>> getArguments() {
		// This is a read-only view over the shared static list, not a copy.
		return Collections.unmodifiableList(args);
	}

	@Override
	public String getName() {
		return "BooleanNegate";
	}

	@Override
	public Class<Boolean> getType() {
		return Boolean.class;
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
