/*
 * Empty deprecated class with no state or behaviour.
 */
package it.welletor.dei.spy.model.terms.generalized;

@Deprecated
public class SymbolicConstructorApplication {

}
