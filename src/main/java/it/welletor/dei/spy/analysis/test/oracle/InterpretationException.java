package it.welletor.dei.spy.analysis.test.oracle;

/**
 * Indicates that the result of a prediction is unknown
 * 
 */
public class InterpretationException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so predict can signal an unknown result without callers having to declare it.
	 */
	public InterpretationException(String message, RuntimeException cause) {
		super(message, cause);
	}
	
	public InterpretationException(String message) {
		super(message);
	}

	public InterpretationException(String message, Exception e) {
		super(message, e);
	}

}
