package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to specify the driver that executes the test case on 
 * the wrapped class (to avoid providing it at the command-line).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SetDriver {
	/**
	 * Driver.
	 *
	 * @return the class to be used as driver
	 */
	Class<?> value();
}
