/*
 * Unary predicate that is true for every value, null included; any other UniversalPredicate
 * instance counts as compatible.
 */
package it.welletor.dei.spy.model.predicates;

public class UniversalPredicate<T> extends UnaryPredicate<T> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isCompatible(UnaryPredicate rel) {
		return (rel instanceof UniversalPredicate);
	}

	@Override
	public Boolean fn(T o) {
		return true;
	}

	@Override
	public String toString() {
		return "*";
	}

}
