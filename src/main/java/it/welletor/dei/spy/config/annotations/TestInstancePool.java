package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to bind a parameter to a named pool 
 * in a method annotated with Test.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface TestInstancePool {
	/**
	 * Name of the instance pool bound to the parameter.
	 *
	 * @return the name of the bound instance pool
	 */
	String value();
}
