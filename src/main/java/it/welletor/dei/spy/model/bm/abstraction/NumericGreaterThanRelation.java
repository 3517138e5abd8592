/*
 * Builds a relation true for instances of the given type strictly greater than a fixed value,
 * ordering by ComparableComparator, with that value as its only constant.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import it.welletor.dei.spy.util.ComparableComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jga.fn.BinaryFunctor;
import net.sf.jga.fn.UnaryFunctor;
import net.sf.jga.fn.comparison.Greater;
import net.sf.jga.fn.logical.All;
import net.sf.jga.fn.property.InstanceOf;

public class NumericGreaterThanRelation< T extends Comparable< ? super T >> extends InequivalenceUnaryRelation< T > implements Serializable {
    private static final long serialVersionUID = -7549548490640800192L;

    String rep = "";

    @SuppressWarnings( "unchecked" )
    public NumericGreaterThanRelation( T value, Class< T > type ) {
        super( Collections.singletonList( value ) );

        BinaryFunctor< T, T, Boolean > integerGt = new Greater< T >( new ComparableComparator< T >() );
        UnaryFunctor< T, Boolean > instanceOf = new InstanceOf< T >( type );

        List< UnaryFunctor<T, Boolean> > functorList = new ArrayList<UnaryFunctor<T, Boolean>>() ;
        functorList.add( instanceOf );
        // The bound is the right operand, so the test is arg > value: with value 10, 11 passes and
        // 10 fails.
        functorList.add( integerGt.bind2nd( value ) );
        
        super.setFunctor( new All<T>( functorList ) );

        // Precomputed once, for example " > 10", and returned unchanged by toString.
        rep = new StringBuilder( " > " ).append( value ).toString(); 
    }

    @Override
    public String toString() {
        return rep;
    }
}
