package it.welletor.dei.spy.model.intensional;

/** An exception that indicates that a list of intensional rules contain rules with incompatible
 * left-hand side terms in the General Rule of the List. */
public class IncompatibleRulesException extends RuntimeException {
	/** Default serialVersionUID. */
	private static final long serialVersionUID = 7059115245282060916L;
	/**
	 * Unchecked, so callers need not declare it.
	 */
	public IncompatibleRulesException(String message) {
		super(message);
	}
}
