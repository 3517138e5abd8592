/*
 * Pairs a sample exception with its exact class, with equality and hashing based on the class and
 * the sample's string form rather than object identity.
 */
package it.welletor.dei.spy.model.functions.decl;

import java.io.Serializable;

/**
 * Represents a particular exceptional value, given by a sample exception
 * object and its exact type.
 * 
 * @param <T> type of the exception we want to expose.
 */
public class ExceptionalValue< T extends Throwable > implements Serializable {
    private static final long serialVersionUID = 6828089258207313098L;
    private T elem = null;
    private Class< T > etype = null;

    public ExceptionalValue( Class< ? extends T > etype, T sample ) {
        this.elem = sample;
        // The class must equal the sample's runtime class exactly: Exception.class with an
        // IOException sample throws, and a null sample fails here with NullPointerException.
        if ( !etype.equals( sample.getClass() ) ) {
            throw new RuntimeException( "Invalid Class for Exception" );
        }
        this.etype = ( Class< T > ) etype;
    }

    public T getException() {
        return this.elem;
    }

    public Class< T > getType() {
        return this.etype;
    }

    @Override
    public int hashCode() {
        // Hashing only the class stays consistent with equals, which also requires equal classes.
        return this.etype.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder( "throws " ).append( elem ).toString();
    }

    @Override
    public boolean equals( Object o ) {
        if ( ! ( o instanceof ExceptionalValue< ? > ) ) {
            return false;
        }
        ExceptionalValue< ? > ev = (ExceptionalValue< ? >) o;
        // Two distinct IllegalStateException("x") samples compare equal, since their toString
        // texts match.
        if ( this.etype.equals( ev.etype ) && this.elem.toString().equals( ev.elem.toString() ) ) {
            return true;
        }
        return false;
    }
}
