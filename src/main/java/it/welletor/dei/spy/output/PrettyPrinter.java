/*
 * Turns jga predicate functors into short readable text by testing the functor's type. A
 * comparison bound with Bind2nd becomes a relation symbol plus the bound constant; Greater bound
 * to 5 gives " > 5". InstanceOf gives " is Name", or " throws Name" when the class is a Throwable.
 * All joins its branches recursively with " && ". Anything else falls back to toString.
 */
package it.welletor.dei.spy.output;

import java.util.Iterator;

import net.sf.jga.fn.BinaryFunctor;
import net.sf.jga.fn.UnaryFunctor;
import net.sf.jga.fn.adaptor.Bind2nd;
import net.sf.jga.fn.comparison.EqualEqual;
import net.sf.jga.fn.comparison.EqualTo;
import net.sf.jga.fn.comparison.Greater;
import net.sf.jga.fn.comparison.Less;
import net.sf.jga.fn.logical.All;
import net.sf.jga.fn.logical.UnaryNegate;
import net.sf.jga.fn.property.InstanceOf;

/**
 * This class provides a pretty printing method for predicates
 * implementing {@link UnaryFunctor} interface.
 *
 */
public abstract class PrettyPrinter {

	
	
	/**
	 * Returns a readable representation of a predicate.
	 * 
	 * @param functor a non null predicate
	 * @return the readable representation of <code>functor</code>
	 */
	public static String prettyPrint(UnaryFunctor<?, ?> functor) {
		if (functor == null) {
			throw new NullPointerException(
					"functor argument of prettyPrint cannot be null");
		}
		
		// Both parts start empty, so branches that set only one of them still concatenate
		// correctly.
		String relationSymbol = "";
		String param = "";
		
		if (functor instanceof Bind2nd) {
			Bind2nd<?, ?, ?> boundFunctor = (Bind2nd<?, ?, ?>) functor;
			
			BinaryFunctor<?,?,?> binaryFunctor = boundFunctor.getFunctor();
			if (binaryFunctor instanceof EqualTo) {
				relationSymbol = " = ";
				Object constant = boundFunctor.getConstant(); 
				// A null constant prints as "null" here, and as " null " with spaces in the
				// EqualEqual case.
				param = constant == null ? "null" : constant.toString();
			} else if ( binaryFunctor instanceof Greater )  {
				relationSymbol = " > ";
				param = boundFunctor.getConstant().toString();
			} else if ( binaryFunctor instanceof Less ) {
				relationSymbol = " < ";
				param = boundFunctor.getConstant().toString();
			} else if ( binaryFunctor instanceof EqualEqual ) {
				relationSymbol = " == ";
				Object constant = boundFunctor.getConstant(); 
				param = constant == null ? " null " : constant.toString();
			} else {
				// For an unrecognized bound comparison, the whole functor's toString is used with
				// no symbol.
				param = functor.toString();
			}

		} else if ( functor instanceof InstanceOf ) {
			InstanceOf<?> instanceOfFunctor  = (InstanceOf<?>) functor;
			Class<?> clazz = instanceOfFunctor.getTestClass();
			// True for Throwable itself and any subclass, so a test class IOException prints "
			// throws IOException".
			if ( Throwable.class.isAssignableFrom(clazz) ) { 
				relationSymbol = " throws ";
			} else {
				relationSymbol = " is ";
			}
			param = ((InstanceOf<?>) functor).getTestClass().getSimpleName();
		} else if ( functor instanceof UnaryNegate ) {
			// Only this fixed phrase is printed; the negated predicate itself is not shown.
			relationSymbol = " not in instance pool ";
		} else if ( functor instanceof All ) {
			@SuppressWarnings("rawtypes")
			All<?> allFunctor = (All) functor;
			// Expects at least one branch. The first is printed bare and every later one after "
			// && ", so branches Greater 0 and Less 10 give " > 0 &&  < 10".
			Iterator<?> unaryFunctorIterator = allFunctor.branches();
			param += prettyPrint((UnaryFunctor<?, ?>) unaryFunctorIterator.next());
			while ( unaryFunctorIterator.hasNext() ) {
				param += " && " + prettyPrint((UnaryFunctor<?, ?>) unaryFunctorIterator.next());
			}
		} else {
			// just use the toString() method...
			param = functor.toString();
		}

		

		return relationSymbol + param;
	}
}
