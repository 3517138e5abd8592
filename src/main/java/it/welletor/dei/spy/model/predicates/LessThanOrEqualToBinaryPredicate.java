package it.welletor.dei.spy.model.predicates;

import java.util.Comparator;

/**
 * Predicate used to capture relations between the variables of a function during Assertion
 * detection.
 * 
 * If Predicate(Element e, Element f) is a LessThanOrEqualToBinaryPredicate, then it returns true
 * for e,f if and only if e<=f, according to some comparison criteria.
 * 
 * IMPORTANT: the operator <= is defined according to the compare method of the comparator: a <= b iff
 * 			comparator.compare(a,b)<=0.
 * 
 *
 * 
 * @param <T> The type of the compared classes.
 */

public class LessThanOrEqualToBinaryPredicate<T> extends ComparableBinaryPredicate<T>{

	private static final long serialVersionUID = -6462988778243321493L;
	
	public LessThanOrEqualToBinaryPredicate(Comparator<T> c){
		super(c);
	}
	
	@Override
	public Boolean fn(T first, T second) {
		// True for a compare result of 0 or below, so values equal under the comparator pass.
		if(c.compare(first, second)<=0)
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		return " . <= ";
	}
}
