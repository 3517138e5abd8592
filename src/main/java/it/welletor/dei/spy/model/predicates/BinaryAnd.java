/*
 * Combines two binary predicates over the same type into their conjunction: fn is true only when
 * both accept the same pair, and compatibility is checked side by side.
 */
package it.welletor.dei.spy.model.predicates;

public class BinaryAnd<T> extends BinaryPredicate<T,T>{
	private static final long serialVersionUID = 1L;
	private BinaryPredicate<T,T> left;
	private BinaryPredicate<T,T> right;
	public BinaryAnd(BinaryPredicate<T,T> left,BinaryPredicate<T,T> right){
		this.left=left;
		this.right=right;
	}
	@Override
	public Boolean fn(T first, T second) {
		// Java's && short-circuits, so the right predicate is not evaluated when the left one
		// already returns false.
		if(left.fn(first, second) && right.fn(first, second))
			return true;
		else
			return false;
	}
	@Override
	public boolean isCompatible(BinaryPredicate rel) {
		if(!(rel instanceof BinaryAnd))
			return false;
		BinaryAnd<?> brel=(BinaryAnd<?>)rel;
		if(left.isCompatible(brel.left) && right.isCompatible(brel.right))
			return true;
		return false;
	}
	@Override
	public String toString() {
		return left.toString()+" && "+right.toString();
	}
}
