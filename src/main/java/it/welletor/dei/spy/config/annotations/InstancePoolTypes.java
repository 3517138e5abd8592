/*
 * Lists, on a class, the pools it declares as Pool annotations, plus custom pools that default to
 * none.
 */
package it.welletor.dei.spy.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InstancePoolTypes {
	Pool[] value();
	CustomInstancePool[] customPools() default {};
}
