/*
 * Holds a jga unary functor set by subclasses and a private copy of the constants it was built
 * from, and passes evaluation on to that functor.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jga.fn.UnaryFunctor;

public class UnaryPredicate< T, R > implements Serializable {
    private static final long serialVersionUID = -7549548490640800192L;

    private UnaryFunctor< T, R > functor = null;
    private List< T > values = null;

    /**
     * A null list becomes empty; otherwise a copy is kept, so later changes to the caller's list
     * have no effect.
     */
    protected UnaryPredicate( List< T > values ) {
        if ( values == null ) {
            this.values = new ArrayList< T >();
        }
        else {
            this.values = new ArrayList< T >( values );
        }
    }

    protected void setFunctor( UnaryFunctor< T, R > functor ) {
        this.functor = functor;
    }

    /**
     * functor is null until setFunctor runs, so calling this first throws NullPointerException.
     */
    public R fn( T arg ) {
        return this.functor.eval( arg );
    }

    public R eval( Object... args ) {
        return this.functor.eval( args );
    }

    public List< T > retrieveConstant() {
        return new ArrayList< T >( values );
    }
}
