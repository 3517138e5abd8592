/*
 * Unary predicate that is true for any non-null value and false for null; any other instance of
 * this class counts as compatible.
 */
package it.welletor.dei.spy.model.predicates;

public class DifferentFromNullPredicate<T> extends UnaryPredicate<T> {
	private static final long serialVersionUID = 5427113444175800945L;
	@Override
	public boolean isCompatible(UnaryPredicate rel) {
		return (rel instanceof DifferentFromNullPredicate);
	}

	@Override
	public Boolean fn(T value) {
		if (value != null) {
			return true;	
		}
		else{
			return false;	
		}
	}
	
	@Override
	public String toString() {
		return " (.) != null ";
	}
}
