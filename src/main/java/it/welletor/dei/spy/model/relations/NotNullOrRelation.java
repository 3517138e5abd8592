package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

/**
 * x == null || x R y
 * 
 */
public class NotNullOrRelation<T> extends Relation<T> implements Serializable {

	private static final long serialVersionUID = -8122886163913212451L;
	private Relation<T> relation = null;

	public NotNullOrRelation(Relation<T> r, Comparator<T> c) {
		super(c);
		this.relation = r;
	}

	@Override
	public boolean holds(Variable<T> x, Variable<T> y) {
		// Two non-constant variables must have the same domain size
		if (!(x instanceof Constant) && !(y instanceof Constant)) {
			if (x.domainSize() != y.domainSize())
				return false;
		}

		// The same constant on both sides is trivial
		if (x instanceof Constant && y instanceof Constant) {
			if (x.equals(y))
				throw new TrivialInvariantException(
						"x != null || x R x is a trivial invariant");
		}

		// Walk x and y together; pairs with a null value are skipped, the others must satisfy the wrapped relation
		
		Iterator<?> tx = (x.containsExceptionalValues()? x.mixedIterator() : x.iterator()), ty = (y.containsExceptionalValues()? y.mixedIterator() : y.iterator());

		for (Object t1, t2; tx.hasNext() && ty.hasNext();) {
			t1 = tx.next();
			t2 = ty.next();
			
			if ( t1 == null || t2 == null)
				continue;
			// Each non-null pair is copied into one-value temporary variables so the wrapped
			// relation can test it alone; both are built through x's director.
			Variable<T> v1 = x.getDirector().constructTemporaryVariable(x.getType());
			Variable<T> v2 = x.getDirector().constructTemporaryVariable(y.getType());
			v1.put((T) t1);
			v2.put((T) t2);

			if (!relation.holds(v1, v2)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Relation<T> merge(Relation<T> r) {
		// Returns null instead of a merged relation, so callers that merge must handle null.
		return null;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(" == null || (.) ").append(relation).toString();

	}

	@Override
	public String getFormatString() {

		return new StringBuilder().append(" %1$s == null || %1$s ").append(
				relation).append(" %2$s ").toString();
	}
}
