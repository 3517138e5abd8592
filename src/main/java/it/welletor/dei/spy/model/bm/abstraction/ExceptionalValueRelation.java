/*
 * Models a relation that tests arguments against a stored exception class, keeping a sample
 * exception for display and for building an ExceptionalValue. The constructor sets an InstanceOf
 * test on that class as the parent's functor and precomputes the text that toString returns.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;

import java.io.Serializable;
import java.util.Collections;

import net.sf.jga.fn.UnaryFunctor;
import net.sf.jga.fn.property.InstanceOf;

/**
 * Represents a relation that is true iff the evaluated argument is an instance of a given exception type. 
 * @param <T> type of the exception to match.
 */
@SuppressWarnings("unchecked")
public class ExceptionalValueRelation< T extends Throwable > extends EquivalenceUnaryRelation< T > implements Serializable {
    private static final long serialVersionUID = -7549548490640800192L;
    private Class< T > exception = null;
    private T sample = null;
    private String rep;

    public ExceptionalValueRelation( Class< ? extends T > clazz, T sample ) {
        // sample must not be null: its toString is called below, and it becomes the relation's
        // single constant.
        super( Collections.singletonList( sample ) );
        this.exception = ( Class< T > ) clazz;
        this.sample = sample;
        
        UnaryFunctor< T, Boolean > functor = new InstanceOf< T >( this.exception ); 
        super.setFunctor( functor );
        
        rep = new StringBuilder( " throws " ).append( sample.toString() ).toString();
    }

    public Class< T > getException() {
        return exception;
    }

    public T getSample() {
        return sample;
    }

    /**
     * A new ExceptionalValue is built on each call, and its constructor throws unless the stored
     * class is exactly the sample's runtime class.
     */
    public ExceptionalValue< T > getExceptionalValue() {
        return new ExceptionalValue< T >( exception, sample );
    }
    
    @Override
    public String toString() {
        return rep;
    }
}
