/*
 * Decides whether one variable's values are strictly greater, position by position, than another's
 * under a comparator. It also merges this relation with others into the weakest relation that
 * covers both. holds rejects non-constant domains of different sizes, refuses a pair of constants
 * and fails on any null.
 */
package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Class representing the greater-than relation between two Variables.
 * 
 * Two variables are related iff for each index i, e_1,i>e_2,i, according to some comparison criterium. 
 * The a>b is performed using a binary Comparator object as comparison criterium.
 * 
 * @param <T> The type of the compared classes.
 */
public class GreaterThanRelation<T> extends Relation<T> implements Serializable{
	private static final long serialVersionUID = 5338932492572843556L;

	public GreaterThanRelation(Comparator<T> c){
		super(c);
	}
	
	@Override
	public boolean holds(Variable<T> x, Variable<T> y) {
		// Sizes are compared only when neither side is a Constant.
		if(!(x instanceof Constant) && !(y instanceof Constant))
			if(x.domainSize()!=y.domainSize()) return false;
			
		
		if(x instanceof Constant && y instanceof Constant){
			throw new TrivialInvariantException("relation between two constants is trivial");
		}
		
		// Any null on either side makes holds false before the comparator runs, so the comparator
		// never receives null.
		if(x.contains(null) || y.contains(null))
			return false;
		
		Iterator<T> tx;
		Iterator<T> ty;
		tx=x.iterator();
		ty=y.iterator();
		
		while(tx.hasNext()){
			T ox=tx.next();
			T oy=ty.next();
			// Every position must compare above zero; a tie such as 5 against 5 returns false at
			// once.
			if(c.compare(ox, oy)>0)
				continue;
			else
				return false;
		}		
		return true;
	}
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof GreaterThanRelation))
			return false;
		return c.equals(((Relation<?>)o).c);
	}
	@Override
	public String toString() {
		return " > ";
	}

	@Override
	public String getFormatString() {
		return "%1$s > %2$s";
	}
	
	public Relation<T> merge(Relation<T> r){
		// Only relations whose comparators are equal can be merged.
		if(!r.c.equals(c))
			throw new IllegalArgumentException("Relations with different comparators cannot be mergeable");
		if(r instanceof UniversalRelation)
			return r;
		// The merge keeps the weakest relation implied by either input: > with < gives !=, > with
		// = gives >=, and > with <= covers everything.
		if(r instanceof LessThanOrEqualToRelation)
			return new UniversalRelation<T>(c);
		else if(r instanceof LessThanRelation)
			return new InequalityRelation<T>(c);
		else if(r instanceof EqualityRelation)
			return new GreaterThanOrEqualToRelation<T>(c);
		else if(r instanceof GreaterThanOrEqualToRelation)
			return r;
		else if(r instanceof GreaterThanRelation)
			return this;
		else if(r instanceof InequalityRelation)
			return r;
		throw new IllegalArgumentException("Relations cannot be merged ");
	}
}
