/*
 * Describes a two-argument function over an AlgebraicTerm and a SymbolicModifierApplication that
 * yields an AlgebraicTerm, under the name AlgebraicTermRemoveAllOp. create tests the two
 * candidates' runtime classes and the first one's declared type. It then either returns an
 * AlgebraicTermAppend built from them or throws IllegalArgumentException. The other methods report
 * the static metadata filled in once by the static initializer.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermAppend;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Descriptor class for AlgebraicTermRemoveAllOp
 * 
 */
public class FAlgebraicTermRemoveAllOp implements IFunctionDescription<AlgebraicTerm> {

	private final static List<Class<?>> args = new ArrayList<Class<?>>();
	private final static String name = "AlgebraicTermRemoveAllOp";
	private final static List<Boolean> constantMask;

	static {
		// args and constantMask are parallel, with one entry per position.
		args.add(AlgebraicTerm.class);
		args.add(SymbolicModifierApplication.class);

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
	}

	@Override
	public String getName() {
		return FAlgebraicTermRemoveAllOp.name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<AlgebraicTerm> create(Object... args) {

		// Only the first two entries are read, so extra arguments are ignored.
		assert (args.length >= 2);

		Object arg1 = args[0];
		Object arg2 = args[1];

		if ((arg1 instanceof Function) && (arg2 instanceof SymbolicModifierApplication)) {

			Function farg1 = (Function) arg1;
			Function farg2 = (Function) arg2;

			if ((farg1.getType().equals(AlgebraicTerm.class))) {

				throw new IllegalArgumentException(String.format(
						"Unable to instantiate a new %s function with given arguments ",
						this.getName()));

			} else {
				// ok create the function
				return new AlgebraicTermAppend(farg1, farg2);
			}
		}
		throw new IllegalArgumentException(String.format(
				"Unable to instantiate a new %s function with given arguments ",
				this.getName()));
	}

	@Override
	public List<Class<?>> getArguments() {
		// Returns a copy so the shared static list cannot be altered through it.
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
		// Unmodifiable view of the two false flags.
		return Collections.unmodifiableList(constantMask);

	}

}
