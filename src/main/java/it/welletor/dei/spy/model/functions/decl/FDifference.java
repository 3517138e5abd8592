/*
 * Validates arguments for, and builds, the two-argument Integer function named Difference,
 * producing a Sum over the two operands with false as its third constructor argument. Before
 * building, create filters out candidates it judges trivial: an operand that is an Identity over a
 * Constant equal to 0, or a pair where one is a Sum and either operand's printed text contains the
 * other's. Those cases raise TrivialInvariantException, while malformed or wrongly typed arguments
 * raise IllegalArgumentException, so callers can tell an uninteresting candidate from a bad one.
 * Operands are passed to Sum in the order received.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.functions.impl.Sum;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FDifference implements IFunctionDescription<Integer> {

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

	@Override
	public Function<Integer> create(Object... args) {
		assert args.length == 2;
		Object o1 = args[0];
		Object o2 = args[1];

		if (!(o1 instanceof Function) || !(o2 instanceof Function)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// These casts are unchecked; the boxed-type test below is what confirms both operands are
		// Integer functions.
		@SuppressWarnings("unchecked")
		Function<Integer> f1 = (Function<Integer>) o1;
		@SuppressWarnings("unchecked")
		Function<Integer> f2 = (Function<Integer>) o2;

		// check types
		if (!f1.getBoxedType().equals(Integer.class)
				|| !f2.getBoxedType().equals(Integer.class)) {
			throw new IllegalArgumentException("Unable to instantiate a new "
					+ getName() + " function with given arguments ");
		}

		// zero constant check
		if (f1 instanceof Identity) {
			// Only an Identity holding a Constant whose value equals Integer 0 is rejected; for
			// example, a Constant holding 5 or a non-constant Variable passes.
			Identity<Integer> id = (Identity<Integer>) f1;
			Variable<?> var = id.getVariable();
			if (var instanceof Constant && ((Constant)var).value().equals((Integer)0))
				throw new TrivialInvariantException("Trivial Invariant: 0 is a null element for sum");
		}
		// The same zero test applies to the second operand, so a zero constant in either position
		// is rejected.
		if (f2 instanceof Identity) {
			Identity<Integer> id = (Identity<Integer>) f2;
			Variable<?> var = id.getVariable();
			if (var instanceof Constant && ((Constant)var).value().equals((Integer)0))
				throw new TrivialInvariantException("Trivial Invariant: 0 is a null element for sum");
		}
		// Both operands are already Functions at this point, so the condition amounts to either
		// one being a Sum. Containment is tested on printed text: if one prints as some string S
		// and the other's text appears anywhere inside S, the pair is reported as simplifiable.
		if (((f1 instanceof Sum) && f2 instanceof Function)
			|| ((f2 instanceof Sum) && f1 instanceof Function)
			) {
			if (f1.toString().contains(f2.toString()) || f2.toString().contains(f1.toString()))
				throw new TrivialInvariantException("Simplifiable invariant " + f1.toString() + " - " + f2.toString());
		}
		return new Sum(f1, f2, false);
	}

	@Override
	public List<Class<?>> getArguments() {
		return Collections.unmodifiableList(args);
	}

	@Override
	public String getName() {
		return "Difference";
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
