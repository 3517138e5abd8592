/*
 * Describes a two-argument function over an AlgebraicTerm and a SymbolicModifierApplication that
 * yields an AlgebraicTerm, building AlgebraicTermPopToLastOccurrence instances. create requires
 * exactly two candidates, both functions whose declared types match args in order. It also demands
 * that the second be an Identity instance. Each failure raises IllegalArgumentException with the
 * same message.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermPopToLastOccurrence;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Descriptor class for AlgebraicTermPopToLastOccurrence
 * 
 */
public class FAlgebraicTermPopToLastOccurrence implements IFunctionDescription<AlgebraicTerm> {

	private final static List<Class<?>> args = new ArrayList<Class<?>>();
	private final static String name = "AlgebraicTermPopToLastOccurrence";
	private final static List<Boolean> constantMask;

	static {
		// Position order here is the order in which create checks the candidates and the
		// constructor receives them.
		args.add(AlgebraicTerm.class);
		args.add(SymbolicModifierApplication.class);

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
	}

	@Override
	public String getName() {
		return FAlgebraicTermPopToLastOccurrence.name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<AlgebraicTerm> create(Object... args) {

		// The assertion runs only under -ea; without it, extra arguments are silently ignored.
		assert (args.length == 2);

		Object arg1 = args[0];
		Object arg2 = args[1];

		if ((arg1 instanceof Function) && (arg2 instanceof Function)) {

			Function farg1 = (Function) arg1;
			Function farg2 = (Function) arg2;

			// Type checks run before the Identity test, so a mistyped Identity fails in the outer
			// else branch while a well-typed non-Identity fails in the inner check; both produce
			// the same message.
			if ((farg1.getType().equals(AlgebraicTerm.class))
					&& (farg2.getType().equals(SymbolicModifierApplication.class))) {
				// only an identity is accepted as the second argument
				if (!(farg2 instanceof Identity)) {
					throw new IllegalArgumentException(String.format(
							"Unable to instantiate a new %s function with given arguments ",
							this.getName()));
				}

				return new AlgebraicTermPopToLastOccurrence(farg1, farg2);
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
		// A copy, so callers cannot change the static args.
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
		return this.getName();
	}

	@Override
	public boolean isCommutative() {
		return false;
	}

	@Override
	public List<Boolean> getConstantMask() {
		// Read-only view; both flags are false.
		return Collections.unmodifiableList(constantMask);

	}

}
