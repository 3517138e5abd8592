package it.welletor.dei.spy.model.relations;

import java.util.Comparator;

/**
 * Returns 0 when both values are null, -1 when exactly one is null, 1 otherwise
 * 
 * @param <T>
 */

class NullComparator<T> implements Comparator<T> {
	
	public NullComparator() {
		
	}

	@Override
	public int compare(T x, T y) {
		if (x == null && y == null)
			return 0;
		else if((x != null && y == null) || (x == null && y != null))
			return -1;
		else if(x != null && y != null)
			return 1;
		
		// Cannot be reached, since the three branches above cover every null combination.
		return 1;
	}
	
	/**
	 * Every NullComparator counts as equal because it keeps no state.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof NullComparator)) {
			return false;
		}
		return true;
	}
}
