package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to define bindings between the formal parameters in the 
 * monitored class and abstractions/invariants applied to them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GenericsConfiguration {
	/**
	 * Every type variable of the monitored class to be bound needs one entry here.
	 */
	BindTypeVariable[] bindings();
	/**
	 * Bound checking is off unless it is requested.
	 */
	boolean checkBounds() default false;
}
