/*
 * Specializes ParameterizedApplication to arguments that are variables over T.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.intensional.Variable;

public interface SymbolicApplication <T> extends ParameterizedApplication<Variable<T>> {
	
}
