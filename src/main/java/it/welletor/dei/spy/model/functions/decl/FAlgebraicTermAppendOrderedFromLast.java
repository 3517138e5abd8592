/*
 * Describes a five-argument function yielding an AlgebraicTerm and builds
 * AlgebraicTermAppendOrderedFromLast instances from candidate argument functions. The static args
 * and constantMask lists run in parallel, one entry per position, and are filled once by the
 * static initializer. create checks the candidates first by runtime class, then by declared type
 * against args, then by the second argument's text, and throws IllegalArgumentException on any
 * failure.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermAppendOrderedFromLast;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Descriptor class for AlgebraicTermAppendOrderedFromLast
 * 
 */
public class FAlgebraicTermAppendOrderedFromLast implements IFunctionDescription<AlgebraicTerm> {

	private final static List<Class<?>> args = new ArrayList<Class<?>>();
	private final static String name = "AlgebraicTermAppendOrderedFromLast";
	private final static List<Boolean> constantMask;

	static {
		args.add(AlgebraicTerm.class);
		args.add(SymbolicModifierApplication.class);
		args.add(Integer.class);
		args.add(Comparator.class);
		args.add(MemberAccessor.class);

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
		// Position 2, the Integer argument, is the only one flagged true.
		constantMask.add(true);
		constantMask.add(false);
		constantMask.add(false);
	}

	@Override
	public String getName() {
		return FAlgebraicTermAppendOrderedFromLast.name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<AlgebraicTerm> create(Object... args) {

		// Checked only with assertions enabled; otherwise a shorter array fails at indexing with
		// ArrayIndexOutOfBoundsException.
		assert (args.length == 5);

		Object arg1 = args[0];
		Object arg2 = args[1];
		Object arg3 = args[2];
		Object arg4 = args[3];
		Object arg5 = args[4];

		// The middle three positions must be Identity instances, a stricter test than the one
		// applied to the first position.
		if ((arg1 instanceof Function) && (arg2 instanceof Identity)
				&& (arg3 instanceof Identity) && (arg4 instanceof Identity)) {

			Function farg1 = (Function) arg1;
			Function farg2 = (Function) arg2;
			Function farg3 = (Function) arg3;
			Function farg4 = (Function) arg4;
			Function farg5 = (Function) arg5;

			// Exact class equality: a function declared with a subtype of the expected class is
			// rejected.
			if ((farg1.getType().equals(AlgebraicTerm.class))
					&& (farg2.getType().equals(SymbolicModifierApplication.class))
					&& (farg3.getType().equals(Integer.class))
					&& (farg4.getType().equals(Comparator.class))
					&& (farg5.getType().equals(MemberAccessor.class))) {
				// ok create the function
				if (farg2.toString().contains("*")) {
					// Thrown when the second argument's toString contains an asterisk anywhere,
					// even though every type check passed.
					throw new IllegalArgumentException(String.format(
							"Unable to instantiate a new %s function with given arguments ",
							this.getName()));
				}

				return new AlgebraicTermAppendOrderedFromLast(farg1, farg2, farg3,
						farg4, farg5);

			} else {
				// Reached when the runtime classes pass but a declared type differs.
				throw new IllegalArgumentException(String.format(
						"Unable to instantiate a new %s function with given arguments ",
						this.getName()));

			}
		}
		throw new IllegalArgumentException(String.format(
				"Unable to instantiate a new %s function with given arguments ",
				this.getName()));

	}

	/**
	 * Fresh copy per call, leaving the static list untouched.
	 */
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
		return 5;
	}

	@Override
	public String toString() {
		return this.getName();
	}

	@Override
	public boolean isCommutative() {
		return false;
	}

	/**
	 * Unmodifiable view; writes through it throw UnsupportedOperationException.
	 */
	@Override
	public List<Boolean> getConstantMask() {
		return Collections.unmodifiableList(constantMask);

	}

}
