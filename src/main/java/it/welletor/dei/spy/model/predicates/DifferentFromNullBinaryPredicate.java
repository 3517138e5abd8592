/*
 * Tests whether a pair of values is non-null, with two flags choosing which arguments must be
 * non-null; with neither flag set, every pair passes.
 */
package it.welletor.dei.spy.model.predicates;

/**
 * Predicate which is true if the checked parameters are non-null.
 *
 *
 * @param <T>
 */
public class DifferentFromNullBinaryPredicate<T> extends BinaryPredicate<T,T>{

	private static final long serialVersionUID = -4865526650788122259L;
	boolean checkFirst=false;
	boolean checkSecond=false;

	public DifferentFromNullBinaryPredicate(boolean checkFirst,boolean checkSecond){
		this.checkFirst=checkFirst;
		this.checkSecond=checkSecond;
	}
	@Override
	public Boolean fn(T value1,T value2) {
		// With only the first flag set, (x, null) gives true and (null, x) gives false.
		if(checkFirst && !checkSecond){
			if (value1 != null) {
				return true;	
			}
			else{
				return false;	
			}			
		}
		else if (checkSecond && !checkFirst){
			if(value2!=null){
				return true;	
			}
			else{
				return false;	
			}				
		}
		else if(checkFirst && checkSecond){
			if (value1 != null && value2!=null) {
				return true;	
			}
			else{
				return false;
			}
		}
		// Reached only when both flags are false, so no argument is checked.
		return true;
	}
	@Override
	public boolean isCompatible(BinaryPredicate rel) {
		if(!(rel instanceof DifferentFromNullBinaryPredicate))
			return false;
		DifferentFromNullBinaryPredicate<?> brel=(DifferentFromNullBinaryPredicate<?>)rel;
		// Compatibility requires identical flags; the argument types play no part.
		if (checkFirst!=brel.checkFirst || checkSecond!=brel.checkSecond){
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return " . != null ";
	}
}
