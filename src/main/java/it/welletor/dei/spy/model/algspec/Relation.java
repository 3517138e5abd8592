/*
 * Empty class that declares the type and has no fields or methods.
 */
package it.welletor.dei.spy.model.algspec;

public class Relation{

}
