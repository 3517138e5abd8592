/*
 * Describes a two-argument function that takes an AlgebraicTerm and an Integer and yields a
 * SymbolicModifierApplication, building AlgebraicTermOpAt instances. create logs each candidate
 * pair at debug level before any check. It then requires both candidates to be functions whose
 * declared types match args in order. Finally it refuses a first argument that is an
 * AlgebraicTermReplaceAt, AlgebraicTermRemoveAt, AlgebraicTermRemoveFirstOccurrence or
 * AlgebraicTermRemoveLastOccurrence. Every rejection is an IllegalArgumentException.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermOpAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveFirstOccurrence;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveLastOccurrence;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermReplaceAt;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Descriptor class for AlgebraicTermOpAt
 * 
 */
public class FAlgebraicTermOpAt implements IFunctionDescription<SymbolicModifierApplication> {
	/**
	 * Logger shared by all instances; only the debug call in create uses it.
	 */
	private static Log log = LogFactory.getLog("Spy.InvariantDetection.FAlgebraicAttrAt");
	private final static List<Class<?>> args = new ArrayList<Class<?>>();
	private final static String name = "AlgebraicTermOpAt";
	private final static List<Boolean> constantMask;

	static {
		args.add(AlgebraicTerm.class);
		args.add(Integer.class);

		constantMask = new ArrayList<Boolean>();
		constantMask.add(false);
		constantMask.add(false);
	}

	@Override
	public List<Boolean> getConstantMask() {
		return Collections.unmodifiableList(constantMask);
	}

	@Override
	public String getName() {
		return FAlgebraicTermOpAt.name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Function<SymbolicModifierApplication> create(Object... args) {

		// Only indices 0 and 1 are read; extra arguments are ignored.
		assert (args.length >= 2);

		Object arg1 = args[0];
		Object arg2 = args[1];

		// Logs before validation, so rejected candidates appear in the debug output too; the
		// message string is built even when debug is off.
		log.debug("FAlgebraicTermOpAt: candidate with + " + args[0] + ", "
				+ args[1]);
		if ((arg1 instanceof Function) && (arg2 instanceof Function)) {

			Function farg1 = (Function) arg1;
			Function farg2 = (Function) arg2;

			// The second position must be a function declared exactly as Integer; a plain Integer
			// value already fails the instanceof test above.
			if ((farg1.getType().equals(AlgebraicTerm.class))
					&& (farg2.getType().equals(Integer.class))) {
				// ok create the function
				if ((farg1 instanceof AlgebraicTermReplaceAt)
						|| (farg1 instanceof AlgebraicTermRemoveAt)
						|| (farg1 instanceof AlgebraicTermRemoveFirstOccurrence)
						|| (farg1 instanceof AlgebraicTermRemoveLastOccurrence)) {
					// Uses its own message, distinct from the type-mismatch text below.
					throw new IllegalArgumentException(
							"Likely simplifiable function");
				}

				return new AlgebraicTermOpAt(farg1, farg2);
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
		// Fresh copy per call.
		return new ArrayList<Class<?>>(args);
	}

	@Override
	public Class<SymbolicModifierApplication> getType() {
		return SymbolicModifierApplication.class;
	}

	@Override
	public int arity() {
		// Returns 2, matching args and constantMask, which each describe two arguments.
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

}
