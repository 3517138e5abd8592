package it.welletor.dei.spy.model.bm.abstraction;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a unary relation T -> {false,true} that is not an equivalence.
 */
public abstract class InequivalenceUnaryRelation< T > extends UnaryRelation< T > implements Serializable {

    private static final long serialVersionUID = -7549548490640800192L;

    public InequivalenceUnaryRelation( List< T > name ) {
        super( name );
    }
}
