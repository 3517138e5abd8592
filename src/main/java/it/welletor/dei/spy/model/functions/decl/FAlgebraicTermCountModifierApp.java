/*
 * Describes a two-argument Integer function over an AlgebraicTerm and a
 * SymbolicModifierApplication, building AlgebraicTermCountModifierApp instances. create casts the
 * first two candidates to Function only after confirming both are functions, then requires their
 * declared types to match args exactly and position by position. Any other combination raises
 * IllegalArgumentException. The descriptor reports the name AlgebraicTermCountApp, which toString
 * also returns.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermCountModifierApp;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Descriptor class for AlgebraicTermCountModifierApp<SymbolicModifierApplication>
 * 
 */
public class FAlgebraicTermCountModifierApp implements IFunctionDescription<Integer> {

	private final static List<Class<?>> args = new ArrayList<Class<?>>();
	private final static String name = "AlgebraicTermCountApp";
	private final static List<Boolean> constantMask;

	static {
		args.add(AlgebraicTerm.class);
		args.add(SymbolicModifierApplication.class);

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
	}

	@Override
	public String getName() {
		return FAlgebraicTermCountModifierApp.name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<Integer> create(Object... args) {

		// Extra arguments beyond the first two are ignored.
		assert (args.length >= 2);

		Object arg1 = args[0];
		Object arg2 = args[1];

		if ((arg1 instanceof Function) && (arg2 instanceof Function)) {

			Function farg1 = (Function) arg1;
			Function farg2 = (Function) arg2;

			// Exact equality on classes: a subtype of either declared class is rejected.
			if ((farg1.getType().equals(AlgebraicTerm.class))
					&& (farg2.getType().equals(SymbolicModifierApplication.class))) {
				// ok create the function
				return new AlgebraicTermCountModifierApp(farg1, farg2);
			} else {
				throw new IllegalArgumentException(String.format(
						"Unable to instantiate a new %s function with given arguments ",
						this.getName()));

			}
		}
		throw new IllegalArgumentException(String.format(
				"Unable to instantiate a new %s function with given arguments ",
				this.getName()));
	}

	@Override
	public List<Class<?>> getArguments() {
		// A new list per call, so the static args stay intact whatever the caller does with the
		// result.
		return new ArrayList<Class<?>>(args);
	}

	@Override
	public Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	public int arity() {
		return 2;
	}

	@Override
	public String toString() {
		return this.getName();
	}

	@Override
	public boolean isCommutative() {
		return false;
	}

	@Override
	public List<Boolean> getConstantMask() {
		// Read-only view; attempts to modify it throw UnsupportedOperationException.
		return Collections.unmodifiableList(constantMask);

	}

}
