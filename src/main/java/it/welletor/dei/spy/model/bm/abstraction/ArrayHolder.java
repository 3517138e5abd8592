/*
 * Wraps an array together with the class of its elements so that it can be printed and compared by
 * content. Object arrays are kept typed in array. A primitive array can't be cast to T[], so it is
 * kept only as oArray with a flag, and toString casts it back to the matching primitive array
 * type. equals compares the element classes and then relies on that text.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import java.io.Serializable;
import java.util.Arrays;

public class ArrayHolder<T> implements Serializable {

	private static final long serialVersionUID = 5907067697674421591L;

	/**
	 * Set for object element classes; stays null for primitive arrays.
	 */
	private T[] array;
	/**
	 * The array as given; set only by the Object constructor.
	 */
	private Object oArray;

	private boolean primitiveEnclosingClass = false;
	// The class of the base decomposed type of the array.
	private Class<T> enclosingClass;

	/**
	 * Accepts only an array whose component class is exactly enclosingClass: Integer[] with
	 * Integer.class passes, Integer[] with Number.class is rejected. holded must be non-null.
	 */
	public ArrayHolder(Object holded, Class<T> enclosingClass) {
		if (holded.getClass().isArray() && holded.getClass().getComponentType().equals(enclosingClass)) {

			if (!enclosingClass.isPrimitive()) {
				this.array = (T[]) holded;
			} else {
				this.primitiveEnclosingClass =true;
			}
			this.oArray=holded;
			this.enclosingClass = enclosingClass;
		} else {
			throw new IllegalArgumentException("Provided object is not an array or is not of the provided enclosing Class."); //$NON-NLS-1$
		}

	}
	/**
	 * Typed arrays only; oArray stays unset and the primitive flag stays false.
	 */
	public ArrayHolder(T[] holded, Class<T> enclosingClass) {
		this.array = holded;
		this.enclosingClass = enclosingClass;
	}

	@Override
	public String toString() {
		if (!primitiveEnclosingClass) {
			return Arrays.toString(array);
		} else {
			if (enclosingClass.equals(boolean.class)) {
				return Arrays.toString((boolean[]) this.oArray);
			} else if (enclosingClass.equals(int.class)) {
				return Arrays.toString((int[]) this.oArray);
			} else if (enclosingClass.equals(double.class)) {
				return Arrays.toString((double[]) this.oArray);
			} else if (enclosingClass.equals(float.class)) {
				return Arrays.toString((float[]) this.oArray);
			} else if (enclosingClass.equals(short.class)) {
				return Arrays.toString((short[]) this.oArray);
			} else if (enclosingClass.equals(byte.class)) {
				return Arrays.toString((byte[]) this.oArray);
			} else if (enclosingClass.equals(char.class)) {
				return Arrays.toString((char[]) this.oArray);
			} else if (enclosingClass.equals(long.class)) {
				return Arrays.toString((long[]) this.oArray);
			} else {
				return "[?]"; //$NON-NLS-1$
			}
		}
	}

	/**
	 * Equal when the element classes match and the printed contents match, e.g. two holders of
	 * int[] {1, 2} both print [1, 2].
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArrayHolder<?>)) {
			return false;
		}
		ArrayHolder<?> ah = (ArrayHolder<?>) o;
		if (!(ah.enclosingClass.equals(this.enclosingClass))) {
			return false;
		}
		return this.toString().equals(ah.toString());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { this.enclosingClass, this.toString() });
	}
}
