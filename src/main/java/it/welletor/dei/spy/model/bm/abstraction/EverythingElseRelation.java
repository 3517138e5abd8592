/*
 * Builds a relation that holds for any argument that is neither a Throwable nor one of the given
 * values, by combining two negated jga predicates under All.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import java.util.ArrayList;
import java.util.List;

import net.sf.jga.fn.UnaryFunctor;
import net.sf.jga.fn.algorithm.ElementOf;
import net.sf.jga.fn.logical.All;
import net.sf.jga.fn.logical.UnaryNegate;
import net.sf.jga.fn.property.InstanceOf;

public class EverythingElseRelation< T > extends InequivalenceUnaryRelation< T > {
    private static final long serialVersionUID = -3937210964379733961L;

    public EverythingElseRelation( List< T > values, Class< T > type ) {
        super( values );

        ElementOf< Object > elementOf = new ElementOf< Object >();
        // Membership is tested against a copy of values made here, so later edits to the caller's
        // list do not change the relation.
        UnaryNegate< T > notInInstancePool = new UnaryNegate< T >( elementOf.bind2nd( new ArrayList< Object >( values ) ) );

        UnaryNegate< T > notAnException = new UnaryNegate< T >( new InstanceOf< T >( Throwable.class ) );

        ArrayList< UnaryFunctor< T, Boolean > > neitherAnExceptionNorInInstancePoolList = new ArrayList< UnaryFunctor< T, Boolean > >( 2 );
        neitherAnExceptionNorInInstancePoolList.add( notInInstancePool );
        neitherAnExceptionNorInInstancePoolList.add( notAnException );

        // All requires both predicates to hold: with values [1, 2], 3 passes, 2 fails, and any
        // exception fails.
        All< T > neitherAnExceptionNorInInstancePool = new All< T >( neitherAnExceptionNorInInstancePoolList );

        super.setFunctor( neitherAnExceptionNorInInstancePool );
    }
}
