package it.welletor.dei.spy.model.bm;

/**
 * The interface Behavior Models must implement in order to be visitable.
 *
 */
public interface BehaviorModelVisitable {

	/**
	 * Accepts visitors of Behavior Models. This method should call {@link BehaviorModelVisitor#visit(BehaviorModel)},
	 * then a {@code visit()} on every constituting member and state of the Behavior Model.
	 * @param visitor The visitor
	 */
	public void accept(BehaviorModelVisitor visitor);
}
