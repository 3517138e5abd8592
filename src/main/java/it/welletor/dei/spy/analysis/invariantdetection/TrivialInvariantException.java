/*
 * Unchecked exception that carries only a message string.
 */
package it.welletor.dei.spy.analysis.invariantdetection;

public class TrivialInvariantException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TrivialInvariantException(String string) {
		super(string);
	}
}
