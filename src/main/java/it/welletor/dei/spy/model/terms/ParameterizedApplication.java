/*
 * Gives positional access to an application's arguments as values of type T.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.intensional.Variable;

import java.util.List;

public interface ParameterizedApplication <T extends Variable<?>> {
	public T param (int i);
	public List<? super T> getArguments();
}
