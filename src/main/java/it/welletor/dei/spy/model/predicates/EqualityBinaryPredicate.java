package it.welletor.dei.spy.model.predicates;

import java.util.Comparator;

/**
 * Class representing a binary predicate comparing two objects for equality.
 * 
 * @param <T> Type of the compared objects
 *
 */
public class EqualityBinaryPredicate<T> extends ComparableBinaryPredicate<T>{

	private static final long serialVersionUID = -5041071422052927186L;
	
	public EqualityBinaryPredicate(Comparator<T> c){
		super(c);
	}
	
	@Override
	public Boolean fn(T first, T second) {
		// Equality is whatever the comparator reports as 0, not equals(); a null argument is
		// handed to the comparator unchanged.
		if(c.compare(first, second)==0)
			return true;
		else
			return false;
	}
	@Override
	public String toString() {
		return " . = ";
	}

}
