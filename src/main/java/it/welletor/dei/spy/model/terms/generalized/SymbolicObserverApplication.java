/*
 * Generalizes an observer call by turning each concrete argument into a Variable that collects the
 * values seen at that position. The original argument terms are kept so toActualObserver can
 * rebuild the first concrete call, while mergeWithActual folds the arguments of later calls into
 * the same variables. Equality and hashing look only at the method, so applications of one method
 * compare equal whatever their arguments. The symbolic form cannot be invoked or appended to a
 * term.
 */
package it.welletor.dei.spy.model.terms.generalized;

import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.ObserverApplication;
import it.welletor.dei.spy.model.terms.SymbolicApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class SymbolicObserverApplication extends ObserverApplication implements
		SymbolicApplication<Object>{


	/**
	 * Auto-generated SUID
	 */
	private static final long serialVersionUID = 8416298497224835535L;

	/**
	 * Argument terms of the source actual application, kept unchanged for toActualObserver.
	 */
	List<Term> terms = null;
	List<Variable<? super Object>> arguments = null;

	public SymbolicObserverApplication(VariableDirector director,
			ActualObserverApplication app) {

		super(app.getMember());

		this.terms = app.retrieveTermParameters();
		this.arguments = new ArrayList<Variable<? super Object>>(terms.size());

		List<Object> objects = app.retrieveParameters();

		for (int i = 0; i < terms.size(); ++i) {

			Object o = objects.get(i);

			// Each variable is named from the member text plus the argument index, such as ",0"
			// for the first argument. contains is checked first so that a value the variable
			// already holds is not put twice.
			Variable newVariable = director.construct(terms.get(i)
					.getReturnType(), "i", app.getMember().toString() + "," + i);

			// Add the constant only if the variable does not already hold it.

			if (!newVariable.contains(o))
				newVariable.put(o);

			arguments.add(newVariable);
		}

	}

	public List<Variable<? super Object>> getVariables() {
		return new ArrayList<Variable<? super Object>>(arguments);
	}

	@Override
	public List<Variable<? super Object>> getArguments() {
		return getVariables();
	}


	@Override
	public Variable<? super Object> param(int pos) {
		return arguments.get(pos);
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == this) {
			return true;
		}

		if (obj instanceof SymbolicObserverApplication) {
			SymbolicObserverApplication sobj = (SymbolicObserverApplication) obj;

			// Only the members are compared.

			return getMember().equals(sobj.getMember());

		}

		return false;
	}

	@Override
	public int hashCode() {
		return getMember().hashCode();
	}

	/**
	 * Counts as one whatever the number of arguments, unlike the actual observer, whose size adds
	 * one per parameter.
	 */
	@Override
	public int size() {
		return 1;
	}

	@Override
	public AlgebraicTerm applyToTerm(AlgebraicTerm term) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object invoke(Object object) throws InvocationTargetException {
		throw new UnsupportedOperationException(
				"Generalized Applications are not executable");
	}

	public ActualObserverApplication toActualObserver() {

		// Uses the terms captured at construction, so values merged in later do not affect the
		// rebuilt call.
		return new ActualObserverApplication(getMember(), terms);
	}

	@Override
	public String toString() {

		String s = getMember().getShortName() + "(";

		boolean first = true;

		for (Variable<?> v : arguments) {
			if (first) {
				s += v;
				first = false;
			} else {
				s += ", " + v;
			}
		}

		s += ").retval";

		return s;
	}

	/**
	 * Adds each parameter value of app to the variable at the same position unless that variable
	 * already holds it. app must have no more parameters than this has arguments, or get throws
	 * IndexOutOfBoundsException.
	 */
	public void mergeWithActual(ActualObserverApplication app) {

		int i = 0;

		for (Object o : app.getObjectParams()) {

			if (!arguments.get(i).contains(o)) {
				arguments.get(i).put(o);
			}
			i++;

		}
	}

	@Override
	public Class<?> getReturnType() {
		return getMember().getReturnType();
	}

}
