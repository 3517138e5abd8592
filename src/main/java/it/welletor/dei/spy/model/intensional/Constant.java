package it.welletor.dei.spy.model.intensional;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;

import java.io.Serializable;
import java.util.Iterator;

/** A representation of a constant variable.
 * @param <T> the variable type */
public class Constant<T> extends Variable<T> implements Serializable {
	/** Constant serialVersionUID. */
	private static final long serialVersionUID = -3173447902969303510L;
	/** The intensional-specific constant value. */
	private T constant = null;

	/** Guards the constructor to construct Variables only from within the package. Creates a new intensional variable.
	 * @param director the director that created this Variable
	 * @param name the variable name
	 * @param type the variable type
	 * @param value the constant value */
	@SuppressWarnings("unchecked")
	Constant(VariableDirector director, String name, Class<T> type, T value) {
		super(director, name, type);
		// Exceptional values go through putExceptional so the base variable records them as
		// exceptions rather than as ordinary values.
		if (value instanceof ExceptionalValue)
			super.putExceptional((ExceptionalValue<? extends Throwable>)(ExceptionalValue<?>)value);
		else
			super.put(value);
		// Kept apart from the base variable's contents so toString, equals and the iterators read
		// the value without going through Variable.
		this.constant = value;
	}
	/** Put an actual value on this variable. Unsupported on constant variables.
	 * @param obj the object to put in the variable
	 * @throws UnsupportedOperationException always */
	public void put(T obj) {
		// Every later put is rejected, so the value stored in the constructor never changes.
		throw new UnsupportedOperationException("Cannot put a value on a Constant");
	}
	public String toString() {
		return String.valueOf(this.constant);
	}
	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.intensional.Variable#mixedIterator() */
	@SuppressWarnings("unchecked")
	public Iterator<Object> mixedIterator() {
		// The double cast through a wildcard is needed because Iterator<T> cannot be cast straight
		// to Iterator<Object>.
		return (Iterator<Object>)(Iterator<?>)new ConstantIterator();
	}
	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.intensional.Variable#equals(java.lang.Object) */
	@SuppressWarnings("unchecked")
	public boolean equals(Object o) {
		// Two constants are equal exactly when their values are equal, or both are null, whatever
		// their names or types.
		if (o instanceof Constant) {
			Constant<?> co = (Constant<?>)o;
			// same reference
			if (co.constant == this.constant) return true;
			// one null one not
			if ((co.constant == null && this.constant != null) || (co.constant != null && this.constant == null)) return false;
			// equality of values
			return (this.constant.equals(co.constant));
		} else if (o instanceof Variable) {
			// A plain variable equals this constant only when isCompatibleWith accepts it and both
			// expose the same domain set.
			Variable<T> v = (Variable<T>)o;
			if (this.isCompatibleWith(v)) {
				return this.domainSet().equals(v.domainSet());
			} else return false;
		} else return false;
	}
	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.intensional.Variable#isCompatibleWith(it.welletor.dei.spy.model.intensional.Variable) */
	@SuppressWarnings("unchecked")
	public boolean isCompatibleWith (Variable<T> v) {
		// Only another constant of the same type holding an equal value, or null on both sides, is
		// compatible.
		if (v instanceof Constant && this.getType().equals(v.getType()) && ((this.constant == null) ? 
			(((Constant<T>)v).constant == null) : (this.constant.equals(((Constant<T>)v).constant)))) return true;
		else return false;
	}
	/**
	 * An infinite iterator: hasNext is always true and next always returns the constant, so
	 * callers must stop on their own.
	 */
	class ConstantIterator implements Iterator<T> {
		/** @see java.util.Iterator#hasNext() */
		public boolean hasNext() { return true; }
		/** @see java.util.Iterator#next() */
		public T next() { return Constant.this.constant; }
		/** @throws UnsupportedOperationException on every call */
		public void remove() { throw new UnsupportedOperationException("Cannot remove values from constant variables"); }
	}
	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.intensional.Variable#iterator() */
	public Iterator<T> iterator() {
		return new ConstantIterator();
	}
	/** Get the value of this constant
	 * @return the constant's value */
	public T value() {
		return this.constant;
	}
}
