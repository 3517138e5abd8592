package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to associate to method and constructor parameters
 * the pool that holds the user defined instances
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.CONSTRUCTOR } )
public @interface PoolBinding {
	// The name identifies the pool; binding names the parameter it feeds.
	String name();
	String binding();
}
