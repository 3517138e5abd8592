/*
 * fn ignores the second argument and the comparator and tests only whether the first number, read
 * as a double, is at least zero; -0.5 gives false.
 */
package it.welletor.dei.spy.model.predicates;

import java.util.Comparator;

public class PositiveOrZero<T extends Number> extends ComparableBinaryPredicate<T> {
	private static final long serialVersionUID = 7442750572860993459L;
	public PositiveOrZero(Comparator<T> c) {
		super(c);
	}

	@Override
	public Boolean fn(T first, T second) {
		if(first.doubleValue()>=0){
			return true;	
		}
		else{
			return false;	
		}
	}
	
	@Override
	public String toString() {
		return " . >= 0 ";
	}

}
