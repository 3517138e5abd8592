package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This abstract class represent a generic relation between two variables
 * 
 * @param <T> class of the variable with the superior level of specialization
 * 
 */
public abstract class Relation<T> implements Serializable {

	private static final long serialVersionUID = -1859859512171741365L;

	/**
	 * Always set to true by the only constructor.
	 */
	protected boolean comparator = false;

	/**
	 * Comparator used to compare values 
	 */
	protected Comparator<T> c;
	
	/**
	 * Every relation needs its comparator; merge and equality between relations compare
	 * comparators with equals.
	 */
	protected Relation(Comparator<T> c) {
		comparator = true;
		this.c = c;
	}

	public abstract boolean holds(Variable<T> x, Variable<T> y);

	public abstract Relation<T> merge(Relation<T> r);
	
	/**
	 * Relations count as compatible when their comparators are equal, whatever kind each relation
	 * is.
	 */
	public boolean isCompatible(Relation<T> r) {
		return c.equals(r.c);
	}
	
	public abstract String getFormatString();
	
	public Comparator<T> getComparator(){
		return c;
	}
}
