/*
 * Binary predicate that accepts every pair; the comparator matters only to the inherited
 * compatibility check, which compares comparator classes.
 */
package it.welletor.dei.spy.model.predicates;

import java.util.Comparator;

/**
 * Class representing the logic True.
 * @param <T>
 *
 */
public class UniversalBinaryPredicate<T> extends ComparableBinaryPredicate<T> {

	private static final long serialVersionUID = 1L;
	
	public UniversalBinaryPredicate(Comparator<T> c){
		super(c);
	}	
	
	@Override
	public Boolean fn(T o1, T o2) {
		return true;
	}
	@Override
	public String toString() {
		return " * ";
	}
}
