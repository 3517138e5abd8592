/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package it.welletor.dei.spy.adts;

public class BakaAbstraction
{
}
