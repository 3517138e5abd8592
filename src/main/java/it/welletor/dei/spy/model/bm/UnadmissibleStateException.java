/*
 * Checked exception carrying only a message, raised for a state that is not admissible.
 */
package it.welletor.dei.spy.model.bm;

public class UnadmissibleStateException extends Exception {

	private static final long serialVersionUID = 4880780400438545566L;

	public UnadmissibleStateException(String message) {
		super(message);
	}
}
