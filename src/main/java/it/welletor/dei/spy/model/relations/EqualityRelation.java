package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Class representing the equality relation between two Variables.
 * 
 * Two variables are related iff for each index i, e_1,i=e_2,i. 
 * The comparison a=b is performed using a binary Comparator object as comparison criterium.
 * 
 * @param <T> The type of the compared classes.
 */
public class EqualityRelation<T> extends Relation<T> implements Serializable{

	private static final long serialVersionUID = -7598981932859934013L;

	public EqualityRelation(Comparator<T> c){
		super(c);
	}
	
	/**
	 * Variables are related only if every paired element is equal; exceptional values must match
	 * exactly by equals().
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean holds(Variable<T> x, Variable<T> y) {
		// Lengths are compared only when neither side is a Constant, so a Constant can be paired
		// with a variable of any size.
		if(!(x instanceof Constant) && !(y instanceof Constant))
			if(x.domainSize()!=y.domainSize()) return false;
			
		
		// Two equal constants make a relation that holds by definition, so the pair is rejected
		// with an exception instead of a result.
		if(x instanceof Constant && y instanceof Constant){
			if(x.equals(y)){
				throw new TrivialInvariantException("x =_equal x is a trivial invariant");
			}
		}
		
		Iterator<?> tx;
		Iterator<?> ty;
		tx=x.mixedIterator();
		ty=y.mixedIterator();
		// Stops at the shorter iterator, so leftover elements of a longer side are never checked.
		while(tx.hasNext() && ty.hasNext()){
			Object ox=tx.next();
			Object oy=ty.next();
			// An exceptional value is compared by equals(), never by the comparator; a null ox
			// paired with an exceptional oy makes the pair unequal.
			if(ox instanceof ExceptionalValue || oy instanceof ExceptionalValue)
				if(ox==null || !ox.equals(oy))
					return false;
				else
					continue;
			T ttx=(T)ox;
			T tty=(T)oy;
			// Exactly one null makes the pair unequal; two nulls count as equal without calling
			// the comparator.
			if(ttx==null && tty!=null || tty==null && ttx!=null)
				return false;
			if(ttx==null && tty==null || c.compare(ttx,tty)==0 )
				continue;
			else
				return false;
		}		
		return true;
	}
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof EqualityRelation))
			return false;
		return c.equals(((EqualityRelation)o).c);
	}
	@Override
	public String toString() {
		return " = ";
	}

	@Override
	public String getFormatString() {
		return "%1$s = %2$s";
	}
	
	/**
	 * Returns the weakest relation that covers both, e.g. = merged with < gives <=, and = merged
	 * with != gives the universal relation.
	 */
	public Relation<T> merge(Relation<T> r){
		if(!r.c.equals(c))
			throw new IllegalArgumentException("Relations with different comparators cannot be mergeable");
		if(r instanceof UniversalRelation)
			return r;
		if(r instanceof EqualityRelation)
			return this;
		else if(r instanceof GreaterThanOrEqualToRelation)
			return r;
		else if(r instanceof LessThanOrEqualToRelation)
			return r;
		else if(r instanceof GreaterThanRelation)
			return new GreaterThanOrEqualToRelation<T>(c);
		else if(r instanceof LessThanRelation)
			return new LessThanOrEqualToRelation<T>(c);
		else if(r instanceof InequalityRelation)
			return new UniversalRelation<T>(c);
		throw new IllegalArgumentException("Relations cannot be merged "); // At present, this case is not implemented
	}
}
