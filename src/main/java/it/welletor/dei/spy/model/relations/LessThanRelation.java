/*
 * Checks that each paired value of x is strictly below the one in y under comparator c, and fails
 * on any null. When merged, it returns the narrowest relation in its table that covers both itself
 * and the argument.
 */
package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

public class LessThanRelation<T> extends Relation<T> implements Serializable {

	private static final long serialVersionUID = 214449007884246095L;

	public LessThanRelation(Comparator<T> c) {
		super(c);
	}

	@Override
	public boolean holds(Variable<T> x, Variable<T> y) {
		// Two non-constant variables must have the same domain size
		if (!(x instanceof Constant) && !(y instanceof Constant)) {
			// Non-Constant variables must have equal domain sizes to be paired; otherwise the
			// result is false without comparing values.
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

		// Iteration ends with the shorter sequence, so unmatched trailing values are ignored.
		for (T ox, oy; tx.hasNext() && ty.hasNext();) {
			ox = tx.next();
			oy = ty.next();
			// >= 0 also rejects equality: 3 against 3 gives 0 and fails, where <= would pass.
			if (c.compare(ox, oy) >= 0)
				return false;
		}
		return true;
	}

	public boolean equals(Object o) {
		if (!(o instanceof LessThanRelation)) {
			return false;
		}

		return this.c.equals(((Relation<T>)o).c);
	}

	public String toString() {
		return " < ";
	}

	@Override
	public String getFormatString() {
		return "%1$s < %2$s";
	}

	@Override
	public Relation<T> merge(Relation<T> r) {
		if (!r.c.equals(this.c)) {
			throw new IllegalArgumentException(
					"Relations with different comparators cannot be mergeable");
		}

		if (r instanceof UniversalRelation)
			return r;
		// < is contained in <=, so the wider argument itself is returned.
		if (r instanceof LessThanOrEqualToRelation)
			return r;
		if (r instanceof LessThanRelation)
			return this;
		// < together with = gives <=.
		if (r instanceof EqualityRelation)
			return new LessThanOrEqualToRelation<T>(c);
		// < together with > is exactly !=, since only equal pairs are excluded.
		if (r instanceof GreaterThanRelation)
			return new InequalityRelation<T>(c);
		if (r instanceof InequalityRelation)
			return r;
		// < together with >= covers every ordering.
		if (r instanceof GreaterThanOrEqualToRelation)
			return new UniversalRelation<T>(c);
		
		throw new IllegalArgumentException("Relations cannot be merged ");
	}

}
