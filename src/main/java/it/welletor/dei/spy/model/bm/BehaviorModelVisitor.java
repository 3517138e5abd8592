package it.welletor.dei.spy.model.bm;

import it.welletor.dei.spy.model.states.State;
import it.welletor.dei.spy.model.terms.MemberApplication;
import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.ObserverApplication;

/**
 * Visitors for Behavior Models
 *
 * @param <O> The Observer types used by the Behavior Model
 * @param <M> The Method types used by the Behavior Model
 * @param <S> The State types used by the Behavior Model
 */
public interface BehaviorModelVisitor<O extends ObserverApplication, M extends ModifierApplication, S extends State<?, ?>> {

	/**
	 * Visits a State
	 * @param state The state to visit
	 */
	public void visit(S state);
	
	/**
	 * Visits a member application
	 * @param memberApp The member application to visit
	 */
	public void visit(MemberApplication memberApp);
	
	/**
	 * Visits the model itself. This function should not implement complex operations, as it would likely be
	 * called inside an enhanced for loop iterating the model.
	 * @param model The model
	 */
	public void visit(BehaviorModel<O,M,S> model);
}
