package it.welletor.dei.spy.testing.instancePoolGenerator.typeResolver.operatorResolver;

/**
 * Utility class containing a static method that resolves the type of
 * expressions using the plus operator.
 */
public class Plus {

	public static Class<?> resolve(Class<?> t1, Class<?> t2) {

		// If either operand is a String the result is always String, checked before the Integer
		// case, so "a" + 1 resolves to String.
		if ((!t1.equals(String.class))
				&& (!t2.equals(String.class))) {
			if (t1.equals(Integer.class) && t2.equals(Integer.class))
				return Integer.class;
		} else
			return String.class;

		// Only Integer + Integer is resolved among non-String operands; any other pair, such as
		// Integer + Double, reaches here and yields null.
		System.err.println("Plus resolution not implemented for operands " + t1 + " " + t2);
		return null;
	}

}
