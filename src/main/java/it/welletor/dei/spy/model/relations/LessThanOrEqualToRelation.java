/*
 * Checks that each value of x is at most the paired value of y under comparator c, and fails if
 * either side holds a null. When merged, it returns the union with another relation that has an
 * equal comparator.
 */
package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

public class LessThanOrEqualToRelation<T> extends Relation<T> implements Serializable {

	private static final long serialVersionUID = 5950991507299132208L;
	
	public LessThanOrEqualToRelation(Comparator<T> c) {
		super(c);
	}

	@Override
	public boolean holds(Variable<T> x, Variable<T> y) {

		// Two non-constant variables must have the same domain size
		if (!(x instanceof Constant) && !(y instanceof Constant)) {
			// Non-Constant variables with different domain sizes cannot be paired position by
			// position, so the relation does not hold.
			if (x.domainSize() != y.domainSize())
				return false;
		}

		// A relation between two constants is trivial
		if (x instanceof Constant && y instanceof Constant) {
			throw new TrivialInvariantException(
					"relation between two constants is trivial");
		}

		// Any null value makes the relation fail
		if (x.contains(null) || y.contains(null))
			return false;
		
		Iterator<T> tx = x.iterator(), ty = y.iterator();

		// The loop stops at the shorter sequence, so values beyond it on the longer side are never
		// compared.
		for (T ox, oy; tx.hasNext() && ty.hasNext();) {
			ox = tx.next();
			oy = ty.next();

			// A positive result means ox is greater than oy, as with 5 against 3, which breaks <=.
			if (c.compare(ox, oy) > 0)

				return false;
		}
		// Also reached when either iterator yields nothing, in which case no pair is compared.
		return true;
	}

	public boolean equals(Object o) {
		if (!(o instanceof LessThanOrEqualToRelation)) {
			return false;
		}

		// Equality depends only on the class and the comparator, so two instances built with equal
		// comparators are interchangeable.
		return this.c.equals(((Relation<T>)o).c);
	}

	public String toString() {
		return " <= ";
	}

	@Override
	public String getFormatString() {
		return "%1$s <= %2$s";
	}

	@Override
	public Relation<T> merge(Relation<T> r) {

		if (!r.c.equals(this.c)) {
			throw new IllegalArgumentException(
					"Relations with different comparators cannot be mergeable");
		}
		
		if (r instanceof UniversalRelation)
			return r;

		// <, = and <= are all contained in <=, so the union is this relation.
		if (r instanceof LessThanOrEqualToRelation || r instanceof LessThanRelation
				|| r instanceof EqualityRelation)
				return this;

		// Combining <= with >, >= or != admits every ordering; for example, <= together with >
		// covers all pairs, so the union is universal.
		if (r instanceof GreaterThanRelation
				|| r instanceof InequalityRelation
				|| r instanceof GreaterThanOrEqualToRelation)
			return new UniversalRelation<T>(c);

		// Any other Relation subtype, such as NotNullOrRelation, has no entry in this table.
		throw new IllegalArgumentException("Relations cannot be merged");
	}

}
