/*
 * Lets an application run against a target object through invoke, or be folded into an algebraic
 * term through applyToTerm.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;

import java.lang.reflect.InvocationTargetException;

public interface InvokableApplication {
	public Object invoke(Object target) throws SoftwareArtifactException, InvocationTargetException;
	public AlgebraicTerm applyToTerm(AlgebraicTerm T);

}
