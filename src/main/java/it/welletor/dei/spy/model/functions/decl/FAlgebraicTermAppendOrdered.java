/*
 * Describes the four-argument ordered append over an algebraic term, a symbolic modifier
 * application, an integer and a Comparator, and creates an AlgebraicTermAppendOrdered from
 * candidate arguments. create requires the first argument to be a Function and the other three to
 * be Identity instances. It then checks each declared type by exact class equality and refuses a
 * second argument whose text contains an asterisk. Every rejection throws
 * IllegalArgumentException.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermAppendOrdered;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FAlgebraicTermAppendOrdered implements IFunctionDescription< AlgebraicTerm > {
    private static final List< Class< ? > > args = new ArrayList< Class< ? > >();
    private static final String name = "AlgebraicTermAppendOrdered";
    /**
     * Only the integer position is flagged true, making it the one argument the mask marks as
     * constant.
     */
    private static final List< Boolean > constantMask;
    
    static {
        //add arguments
        args.add(AlgebraicTerm.class);
        args.add( SymbolicModifierApplication.class );
        args.add(Integer.class);
        args.add( Comparator.class );
        
        //initialize constant mask
        constantMask = new ArrayList<Boolean>();
        constantMask.add(false);
        constantMask.add(false);
        constantMask.add(true);
        constantMask.add(false);
    }
    
    
    @Override
    public String getName() {
        return FAlgebraicTermAppendOrdered.name;
    }


    @Override
    public Function< AlgebraicTerm > create( Object... args ) {
        // Verified only when assertions are enabled; otherwise a shorter array fails with
        // ArrayIndexOutOfBoundsException when arg4 is read.
        assert ( args.length == 4 );

        Object arg1 = args[ 0 ];
        Object arg2 = args[ 1 ];
        Object arg3 = args[ 2 ];
        Object arg4 = args[ 3 ];
        
        // Arguments two to four must be Identity instances, not just any Function, before their
        // types are examined.
        if ( arg1 instanceof Function< ? > && arg2 instanceof Identity< ? > && arg3 instanceof Identity< ? > && arg4 instanceof Identity< ? > ) {
            Function farg1 = (Function) arg1;
            Function farg2 = (Function) arg2;
            Function farg3 = (Function) arg3;
            Function farg4 = (Function) arg4;
            
            // Types are compared with equals, so a function that declares a Comparator
            // implementation class instead of Comparator itself is rejected.
            if ( farg1.getType().equals( AlgebraicTerm.class ) && farg2.getType().equals( SymbolicModifierApplication.class ) && farg3.getType().equals( Integer.class ) && farg4.getType().equals( Comparator.class ) ) {

                    // Rejection depends on the rendered text: any "*" in the second argument's
                    // toString fails it.
                    if ( farg2.toString().contains( "*" ) ) {
                        throw new IllegalArgumentException( new StringBuilder( "Unable to instantiate a new " ).append( name )
                                .append( " function with given arguments " ).toString() );

                    }
                    
                    if( !(farg2 instanceof Identity<?>) ) {
                        throw new IllegalArgumentException( new StringBuilder( "Unable to instantiate a new " ).append( name )
                                .append( " function with given arguments " ).toString() );
                    }
                    
                    return new AlgebraicTermAppendOrdered(farg1, farg2, farg3, farg4);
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
        // A copy, so callers cannot change the shared static list.
        return new ArrayList< Class< ? > >( args );
    }

    @Override
    public Class< AlgebraicTerm > getType() {
        return AlgebraicTerm.class;
    }

    @Override
    public int arity() {
        // Four, matching the entries of args and constantMask.
        return 4;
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
        // Read-only view of the shared static mask.
        return Collections.unmodifiableList( constantMask );
    }

}
