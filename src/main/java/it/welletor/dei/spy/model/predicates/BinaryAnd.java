package it.welletor.dei.spy.model.predicates;

public class BinaryAnd<T1,T2> extends BinaryPredicate<T1,T2>{
	private static final long serialVersionUID = 1L;
	private BinaryPredicate<T1,T2> left;
	private BinaryPredicate<T1,T2> right;
	public BinaryAnd(BinaryPredicate<T1,T2> left,BinaryPredicate<T1,T2> right){
		this.left=left;
		this.right=right;
	}
	@Override
	public Boolean fn(T1 first, T2 second) {
		// Short-circuits: right is not evaluated when left returns false.
		if(left.fn(first, second) && right.fn(first, second))
			return true;
		else
			return false;
	}
	@Override
	public boolean isCompatible(BinaryPredicate rel) {
		if(!(rel instanceof BinaryAnd))
			return false;
		BinaryAnd<?,?> brel=(BinaryAnd<?,?>)rel;
		if(left.isCompatible(brel.left) && right.isCompatible(brel.right))
			return true;
		return false;
	}
	@Override
	public String toString() {
		return left.toString()+" && "+right.toString();
	}
}
