package it.welletor.dei.spy.model.predicates;

import net.sf.jga.fn.UnaryFunctor;

public abstract class UnaryPredicate<T> extends UnaryFunctor<T, Boolean> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Check if two predicates are compatible, that is, they have the same behavior
	 * but operate on different concrete types.
	 * @param rel the predicate to be compared with
	 * @return true iff the predicates behave in exactly the same way, and are applied to two different types,
	 * false otherwise.
	 */
	public abstract boolean isCompatible(UnaryPredicate rel);
}
