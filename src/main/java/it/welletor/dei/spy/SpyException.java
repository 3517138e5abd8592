/*
 * Unchecked Spy failure carrying a message and, in one constructor, the underlying exception as
 * cause.
 */
package it.welletor.dei.spy;

public class SpyException extends RuntimeException {

    private static final long serialVersionUID = 6897928306316563478L;

    public SpyException(String message, Exception e) {
	super(message, e);
    }

    public SpyException(String message) {
	super(message);
    }

}
