/*
 * Binary predicate that is true when the inherited comparator ranks the first argument at or above
 * the second, that is, when compare(first, second) >= 0.
 */
package it.welletor.dei.spy.model.predicates;

import java.util.Comparator;

public class GreaterThanOrEqualToBinaryPredicate<T> extends ComparableBinaryPredicate<T>{

	private static final long serialVersionUID = 2163918162439441078L;
	
	public GreaterThanOrEqualToBinaryPredicate(Comparator<T> c){
		super(c);
	}
	
	@Override
	public Boolean fn(T first, T second) {
		if(c.compare(first, second)>=0)
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		return " . >= ";
	}
}
