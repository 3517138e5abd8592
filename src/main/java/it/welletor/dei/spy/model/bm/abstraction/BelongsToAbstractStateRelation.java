/*
 * Relation that holds for a value when an abstract state accepts it together with a term. The
 * state is also the single value passed to the parent constructor, and hashing and equality are
 * derived from the state's hash code.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import it.welletor.dei.spy.model.states.AbstractState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.io.Serializable;
import java.util.Collections;

public class BelongsToAbstractStateRelation extends
		EquivalenceUnaryRelation<AbstractState> implements
		Serializable {

	private static final long serialVersionUID = -7549548490640800192L;

	private AbstractState state = null;

	public BelongsToAbstractStateRelation(AbstractState state) {

		super(Collections.singletonList(state));
		this.state = state;
	}

	@Override
	public Boolean eval(Object... object) {

		Object o = object[0];
		AlgebraicTerm t = (AlgebraicTerm) object[1];
		if (o == null) {
			return false;
		}
		boolean result = state.isConsistent(t, o);
		return new Boolean(result);

	}

	@Override
	public String toString() {
		return state.toString();
	}

	@Override
	public int hashCode() {
		int PRIME = 5;
		return 5 * state.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (! (o instanceof BelongsToAbstractStateRelation)) {
			return false;
		}
		if (o.hashCode() ==hashCode()) {
			return true;
		}
		return false;
	}

	/**
	 * @return the state
	 */
	public AbstractState getState() {
		return state;
	}
}
