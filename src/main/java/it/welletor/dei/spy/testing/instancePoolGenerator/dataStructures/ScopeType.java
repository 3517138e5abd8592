package it.welletor.dei.spy.testing.instancePoolGenerator.dataStructures;

/**
 * The kinds of scope a SymbolTable stands for: symbols of a Class scope are fields, those of a
 * Method scope are parameters and locals.
 */
public enum ScopeType {
	Class,
	Method
}
