/*
 * Renders an array by its elements, using the Arrays.toString overload for the exact primitive
 * array class, and renders any other value through String.valueOf.
 */
package it.welletor.dei.spy.util;

import java.util.Arrays;

public abstract class PrettyPrinter {
	public static String toString(Object o) {
		// null prints as "null". Reference arrays, including nested ones, fall through to the
		// Object[] case, where inner arrays print with their own toString.
		if (o != null && o.getClass().isArray()) {
			if (o.getClass().equals(int[].class))
				return Arrays.toString((int[]) o);
			else if (o.getClass().equals(long[].class))
				return Arrays.toString((long[]) o);
			else if (o.getClass().equals(char[].class))
				return Arrays.toString((char[]) o);
			else if (o.getClass().equals(double[].class))
				return Arrays.toString((double[]) o);
			else if (o.getClass().equals(boolean[].class))
				return Arrays.toString((boolean[]) o);
			else if (o.getClass().equals(float[].class))
				return Arrays.toString((float[]) o);
			else if (o.getClass().equals(byte[].class))
				return Arrays.toString((byte[]) o);
			else if (o.getClass().equals(short[].class))
				return Arrays.toString((short[]) o);
			else
				return Arrays.toString((Object[]) o);
		} else
			return String.valueOf(o);
	}
}
