package it.welletor.dei.spy.model.predicates;

import net.sf.jga.fn.BinaryFunctor;

/**
 * Class that defines the methods a BinaryPredicate must provide.
 * 
 * 
 * @param <T1> generic type of the first argument
 * @param <T2> generic type of the second argument
 */
public abstract  class BinaryPredicate<T1,T2> extends BinaryFunctor<T1, T2, Boolean> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Check if two predicates are compatible, that is, they have the same behavior
	 * but operate on different concrete types.
	 * @param rel the predicate to be compared with
	 * @return true iff the predicates behave in exactly the same way, and are applied to two different types,
	 * false otherwise.
	 */
	public abstract boolean isCompatible(BinaryPredicate rel);
}
