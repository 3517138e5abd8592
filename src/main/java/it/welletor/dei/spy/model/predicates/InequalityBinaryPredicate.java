package it.welletor.dei.spy.model.predicates;

import java.util.Comparator;

/**
 * Utility class representing an inequality test between objects of the same type.
 * 
 * Uses a (Binary) Comparator object as comparison criterium.
 * 
 * @param <T>
 *
 */
public class InequalityBinaryPredicate<T> extends ComparableBinaryPredicate<T> {

	private static final long serialVersionUID = -297798201517997232L;

	public InequalityBinaryPredicate(Comparator<T> c){
		super(c);
	}
	
	@Override
	public Boolean fn(T first, T second) {
		// True for any nonzero compare result, the exact opposite of EqualityBinaryPredicate with
		// the same comparator.
		if(c.compare(first, second)!=0)
			return true;
		else
			return false;
	}

	@Override
	public String toString() {
		return " . != ";
	}
}
