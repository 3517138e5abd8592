/*
 * Accepts any pair of variables whose values can be paired, checking only domain sizes. It absorbs
 * every relation it is merged with, as long as the comparators are equal.
 */
package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This relations always hold if the variables are correctly formed
 *
 *
 */
public class UniversalRelation<T> extends Relation<T> implements Serializable {

	private static final long serialVersionUID = 3555987957152899568L;
	
	public UniversalRelation(Comparator<T> c) {
		super(c);
	}

	@Override
	public boolean holds(Variable<T> v1, Variable<T> v2) {
		// Only the domain size check is made; unlike the other relations here, two Constants throw
		// nothing and null values are accepted.
		if (!(v1 instanceof Constant) && !(v2 instanceof Constant)) {
			if (v1.domainSize() != v2.domainSize())
				return false;
		}
		return true;
	}

	public boolean equals(Object o) {
		if (!(o instanceof UniversalRelation)) {
			return false;
		}

		return c.equals(((UniversalRelation)o).c);
	}

	public String toString() {
		return " --U-- ";
	}

	@Override
	public String getFormatString() {
		return "%1$s --U-- %2$s";
	}

	@Override
	public Relation<T> merge(Relation<T> r) {
		if (!r.c.equals(this.c)) {
			throw new IllegalArgumentException(
					"Relations with different comparators cannot be mergeable");
		}
		// The union of universal with anything is universal, so this instance is returned whatever
		// the kind of r.
		return this;
	}
}
