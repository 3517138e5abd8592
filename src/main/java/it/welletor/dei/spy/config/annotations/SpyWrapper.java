package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to specify for a class which class it wraps for monitoration.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SpyWrapper {
	/**
	 * Class to be monitored.
	 *
	 * @return the attached wrapped class
	 */
	Class<?> wrappedClass();
}
