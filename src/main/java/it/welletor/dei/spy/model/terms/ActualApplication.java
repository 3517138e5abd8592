/*
 * Marks a parameterized application whose parameters are all constants of type T.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.intensional.Constant;

public interface ActualApplication<T> extends ParameterizedApplication<Constant<T>> {
}
