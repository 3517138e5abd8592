/*
 * Describes a three-argument function over an algebraic term and two integers, and creates an
 * AlgebraicAttrAt from candidate argument functions after checking them. Static tables give the
 * argument types and a mask marking the third argument as a constant. create enforces that mask
 * and rejects first arguments built by the replace or remove functions. Each failed check ends in
 * IllegalArgumentException.
 */
package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.functions.impl.AlgebraicAttrAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveFirstOccurrence;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveLastOccurrence;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermReplaceAt;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FAlgebraicAttrAt implements IFunctionDescription< Object > {
    private static Log log = LogFactory.getLog( "Spy.InvariantDetection.FAlgebraicAttrAt" );
    private static final List< Class< ? > > args = new ArrayList< Class< ? > >();
    private static final String name = "AlgebraicTermAttrAt";
    /**
     * One flag per entry of args, in the same order; true means that position must be a constant.
     */
    private static final List< Boolean > constantMask;

    static {
        //argument types
        args.add( AlgebraicTerm.class );
        args.add( Integer.class );
        args.add( Integer.class );
        
        //initialize the constant mask
        constantMask = new ArrayList< Boolean >();
        constantMask.add( false );
        constantMask.add( false );
        constantMask.add( true );
    }

    @Override
    public List<Boolean> getConstantMask() {
        // Wraps the shared static list read-only, so callers cannot change it for other instances.
        return Collections.unmodifiableList( constantMask );
    }

    @Override
    public String getName() {
        return FAlgebraicAttrAt.name;
    }

    @Override
    public Function< Object > create( Object... args ) {
        // Checked only with assertions enabled; otherwise fewer than three arguments fail with
        // ArrayIndexOutOfBoundsException below, and extra arguments are ignored.
        assert ( args.length >= 3 );

        Object arg1 = args[ 0 ];
        Object arg2 = args[ 1 ];
        Object arg3 = args[ 2 ];
        // The message is built on every call, whatever the log level.
        log.debug( new StringBuilder( "FAlgebraicAttrAt: candidate with + " ).append( args[ 0 ] ).append( ", " )
                .append( args[ 1 ] ).append( ", " ).append( args[ 2 ] ).toString() );
        if ( arg1 instanceof Function< ? > && arg2 instanceof Function< ? > && arg3 instanceof Function< ? > ) {
            Function< ? > farg1 = (Function< ? >) arg1;
            Function< ? > farg2 = (Function< ? >) arg2;
            Function< ? > farg3 = (Function< ? >) arg3;

            // Types must match by Class.equals, so a function whose getType returns a subclass is
            // rejected.
            if ( farg1.getType().equals( AlgebraicTerm.class ) && farg2.getType().equals( Integer.class )
                    && farg3.getType().equals( Integer.class ) ) {

                // Enforces the constant mask: the third argument must be an Identity wrapping a
                // Constant.
                if ( farg3 instanceof Identity< ? > && ( (Identity< ? >) farg3 ).getVariable() instanceof Constant< ? > ) {

                    // A first argument produced by replacing or removing an element is refused
                    // before any AlgebraicAttrAt is built.
                    if( farg1 instanceof AlgebraicTermReplaceAt || farg1 instanceof AlgebraicTermRemoveAt || farg1 instanceof AlgebraicTermRemoveFirstOccurrence || farg1 instanceof AlgebraicTermRemoveLastOccurrence){
                        throw new IllegalArgumentException("Likely simplifiable function");
                    }
                    
                    return new AlgebraicAttrAt( farg1, farg2, farg3 );
                }
                else {
                    throw new IllegalArgumentException("attribute position should be a constant");
                }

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
        // Returns a fresh copy, so callers may modify it freely.
        return new ArrayList< Class< ? > >( FAlgebraicAttrAt.args );
    }

    @Override
    public Class< Object > getType() {
        // Reports Object as the result type, unlike the append descriptions, which report
        // AlgebraicTerm.
        return Object.class;
    }

    @Override
    public int arity() {
        return 3;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public boolean isCommutative() {
        return false;
    }
}
