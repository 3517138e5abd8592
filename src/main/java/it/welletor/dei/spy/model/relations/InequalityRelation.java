/*
 * Checks that two variables differ at every paired position, under the inherited comparator c. A
 * pair where exactly one side is null counts as different, and a pair of two nulls counts as
 * equal. When merged with a relation that has an equal comparator, it returns the union of the two
 * relations.
 */
package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

public class InequalityRelation<T> extends Relation<T> implements Serializable {

	private static final long serialVersionUID = 5997134723174278365L;

	public InequalityRelation(Comparator<T> c) {
		super(c);
	}

	@Override
	public boolean holds(Variable<T> x, Variable<T> y) {
		// Two non-constant variables must have the same domain size
		if (!(x instanceof Constant) && !(y instanceof Constant)) {
			// When neither side is a Constant, different domain sizes mean the values cannot be
			// paired, so the relation is reported as not holding instead of being compared.
			if (x.domainSize() != y.domainSize())
				return false;
		}

		// A relation between two constants is trivial
		if (x instanceof Constant && y instanceof Constant) {
			throw new TrivialInvariantException(
					"relation between two constants is trivial");
		}

		// The loop is driven by x alone and calls ty.next() once per value of x, so y must yield
		// at least as many values as x.
		Iterator<T> tx = x.iterator(), ty = y.iterator();
		for (T ox; tx.hasNext();) {
			ox = tx.next();

			T oy = ty.next();
			// Exactly one null value: the pair is unequal
			if (ox == null && oy != null)
				continue;

			else if (oy == null && ox != null)
				continue;
			else if (ox == null && oy == null)
				return false;

			else {

				// A comparator result of 0 means the paired values are equal, which falsifies the
				// relation at once.
				if (c.compare(ox, oy) == 0)
					return false;
			}
		}
		// Reached only when no pair was equal or both null; for example, x = [1, null] and y = [2,
		// 5] holds, since 1 vs 2 compares nonzero and null vs 5 is skipped.
		return true;
	}

	public boolean equals(Object o) {
		if (!(o instanceof InequalityRelation)) {
			return false;
		}
		return c.equals(((InequalityRelation)o).c);
	}

	public String toString() {
		return "!=";
	}

	@Override
	public String getFormatString() {
		return "%1$s != %2$s";
	}

	@Override
	public Relation<T> merge(Relation<T> r) {

		// Merging needs equal comparators, checked through the comparator's own equals.
		if (!r.c.equals(this.c)) {
			throw new IllegalArgumentException(
					"Relations with different comparators cannot be mergeable");
		}
		
		if (r instanceof UniversalRelation)
			return r;

		// != joined with <=, = or >= admits every ordering; for example, != with = accepts both
		// equal and unequal pairs, so the union is universal.
		if (r instanceof LessThanOrEqualToRelation
				|| r instanceof EqualityRelation
				|| r instanceof GreaterThanOrEqualToRelation)
			return new UniversalRelation<T>(c);

		// Strict orderings are already contained in !=, so the union stays this relation.
		if (r instanceof LessThanRelation || r instanceof GreaterThanRelation
				|| r instanceof InequalityRelation)
			return this;

		throw new IllegalArgumentException("Relations cannot be merged ");

	}
}
