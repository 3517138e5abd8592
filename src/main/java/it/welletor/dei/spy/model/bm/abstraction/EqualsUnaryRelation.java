/*
 * Relation that holds for a value only when it is an instance of a given class and equal to a
 * fixed value. It is built from jga functors and prints as " = " followed by the value.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jga.fn.BinaryFunctor;
import net.sf.jga.fn.UnaryFunctor;
import net.sf.jga.fn.comparison.EqualTo;
import net.sf.jga.fn.logical.All;
import net.sf.jga.fn.property.InstanceOf;

public class EqualsUnaryRelation<T> extends EquivalenceUnaryRelation<T>  implements Serializable{

	private static final long serialVersionUID = -7549548490640800192L;

	private String rep = ""; //$NON-NLS-1$

	/**
	 * value must be non-null, since its toString() supplies the text, e.g. value 3 gives " = 3".
	 * The combined functor is handed to the parent through setFunctor.
	 */
	public EqualsUnaryRelation(T value, Class<T> type) {
		super(Collections.singletonList(value));

		final BinaryFunctor<T, T, Boolean> integerBP = new EqualTo<T>();
		UnaryFunctor<T, Boolean> functor = null;

		UnaryFunctor<T, Boolean> instanceOf = new InstanceOf(type);
		List<UnaryFunctor<T, Boolean>> firstFunctor = new ArrayList<UnaryFunctor<T, Boolean>>();
		firstFunctor.add(instanceOf);

		// the value must be an instance of the type and equal to the given value
		firstFunctor.add(integerBP.bind2nd(value));
		functor = new All<T>(firstFunctor);

		super.setFunctor(functor);
		rep = " = "+value.toString(); //$NON-NLS-1$
	}


	@Override
	public String toString() {
		return rep;
	}

}
