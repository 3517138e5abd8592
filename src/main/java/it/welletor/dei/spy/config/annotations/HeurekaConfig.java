/*
 * Class-level runtime annotation holding size limits and the kind of behavior model to mine; every
 * member has a default, so an annotated class sets only the options it changes.
 */
package it.welletor.dei.spy.config.annotations;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HeurekaConfig {
	int maxSizeOfTerms() default 5;
	int maxSizeOfTestCases() default 5;
	int additionalSizeOfInequalityDemonstrators() default 5;
	BehaviorModelMiner.BehaviorModelTypes behaviorModel() 
		default BehaviorModelMiner.BehaviorModelTypes.ABSTRACT_BEHAVIORMODEL;
	boolean extendedObserverEquations() default false;
}
