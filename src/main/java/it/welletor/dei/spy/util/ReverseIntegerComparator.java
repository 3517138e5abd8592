/*
 * Sorts Integers in descending order, shared through the single instance returned by v().
 */
package it.welletor.dei.spy.util;

import java.util.Comparator;

public class ReverseIntegerComparator implements Comparator<Integer> {

	private static final ReverseIntegerComparator v = new ReverseIntegerComparator();

	public static ReverseIntegerComparator v() { return v; }
	
	@Override
	public int compare(Integer o1, Integer o2) {
		// Integer.compareTo returns only -1, 0 or 1, so negating it cannot overflow.
		return - o1.compareTo(o2); // reversing the order
	}

}
