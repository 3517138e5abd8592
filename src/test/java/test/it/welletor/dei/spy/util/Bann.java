/*
 * Subclass of Mann with no fields of its own; it passes its list upward.
 */
package test.it.welletor.dei.spy.util;

import java.util.List;

class Bann extends Mann {

	Bann(List<Integer> i) {
		super(i);
	}
}
