/*
 * Describes the two-argument append function over an algebraic term and a symbolic modifier
 * application, and turns candidate argument functions into an AlgebraicTermAppend. create accepts
 * only Function arguments whose declared types exactly match the static argument list, and refuses
 * a second argument whose text contains an asterisk. Every refusal is an IllegalArgumentException.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicTermAppend;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FAlgebraicTermAppend implements IFunctionDescription< AlgebraicTerm > {
    private static final List< Class< ? > > args = new ArrayList< Class< ? > >();
    private static final String name = "AlgebraicTermAppend";
    /**
     * Both positions are flagged false, so neither argument is required to be a constant.
     */
    private static final List< Boolean > constantMask;

    static {
        //argument of the function
        args.add(AlgebraicTerm.class);
        args.add(SymbolicModifierApplication.class);
        
        //initialize the constant mask
        constantMask = new ArrayList< Boolean >();
        constantMask.add(false);
        constantMask.add(false);
    }
    
    
    @Override
    public String getName() {
        return FAlgebraicTermAppend.name;
    }

    @Override
    public Function< AlgebraicTerm > create( Object... args ) {
        // Enforced only with assertions enabled; without them a shorter array fails with
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        assert ( args.length == 2 );
        Object arg1 = args[ 0 ];
        Object arg2 = args[ 1 ];

        if ( arg1 instanceof Function< ? > && arg2 instanceof Function< ? > ) {
            Function farg1 = (Function) arg1;
            Function farg2 = (Function) arg2;

            if ( farg1.getType().equals( AlgebraicTerm.class )
                    && farg2.getType().equals( SymbolicModifierApplication.class ) ) {
                
                // The check uses the function's toString, so any rendering that contains "*" is
                // refused, whatever its structure.
                if ( farg2.toString().contains( "*" ) ) {
                    throw new IllegalArgumentException( new StringBuilder( "Unable to instantiate a new " ).append( name )
                            .append( " function with given arguments " ).toString() );
                }
                return new AlgebraicTermAppend( farg1, farg2 );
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
        // A copy is returned, so the static list cannot be changed through it.
        return new ArrayList< Class< ? > >( args );
    }

    @Override
    public Class< AlgebraicTerm > getType() {
        return AlgebraicTerm.class;
    }

    @Override
    public int arity() {
        // Matches the two entries of args and constantMask.
        return 2;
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
