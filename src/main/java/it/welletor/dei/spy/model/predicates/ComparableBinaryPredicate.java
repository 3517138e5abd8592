package it.welletor.dei.spy.model.predicates;

import java.util.Comparator;

/**
 * Class representing a binary predicate comparing two objects through a Comparator.
 * 
 * @param <T> Type of the compared objects
 *
 */
public abstract class ComparableBinaryPredicate<T> extends BinaryPredicate<T, T> {

	private static final long serialVersionUID = -6605488179676224944L;
	
	protected Comparator<T> c=null;
	
	public ComparableBinaryPredicate(Comparator<T> c){
		this.c=c;
	}
	
	@Override
	public boolean isCompatible(BinaryPredicate rel) {
		if(!(rel instanceof ComparableBinaryPredicate))
			return false;
		ComparableBinaryPredicate<?> brel=(ComparableBinaryPredicate<?>)rel;
		// Throws NullPointerException if either predicate was built with a null comparator.
		if(c.getClass().equals(brel.c.getClass()) && getClass().equals(brel.getClass()))
			return true;
		return false;
	}

}
