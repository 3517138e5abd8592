package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation identifying a Test method in a SpyWrapper 
 * annotated class .
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD, ElementType.CONSTRUCTOR } )
public @interface Test {
	// An empty default means no wrapped method signature is given.
	String wrappedMethodSignature() default "";
}
