package it.welletor.dei.spy.config;

/**
 * Thrown when the configuration of the class under analysis is wrong or incomplete.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}
}
