package it.welletor.dei.spy;

/**
 * Standard Errors Spy can encounter at its startup.
 */
public enum SpyBasicErrors {
    /**
     * ARGSERROR makes perror print the usage text. FATAL prints the exception instead.
     */
    ARGSERROR, FATAL
}
