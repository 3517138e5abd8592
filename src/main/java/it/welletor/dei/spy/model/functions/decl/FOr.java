/*
 * Validates arguments for, and builds, the two-argument, commutative Boolean Or, producing
 * BooleanOr functions. create rejects, each with IllegalArgumentException, any argument that is
 * not a Function, any operand whose boxed type is not Boolean, any operand that is already a
 * BooleanOr, and a pair with identical printed text. It then fixes the operand order so that a
 * ThrowsRelation given second is placed first, which lets two orderings of the same pair produce
 * the same BooleanOr.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.BooleanOr;
import it.welletor.dei.spy.model.functions.impl.ThrowsRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FOr implements IFunctionDescription<Boolean> {

	private static final ArrayList<Class<?>> args;
	private static final List<Boolean> constantMask;

	static {
		args = new ArrayList<Class<?>>();
		args.add(Boolean.class);
		args.add(Boolean.class);
		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
	}

	@Override
	public int arity() {
		return 2;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<Boolean> create(Object... args) {
		assert args.length == 2;
		Object o1 = args[0];
		Object o2 = args[1];

		if (!(o1 instanceof Function) || !(o2 instanceof Function)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		Function<Boolean> f1 = (Function<Boolean>) o1;
		Function<Boolean> f2 = (Function<Boolean>) o2;

		// check types
		if (!f1.getBoxedType().equals(Boolean.class)
				|| !f2.getBoxedType().equals(Boolean.class)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// check non-Or
		if (f1 instanceof BooleanOr || f2 instanceof BooleanOr) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// check equality
		if (f1.toString().equals(f2.toString())) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// Only f2 is tested: if both operands are ThrowsRelation they are still swapped, and if
		// only f1 is one, the given order stays.
		if (f2 instanceof ThrowsRelation) {
			return new BooleanOr(f2, f1);
		}

		return new BooleanOr(f1, f2);
	}

	@Override
	public List<Class<?>> getArguments() {
		return Collections.unmodifiableList(args);
	}

	@Override
	public String getName() {
		return "Or";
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
		return true;
	}

	@Override
	public List<Boolean> getConstantMask() {
		return Collections.unmodifiableList(constantMask);
	}

}
