/*
 * Checked exception whose only constructor takes both a message and a cause, so every instance
 * carries the two.
 */
package it.welletor.dei.spy.model.artifacts;

public class SoftwareArtifactException extends Exception {
	
	private static final long serialVersionUID = -5087763408543468009L;

	public SoftwareArtifactException(String message, Throwable cause) {
		super(message, cause);
	}

}
