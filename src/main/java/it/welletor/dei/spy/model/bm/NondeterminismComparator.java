/*
 * Orders map entries by the size of their value sets, largest first.
 */
package it.welletor.dei.spy.model.bm;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedSet;

/**
 * A comparator for map entries ordering them according to the size of their
 * value sets (in decreasing order).
 * 
 */
final class NondeterminismComparator<M, T> implements Comparator<Map.Entry<M, SortedSet<T>>> {

	/** {@inheritDoc} */
	@Override
	public int compare(
      final Map.Entry<M, SortedSet<T>> o1,
      final Map.Entry<M, SortedSet<T>> o2) {
		Integer o1Size = o1.getValue().size();
		Integer o2Size = o2.getValue().size();

		// Negating reverses the order: sizes 3 and 1 give -(1) = -1, so the size-3 entry comes
		// first.
		return -o1Size.compareTo(o2Size);
	}
}
