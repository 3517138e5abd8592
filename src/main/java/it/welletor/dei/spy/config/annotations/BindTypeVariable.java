/*
 * Pairs a type variable name with a type, both as strings.
 */
package it.welletor.dei.spy.config.annotations;

public @interface BindTypeVariable {
	String name();
	String type();
}
