package test.it.welletor.dei.spy.util;

import java.util.LinkedHashMap;
import java.util.List;

class Mann {

	int x = 3;

	float z = 4.0f;

	double c = 2.0d;

	int[] numbers = { 1, 2, 3 };

	LinkedHashMap<Integer, Integer> identityMap = new LinkedHashMap<Integer, Integer>();

	List<Integer> p = null;

	static int j = 3;

	/**
	 * Fills identityMap with each element mapped to itself, in list order; a repeated value keeps a
	 * single entry. A null list throws NullPointerException.
	 */
	Mann(List<Integer> i) {
		for (Integer j : i) {
			identityMap.put(j, j);
		}
		// Keeps a reference to the caller's list rather than a copy.
		p = i;
	}
}
