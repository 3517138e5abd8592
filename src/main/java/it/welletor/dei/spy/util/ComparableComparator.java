/*
 * Compares any Comparable type by its natural order, or by the reverse order when built with
 * positive set to false. Shared instances cover ascending and descending Integer and ascending
 * Boolean.
 */
package it.welletor.dei.spy.util;

import java.io.Serializable;
import java.util.Comparator;

public class ComparableComparator<T extends Comparable<? super T>> implements Comparator<T>, Serializable {

	private static final long	serialVersionUID	= -7549548490640800192L;
	
	public static ComparableComparator<Integer> INTEGER_COMPARATOR = new ComparableComparator<Integer>();
	public static ComparableComparator<Integer> INVERSE_INTEGER_COMPARATOR = new ComparableComparator<Integer>(false);
	public static ComparableComparator<Boolean> BOOLEAN_COMPARATOR = new ComparableComparator<Boolean>();

	private boolean positive;

	public ComparableComparator() {
		this.positive = true;
	}

	public ComparableComparator(boolean positive) {
		this.positive = positive;
	}
	
	public int compare(T x, T y) {
		// Negating flips the result, so INVERSE_INTEGER_COMPARATOR.compare(1, 2) gives 1 and
		// larger values sort first.
		return positive ? x.compareTo(y) : -x.compareTo(y);
	}
	
	@Override
	public String toString() {
		if (positive)
			return "@>(.,.)";
		return "@<(.,.)";
	}
}
