package it.welletor.dei.spy.adts.tests;

/**
 * Empty; JUnit finds no test methods here.
 */
public class SymbolTableTest {

}
