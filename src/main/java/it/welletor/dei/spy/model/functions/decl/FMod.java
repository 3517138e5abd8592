/*
 * Validates arguments for, and builds, the two-argument Integer Mod function after three checks in
 * order: both arguments are Function objects, both report Integer as their boxed type, and the two
 * are not equal. Because the type check comes first, an equal but non-Integer pair gets the type
 * message, not the equality message. Operands keep their given order in the Mod, since
 * isCommutative is false.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.Mod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FMod implements IFunctionDescription<Integer> {

	private static final ArrayList<Class<?>> args;
	private static final List<Boolean> constantMask;

	static {
		args = new ArrayList<Class<?>>();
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

	@SuppressWarnings("unchecked")
	@Override
	public Function<Integer> create(Object... args) {
		assert args.length == 2;
		Object o1 = args[0];
		Object o2 = args[1];

		if (!(o1 instanceof Function) || !(o2 instanceof Function)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		Function<Integer> f1 = (Function<Integer>) o1;
		Function<Integer> f2 = (Function<Integer>) o2;

		// check types
		if (!f1.getBoxedType().equals(Integer.class)
				|| !f2.getBoxedType().equals(Integer.class)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// check equality
		if (f1.equals(f2)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " because arguments are equal");
		}

		return new Mod(f1, f2);
	}

	@Override
	public List<Class<?>> getArguments() {
		return Collections.unmodifiableList(args);
	}

	@Override
	public String getName() {
		return "Mod";
	}

	@Override
	public Class<Integer> getType() {
		return Integer.class;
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
