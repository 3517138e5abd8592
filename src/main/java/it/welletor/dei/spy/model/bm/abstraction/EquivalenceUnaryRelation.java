/*
 * Abstract base for relations that AbstractionUtil.isConcrete treats as concrete; it passes its
 * list straight to UnaryRelation.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import java.util.List;

public abstract class EquivalenceUnaryRelation<T> extends UnaryRelation<T> {

	private static final long serialVersionUID = 3462980086533799213L;

	protected EquivalenceUnaryRelation(List<T> name) {
		super(name);
	}
}
