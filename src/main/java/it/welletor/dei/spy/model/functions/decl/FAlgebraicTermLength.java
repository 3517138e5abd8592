/*
 * Describes a one-argument Integer function over an AlgebraicTerm and builds AlgebraicTermLength
 * instances. create runs three guards in sequence, each throwing IllegalArgumentException. The
 * candidate must be a Function, its declared type must equal AlgebraicTerm, and it must not itself
 * be an AlgebraicTermReplaceAt, AlgebraicTermRemoveAt, AlgebraicTermRemoveFirstOccurrence or
 * AlgebraicTermRemoveLastOccurrence.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermLength;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveFirstOccurrence;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveLastOccurrence;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermReplaceAt;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Descriptor class for AlgebraicTermLength
 * 
 */
public class FAlgebraicTermLength implements IFunctionDescription<Integer> {

	private final static List<Class<?>> args = new ArrayList<Class<?>>();
	private final static String name = "AlgebraicTermLength";
	private final static List<Boolean> constantMask;

	static {
		args.add(AlgebraicTerm.class);

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
	}

	@Override
	public String getName() {
		return FAlgebraicTermLength.name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<Integer> create(Object... args) {

		// Exactly one argument is expected; with assertions off, extra entries are ignored and an
		// empty array fails at index 0.
		assert (args.length == 1);

		Object arg1 = args[0];
		if (!(arg1 instanceof Function)) {
			throw new IllegalArgumentException(String.format(
					"Unable to instantiate a new %s function with given arguments ",
					this.getName()));
		}

		Function farg1 = (Function) arg1;
		if (!farg1.getType().equals(AlgebraicTerm.class)) {
			throw new IllegalArgumentException(String.format(
					"Unable to instantiate a new %s function with given arguments ",
					this.getName()));
		}

		// Wrapping any of these four function kinds is refused with a distinct message, so callers
		// can tell this case apart from a type mismatch by the exception text.
		if ((farg1 instanceof AlgebraicTermReplaceAt)
				|| (farg1 instanceof AlgebraicTermRemoveAt)
				|| (farg1 instanceof AlgebraicTermRemoveFirstOccurrence)
				|| (farg1 instanceof AlgebraicTermRemoveLastOccurrence)) {
			throw new IllegalArgumentException("Likely simplifiable function");
		}

		return new AlgebraicTermLength(farg1);
	}

	@Override
	public List<Class<?>> getArguments() {
		// Returns a copy; the static list is not exposed.
		return new ArrayList<Class<?>>(args);
	}

	@Override
	public Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	public int arity() {
		// Matches the single argument described by args and constantMask.
		return 1;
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
		// Unmodifiable view over the single-entry mask.
		return Collections.unmodifiableList(constantMask);

	}

}
