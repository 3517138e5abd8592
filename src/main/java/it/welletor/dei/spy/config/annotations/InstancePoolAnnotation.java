/*
 * Carries one string value and declares no target or retention.
 */
package it.welletor.dei.spy.config.annotations;

public @interface InstancePoolAnnotation {
	String value();
}
