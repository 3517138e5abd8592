package it.welletor.dei.spy.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders any values by their toString text, null first. It is kept inside saved models, and all
 * its instances are equal, so relations that compare their comparators agree.
 */
public class LexicalComparator<T> implements Comparator<T>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final LexicalComparator<Object> OBJECT_LEXICAL_COMPARATOR = new LexicalComparator<Object>();

	public int compare(T x, T y) {
		if (x == null || y == null)
			return x == y ? 0 : (x == null ? -1 : 1);
		return x.toString().compareTo(y.toString());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LexicalComparator;
	}

	@Override
	public int hashCode() {
		return LexicalComparator.class.hashCode();
	}
}
