package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation specifying which elements are in the instance pool
 * of how to construct the instance pool.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomInstancePool {
	/**
	 * Names a pool whose instances are produced by the given producer class rather than listed.
	 */
	String name();
	Class<?> value();
	Class<?> producer();
}
