/*
 * Declares an empty public class with no fields or methods.
 */
package it.welletor.dei.spy.adts;

public class StrangeCircList {

}
