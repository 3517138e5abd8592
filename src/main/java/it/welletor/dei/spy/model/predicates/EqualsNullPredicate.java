package it.welletor.dei.spy.model.predicates;

/**
 * Implements a standard equality predicate, for which the parameters are compared
 * for equality with the null reference.
 * 
 *
 * @param <T> The type of the accepted parameter.
 */
public class EqualsNullPredicate<T> extends UnaryPredicate<T> {
	
	private static final long serialVersionUID = 4253680766093424797L;

	public EqualsNullPredicate(){
	}
	
	@Override
	public boolean isCompatible(UnaryPredicate rel) {
		return (rel instanceof EqualsNullPredicate);
	}

	@Override
	public Boolean fn(T value) {
		// Identity test against null only; equals() is never called, so any non-null value yields
		// false.
		if (value == null) {
			return true;	
		}
		else{
			return false;	
		}
	}
	
	@Override
	public String toString() {
		return " (.) == null ";
	}
}
