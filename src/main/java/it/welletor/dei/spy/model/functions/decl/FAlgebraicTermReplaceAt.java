/*
 * Validates arguments for, and builds, a three-argument function over a term, a value and a
 * position that yields an AlgebraicTerm, producing AlgebraicTermReplaceAt instances. The static
 * args list and constantMask follow that three-position order and are shared by every instance;
 * getArguments copies the list and getConstantMask wraps the mask read-only. create rejects the
 * arguments in this sequence: any that is not a Function, declared types that do not match
 * exactly, a term that is already a remove-at or replace-at, a value whose printed form contains
 * "*", and a value that is not an Identity. getName and toString both return the name string set
 * in the static block.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermReplaceAt;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAlgebraicTermReplaceAt implements IFunctionDescription<AlgebraicTerm> {

	private static final List<Class<?>> args;
	private static final String name;
	/**
	 * Three flags, one per argument in args order; none is set.
	 */
	private static final List<Boolean> constantMask;

	static {
		args = new ArrayList<Class<?>>();
		args.add(AlgebraicTerm.class);
		args.add(SymbolicModifierApplication.class);
		args.add(Integer.class);

		name = "FAlgebraicTermReplaceAt";

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false); // collection
		constantMask.add(false); // value
		constantMask.add(false); // pos
	}

	@Override
	public String getName() {
		return name;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Function<AlgebraicTerm> create(Object... args) {
		// Three arguments are required here, as arity() reports. The assert, the args list
		// and the mask follow the three-argument form.
		assert args.length == 3;

		Object arg1 = args[0];
		Object arg2 = args[1];
		Object arg3 = args[2];

		if (!(arg1 instanceof Function && arg2 instanceof Function && arg3 instanceof Function)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}
		Function farg1 = (Function) arg1;
		Function farg2 = (Function) arg2;
		Function farg3 = (Function) arg3;

		if (!(farg1.getType().equals(AlgebraicTerm.class) && farg2
				.getType().equals(SymbolicModifierApplication.class) && farg3.getType().equals(Integer.class))) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// A term that already removes or replaces at a position is refused with a separate
		// message, so such a nested candidate is reported apart from a type mismatch.
		if (farg1 instanceof AlgebraicTermRemoveAt) {
			throw new IllegalArgumentException("Too complex invariant");
		}

		if (farg1 instanceof AlgebraicTermReplaceAt) {
			throw new IllegalArgumentException("Too complex invariant");
		}

		// This text test runs before the Identity test, so a value whose toString contains "*"
		// fails here even if it is an Identity.
		if (farg2.toString().contains("*"))
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");

		if (!(farg2 instanceof Identity))
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");

		// Arguments reach the constructor in the same term, value, position order that args
		// declares.
		return new AlgebraicTermReplaceAt(farg1, farg2, farg3);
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
		return 3;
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
