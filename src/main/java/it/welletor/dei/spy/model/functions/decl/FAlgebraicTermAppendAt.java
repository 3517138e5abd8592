/*
 * Describes the three-argument append-at function over an algebraic term, a symbolic modifier
 * application and an integer, and creates an AlgebraicTermAppendAt after validating candidate
 * argument functions. The checks run in order: all arguments are Functions, their declared types
 * equal the static list exactly, the second's text has no asterisk, and the second is an Identity.
 * Any failure throws IllegalArgumentException with the same message.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermAppendAt;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAlgebraicTermAppendAt implements IFunctionDescription< AlgebraicTerm > {
    private static final List< Class< ? > > args = new ArrayList< Class< ? > >();
    /**
     * Returned by both getName and toString.
     */
    private static final String name = "FAlgebraicTermAppendAt";
    /**
     * All three flags are false, so the integer position is not required to be a constant, unlike
     * the third argument of FAlgebraicAttrAt.
     */
    private static final List< Boolean > constantMask;
    
    static {
        //add arguments
        args.add( AlgebraicTerm.class );
        args.add(SymbolicModifierApplication.class);
        args.add( Integer.class );
        //initialize constant mask
        constantMask = new ArrayList<Boolean>();
        constantMask.add(false);
        constantMask.add(false);
        constantMask.add(false);
    }
    
    
    @Override
    public String getName() {
        return FAlgebraicTermAppendAt.name;
    }

    @Override
    public Function< AlgebraicTerm > create( Object... args ) {
        // Three arguments are expected, matching args and arity.
        assert ( args.length == 3 );
        // Without assertions, fewer than three entries throw ArrayIndexOutOfBoundsException at
        // these reads.
        Object arg1 = args[ 0 ];
        Object arg2 = args[ 1 ];
        Object arg3 = args[ 2 ];

        if ( arg1 instanceof Function< ? > && arg2 instanceof Function< ? > && arg3 instanceof Function< ? >) {
            Function farg1 = (Function) arg1;
            Function farg2 = (Function) arg2;
            Function farg3 = (Function) arg3;

            if ( farg1.getType().equals( AlgebraicTerm.class )
                    && farg2.getType().equals( SymbolicModifierApplication.class ) && farg3.getType().equals( Integer.class ) ) {

                // An asterisk anywhere in the second argument's toString causes rejection.
                if ( farg2.toString().contains( "*" ) ) {
                    throw new IllegalArgumentException( new StringBuilder( "Unable to instantiate a new " ).append( name )
                            .append( " function with given arguments " ).toString() );

                }
                // The second argument must also be an Identity, not a computed function.
                if( !(farg2 instanceof Identity<?>) ) {
                    throw new IllegalArgumentException( new StringBuilder( "Unable to instantiate a new " ).append( name )
                            .append( " function with given arguments " ).toString() );
                }
                
                return new AlgebraicTermAppendAt(farg1,farg2,farg3);
            }
            else {
                throw new IllegalArgumentException( new StringBuilder( "Unable to instantiate a new " ).append( name )
                        .append( " function with given arguments " ).toString() );
            }

        }
        else {
            throw new IllegalArgumentException( new StringBuilder( "Unable to instantiate a new " ).append( name )
                    .append( " function with given arguments " ).toString() );
        }
    }

    @Override
    public List< Class< ? >> getArguments() {
        // Returns a copy of the static list.
        return new ArrayList< Class< ? > >( args );
    }

    @Override
    public Class< AlgebraicTerm > getType() {
        return AlgebraicTerm.class;
    }

    @Override
    public int arity() {
        return 3;
    }
    
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean isCommutative() {
        return false;
    }

    @Override
    public List<Boolean> getConstantMask() {
        // Read-only view of the static mask, shared by all instances.
        return Collections.unmodifiableList( constantMask );
    }

}
