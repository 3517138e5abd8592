package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to specify for a method what formal Java generic is
 * matched to what abstraction.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BindAbstraction {
	/**
	 * Name.
	 *
	 * @return the name of the type parameter
	 */
	String value();
}
