/*
 * Builds a relation that holds only for the very object given, compared by reference with jga's
 * EqualEqual rather than by equals.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jga.fn.BinaryFunctor;
import net.sf.jga.fn.comparison.EqualEqual;

public class ReferenceEqualsUnaryRelation< T > extends EquivalenceUnaryRelation< T > implements Serializable {
    private static final long serialVersionUID = 7151143036085977406L;
    private List< T > values = null;
    private String rep = "";
    
    public ReferenceEqualsUnaryRelation( T value ) {
        super( Collections.singletonList( value ) );
        
        BinaryFunctor< T, T, Boolean > objectBP = new EqualEqual< T >();
        
        values = new ArrayList< T >();
        values.add( value );
        
        // Binding value as the right operand gives arg == value, so a null value makes the
        // relation match only null.
        super.setFunctor( objectBP.bind2nd( value ) );
        // A null value is written out explicitly, giving " == null".
        rep = new StringBuilder( " == " ).append( ( value == null ) ? "null" : value.toString() ).toString();
    }

    @Override
    public String toString() {
        return rep;
    }
}
