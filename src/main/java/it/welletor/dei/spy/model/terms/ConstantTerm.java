/*
 * Wraps one value that is already computed as a Term, so it can stand where a term is expected,
 * for example as an argument whose execute result feeds an application's arguments. execute and
 * toString read only the stored value, and getReturnType asks the software artifact. length and
 * countOp report a fixed single element. Every method that would inspect or edit a sequence of
 * operations throws UnsupportedOperationException.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A term consisting of only one constant term. It can only be evaluated.
 * 
 */
public class ConstantTerm implements Term, Serializable {
	private static final long serialVersionUID = 1L;

	private SoftwareArtifact swAccessor = null;
	/**
	 * The false default is always replaced by the constructor, which may store null; toString then
	 * gives "null".
	 */
	private Object value = false;

	public ConstantTerm(SoftwareArtifact swAccessor, Object value) {
		this.value = value;
		this.swAccessor = swAccessor;
	}

	public AlgebraicTerm append(ActualModifierApplication op) {
		throw new UnsupportedOperationException();
	}

	public AlgebraicTerm append(ActualObserverApplication obs) {
		throw new UnsupportedOperationException();
	}

	public AlgebraicTerm appendAt(ActualModifierApplication arg, Integer p) {
		throw new UnsupportedOperationException();
	}
	
	public AlgebraicTerm appendOrdered(ActualModifierApplication arg,
			MemberAccessor canop, Integer parampos, Comparator<?> c) {
		throw new UnsupportedOperationException();	
	}

	public Constant<?> attr(int pos, int attrpos) {
		throw new UnsupportedOperationException();
	}

	public Boolean contains(ActualModifierApplication arg) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns 1 whatever accessor is passed, even one absent from this term, matching the single
	 * element that length reports.
	 */
	public int countOp(MemberAccessor arg) {
		return 1;
	}

	/**
	 * Executes this term. Generics-agnostic.
	 * 
	 */
	public Object execute() throws SoftwareArtifactException,
			InvocationTargetException {
		// No invocation happens, so the declared exceptions are never thrown here, and repeated
		// calls return the same object.
		return value;
	}

	public ActualModifierApplication getConstructor() {
		throw new UnsupportedOperationException();
	}

	public MemberAccessor getMemberAt(int pos) {
		throw new UnsupportedOperationException();
	}

	public Class<?> getReturnType() {
		// The class comes from the artifact given at construction, not from the runtime class of
		// value; a null artifact makes this throw NullPointerException.
		return swAccessor.getRepresentativeClass();
	}

	public Iterator<OperationApplication> iterator() {
		throw new UnsupportedOperationException();
	}

	public Integer length() {
		return 1;
	}

	public Iterator<ActualModifierApplication> modifierIterator() {
		throw new UnsupportedOperationException();
	}

	public AlgebraicTerm remove(ActualModifierApplication op) {
		throw new UnsupportedOperationException();
	}

	public AlgebraicTerm removeAll(ActualModifierApplication op) {
		throw new UnsupportedOperationException();
	}

	public AlgebraicTerm removeAt(Integer p) {
		throw new UnsupportedOperationException();
	}

	public AlgebraicTerm removeFirstOccurrenceOf(ActualModifierApplication op) {
		throw new UnsupportedOperationException();
	}

	public AlgebraicTerm removeLastOccurrenceOf(ActualModifierApplication op) {
		throw new UnsupportedOperationException();
	}

	public String toString() {
		return String.valueOf(value);
	}
	
	public Term appendOrdered(ActualModifierApplication arg, Integer parampos,
			Comparator<?> c) {
		throw new UnsupportedOperationException();
	}

}
