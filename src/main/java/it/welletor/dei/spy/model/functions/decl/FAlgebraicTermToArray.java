/*
 * Validates arguments for, and builds, an ArrayHolder-valued function, AlgebraicTermToArray, from
 * four arguments: an AlgebraicTerm, a MemberAccessor, an Integer and a Boolean. Types and
 * per-argument flags live in static lists shared by every instance; getArguments returns a copy
 * and getConstantMask a read-only view. create accepts only four Function objects whose declared
 * types equal those four classes in that order; unlike the term descriptions that refuse nested
 * forms, it applies no further structural checks. arity is taken from the size of the args list
 * rather than fixed.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.bm.abstraction.ArrayHolder;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermToArray;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAlgebraicTermToArray implements IFunctionDescription<ArrayHolder> {

	private static final List<Class<?>> args;
	private static final String name;
	/**
	 * Position-aligned with args: the first two entries are false, while the last two, the Integer
	 * and Boolean positions, are true.
	 */
	private static final List<Boolean> constantMask;

	static {
		args = new ArrayList<Class<?>>();
		args.add(AlgebraicTerm.class);
		args.add(MemberAccessor.class);
		args.add(Integer.class);
		args.add(Boolean.class);

		name = "FAlgebraicTermToArray";

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false); // AlgebraicTerm variable
		constantMask.add(false); // MemberAccessor for position value
		constantMask.add(true);
		constantMask.add(true);
	}

	@Override
	public String getName() {
		return name;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Function<ArrayHolder> create(Object... args) {
		// Four arguments are required here, as arity() reports. The assert, the args list and
		// the mask all follow the four-argument form.
		assert args.length == 4;

		Object arg1 = args[0];
		Object arg2 = args[1];
		Object arg3 = args[2];
		Object arg4 = args[3];

		if (!(arg1 instanceof Function && arg2 instanceof Function && arg3 instanceof Function && arg4 instanceof Function)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}
		Function farg1 = (Function) arg1;
		Function farg2 = (Function) arg2;
		Function farg3 = (Function) arg3;
		Function farg4 = (Function) arg4;

		// Each getType is compared with exact Class equality, so argument order matters: swapping
		// the Integer and Boolean arguments fails this test.
		if (!(farg1.getType().equals(AlgebraicTerm.class) && farg2.getType()
				.equals(MemberAccessor.class) && farg3.getType().equals(
				Integer.class) && farg4.getType().equals(Boolean.class))) {

			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");

		}

		return new AlgebraicTermToArray(farg1, farg2, farg3, farg4);
	}

	@Override
	public List<Class<?>> getArguments() {
		return new ArrayList<Class<?>>(args);
	}

	@Override
	public Class<ArrayHolder> getType() {
		return ArrayHolder.class;
	}

	@Override
	public int arity() {
		// With four entries in args this yields 4, matching the four-argument assert in create and
		// staying in step if the list changes.
		return args.size();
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
