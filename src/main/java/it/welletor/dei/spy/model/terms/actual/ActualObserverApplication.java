/*
 * Binds an observer method to concrete argument values and can invoke that method on a target
 * object. The constructor runs each argument term once and casts the result to the method's
 * resolved formal parameter class. It keeps both the terms and the resulting objects in parallel
 * lists that nothing changes afterwards, and invoke, toString, equals and size all read the object
 * list. applyToTerm appends this application to an algebraic term, and SymbolicObserverApplication
 * can rebuild one of these from its stored terms.
 */
package it.welletor.dei.spy.model.terms.actual;

import it.welletor.dei.spy.generics.GenericsUtil;
import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.ObserverApplication;
import it.welletor.dei.spy.model.terms.ParameterizedApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.util.PrettyPrinter;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ActualObserverApplication represents the actual application of a method to
 * the actual variable/constants. Actual means they have a name, they are not in
 * any variable, thus they exist as objects. This should be an application of a
 * pure method which returns a value which is not void and is deterministic. The
 * list of parameters is a MUST. Otherwise, no further terms can be composed.
 */

public class ActualObserverApplication extends ObserverApplication implements
		ParameterizedApplication<Constant<?>>, Serializable {

	/**
	 * Auto-generated SUID
	 */
	private static final long serialVersionUID = -2746820022642888744L;

	/**
	 * The method information
	 */
	private final MethodAccessor method;

	/**
	 * The parent software artifact.
	 */
	private final SoftwareArtifact accessor;

	/**
	 * Actual parameters given to this method, as objects.
	 */
	private List<Object> actualObjectParams = null;

	/**
	 * Actual parameters given to this method, as terms.
	 */
	private List<Term> actualTermParams = null;

	/**
	 * The formal parameters of the underlying method. TODO: manage properly
	 * boxing/unboxing.
	 */
	private List<Class<?>> formalParams = null;

	/**
	 * Cached text of toString. The empty string means it has not been built yet; a built value
	 * always contains "(", so it never reads as empty again.
	 */
	private String rep = "";

	/**
	 * 
	 * @param member
	 * @param params
	 */
	public ActualObserverApplication(MethodAccessor member, List<Term> params) {
		super(member);
		// getMember returns the member passed to super, so the cast recovers the MethodAccessor
		// given here. The field must be set before constrain runs, because constrain reads it.
		method = (MethodAccessor) this.getMember();
		accessor = method.getSoftwareAccessor();
		constrain(params);
	}

	/**
	 * Returns a copy, so callers cannot alter the argument terms held here; getObjectParams does
	 * the same for the evaluated values.
	 */
	public List<Term> getTermParams() {
		return new ArrayList<Term>(actualTermParams);
	}

	public List<Object> getObjectParams() {
		return new ArrayList<Object>(actualObjectParams);
	}

	/**
	 * Evaluates the terms in order and fills the lists so that position i of the object list is
	 * the value for formal parameter i. params needs at least as many entries as the method has
	 * parameters, or get throws IndexOutOfBoundsException. Extra entries are kept in the term list
	 * but never evaluated.
	 */
	private void constrain(List<Term> params) {

		actualObjectParams = new ArrayList<Object>();
		actualTermParams = new ArrayList<Term>(params);
		formalParams = new ArrayList<Class<?>>();

		Type[] genericParameterTypes = method.getGenericParameterTypes();

		for (int i = 0; i < genericParameterTypes.length; ++i) {

			Type type = genericParameterTypes[i];
			// Generic types such as type variables are resolved against the owning software
			// artifact to get a concrete class to cast to.
			Class<?> formalClass = GenericsUtil
					.resolveGenericType(method.getSoftwareAccessor(), type);

			Term termParam = params.get(i);
			Object param = null;

			try {
				param = termParam.execute();
			} catch (Throwable e) {
				// Executing a parameter term is not expected to fail.
				throw new IllegalStateException(e);
			}

			// Primitive formal classes skip the cast, because execute yields a boxed value and
			// Class.cast on a primitive class would reject it. Any other mismatch throws
			// ClassCastException out of the constructor, so no half-built instance is returned.
			try {

				// TODO: think on unboxing actual parameters in this case.
				Object casted = (formalClass.isPrimitive()) ? param
						: formalClass.cast(param);

				actualObjectParams.add(casted);
				formalParams.add(formalClass);

			} catch (ClassCastException e) {
				throw e;
			}

		}

	}

	@Override
	public AlgebraicTerm applyToTerm(AlgebraicTerm term) {

		return term.append(this);
	}

	/**
	 * Hashes the printed text of the whole parameter list, matching how equals compares it. The
	 * method is not part of the hash; equals still tells different methods apart.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result
				+ ((actualObjectParams == null) ? 0 : actualObjectParams
						.toString().hashCode());
		return result;
	}

	/**
	 * Two applications are equal when their methods are equal and their parameter lists print the
	 * same text, so values are compared through toString rather than their own equals.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		final ActualObserverApplication other = (ActualObserverApplication) obj;
		if (actualObjectParams == null) {
			if (other.actualObjectParams != null)
				return false;
		} else if (!actualObjectParams.toString().equals(
				other.actualObjectParams.toString()))
			return false;

		if (method == null) {
			if (other.method != null)
				return false;
		} else if (!method.equals(other.method))
			return false;
		return true;
	}

	/**
	 * Calls the method on object with the stored values, in formal parameter order, as the
	 * argument array; the declared exceptions pass through unchanged.
	 */
	@Override
	public Object invoke(Object object) throws InvocationTargetException,
			SoftwareArtifactException {

		return method.invoke(object, actualObjectParams.toArray());
	}

	@Override
	public String toString() {
		// For a method with short name m and two parameters the result is m(p0, p1).retval, each p
		// printed by PrettyPrinter; with no parameters it is m().retval.
		if (!rep.equals(""))
			return rep;

		rep += method.getShortName() + "(";
		if (actualObjectParams.size() != 0) {
			for (int i = 0; i < actualObjectParams.size() - 1; i++) {
				rep += PrettyPrinter.toString(actualObjectParams.get(i)) + ", ";
			}
			rep += PrettyPrinter.toString(actualObjectParams
					.get(actualObjectParams.size() - 1)) + ").retval";
		} else
			rep += ").retval";

		return rep;
	}

	public List<Object> retrieveParameters() {
		return new ArrayList<Object>(actualObjectParams);
	}

	public List<Term> retrieveTermParameters() {
		return new ArrayList<Term>(actualTermParams);
	}

	/**
	 * Counts the application itself plus one per argument, so a call with two parameters has size
	 * 3.
	 */
	@Override
	public int size() {
		return 1 + actualObjectParams.size();
	}

	@Override
	public Constant<Object> param(int pos) {
		return null;
	}

	/**
	 * This boxed-Integer overload reads the evaluated value at pos. It is chosen only when the
	 * argument's static type is Integer, not for a plain int.
	 */
	public Object param(Integer pos) {
		return actualObjectParams.get(pos);
	}

	@Override
	public Class<?> getReturnType() {
		return method.getReturnType();
	}

	/**
	 * A read-only view rather than a copy, so it reflects the list held here without allowing
	 * changes through it.
	 */
	public List<Object> getActualParameters() {
		return Collections.unmodifiableList(actualObjectParams);
	}

	@Override
	public List<Constant<?>> getArguments() {
		List<Constant<?>> retval = new ArrayList<Constant<?>>();
		for (int i = 0; i < actualObjectParams.size(); i++) {
			Constant<?> constant = param(i);
			retval.add(constant);
		}
		return Collections.unmodifiableList(retval);
	}

}
