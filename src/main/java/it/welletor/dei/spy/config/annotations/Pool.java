package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation specifying which elements are in the pool
 * of how to construct the pool.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.PARAMETER } )
public @interface Pool {
	String name();
	Class<?> type();
	// With random set, only the number of values counts; otherwise each one is decoded into type.
	String[] values();
	String[] predicates() default {};
	// Random generation applies only to Integer/int and String pools.
	boolean random() default false;
}
