/*
 * Marks a method or constructor with a model class, a state depth and pool bindings, none of which
 * has a default.
 */
package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.CONSTRUCTOR } )
public @interface Model {
	Class<?> model();
	int stateDepth();
	PoolBinding[] bindings();	
}
