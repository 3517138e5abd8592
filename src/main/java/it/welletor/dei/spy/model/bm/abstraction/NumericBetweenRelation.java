/*
 * Builds a relation true for values of the given type lying strictly between two bounds, as an All
 * over an instance check and two bound comparisons. The bounds are kept as the relation's
 * constants and shown by toString in open-interval notation.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import it.welletor.dei.spy.util.ComparableComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jga.fn.BinaryFunctor;
import net.sf.jga.fn.UnaryFunctor;
import net.sf.jga.fn.comparison.Greater;
import net.sf.jga.fn.comparison.Less;
import net.sf.jga.fn.logical.All;
import net.sf.jga.fn.property.InstanceOf;

public class NumericBetweenRelation< T extends Comparable< ? super T > > extends InequivalenceUnaryRelation< T > implements Serializable {
    private static final long serialVersionUID = -7549548490640800192L;

    String rep = "";

    @SuppressWarnings( "unchecked" )
    public NumericBetweenRelation( T first, T second, Class< T > type ) {
        super( makeList(first, second) );

        BinaryFunctor< T, T, Boolean > integerGt = new Greater< T >( new ComparableComparator< T >() );
        BinaryFunctor< T, T, Boolean > integerLt = new Less< T >( new ComparableComparator< T >() );
        UnaryFunctor< T, Boolean > instanceOf = new InstanceOf< T >( type );

        List< UnaryFunctor<T, Boolean> > functorList = new ArrayList<UnaryFunctor<T, Boolean>>() ;
        functorList.add( instanceOf );
        // bind2nd fixes the bound as the right operand, so the tests read arg > first and arg <
        // second; bounds 2 and 5 accept 3 and 4 but reject 2 and 5 themselves.
        functorList.add( integerGt.bind2nd( first ) );
        functorList.add( integerLt.bind2nd( second ) );
        
        super.setFunctor( new All<T>( functorList ) );
        
        rep = new StringBuilder( " \u2208 (" ).append( first ).append( ", " ).append( second ).append( ")" ).toString(); 
    }
    
    /**
     * Keeps first before second, so retrieveConstant returns the lower bound and then the upper.
     */
    private static <T> List<T> makeList(T first, T second){
        ArrayList<T> elems = new ArrayList<T>() ;
        elems.add( first );
        elems.add( second );
        return elems;
    }
    
    @Override
    public String toString() {
        return rep;
    }
}
