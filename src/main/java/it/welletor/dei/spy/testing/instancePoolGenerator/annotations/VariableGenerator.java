package it.welletor.dei.spy.testing.instancePoolGenerator.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a generated instance generator: the method takes the index of an instance
 * and returns that element of the pool.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface VariableGenerator {
	String instancePoolIdentifier();
	// Valid indexes run from 0 to numberOfElements - 1.
	int numberOfElements();
	Class<?> type();
}
