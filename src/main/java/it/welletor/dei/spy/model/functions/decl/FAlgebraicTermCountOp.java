/*
 * Describes a two-argument Integer function over an AlgebraicTerm and a MemberAccessor, building
 * AlgebraicTermCountOp instances. create checks that both candidates are functions and that their
 * declared types match args in order. It then rejects any MemberAccessor whose text contains the
 * substring (*). Every failure raises IllegalArgumentException.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermCountOp;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Descriptor class for AlgebraicTermCountOp<MemberAccessor>
 * 
 */
public class FAlgebraicTermCountOp implements IFunctionDescription<Integer> {

	private final static List<Class<?>> args = new ArrayList<Class<?>>();
	private final static String name = "AlgebraicTermCountOp";
	private final static List<Boolean> constantMask;

	static {
		args.add(AlgebraicTerm.class);
		args.add(MemberAccessor.class);

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
	}

	@Override
	public String getName() {
		return FAlgebraicTermCountOp.name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<Integer> create(Object... args) {

		// Arguments past the first two are ignored; with assertions disabled a shorter array fails
		// at index 1 instead of raising IllegalArgumentException.
		assert (args.length >= 2);

		Object arg1 = args[0];
		Object arg2 = args[1];

		if ((arg1 instanceof Function) && (arg2 instanceof Function)) {

			Function farg1 = (Function) arg1;
			Function farg2 = (Function) arg2;

			if ((farg1.getType().equals(AlgebraicTerm.class))
					&& (farg2.getType().equals(MemberAccessor.class))) {
				// ok create the function
				if (farg2.toString().contains("(*)"))
					throw new IllegalArgumentException(String.format(
							"Unable to instantiate a new %s function with given arguments ",
							this.getName()));

				// Reached only when the second argument's toString lacks the exact substring (*):
				// text a(*) is rejected, while a* passes because a bare asterisk does not match.
				return new AlgebraicTermCountOp(farg1, farg2);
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
		// A copy per call keeps the shared static list unchanged.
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
		return Collections.unmodifiableList(constantMask);

	}

}
