/*
 * Builds NamedInstancePool objects and applies each relation from functorIterator to a sample
 * value, collecting the names of those that return TRUE. The pools differ by element type,
 * predicates and the final flag.
 */
package it.welletor.dei.spy.config;

import static org.junit.Assert.assertEquals;

import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class NamedInstancePoolTest {

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void primitivePoolGetsDefaultFunctorsThatJudgeItsValues() {
		// With no predicates, the int pool still yields relations, and exactly one of them holds
		// for 3.
		NamedInstancePool pool = new NamedInstancePool("sizes", int.class, new String[] { "1", "3" }, new String[0], false);
		List<String> holding = new ArrayList<String>();
		for (Iterator<UnaryRelation<? extends Object>> it = pool.functorIterator(); it.hasNext();) {
			UnaryRelation relation = it.next();
			if (Boolean.TRUE.equals(relation.fn(Integer.valueOf(3))))
				holding.add(relation.toString());
		}
		assertEquals(holding.toString(), 1, holding.size());
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void predicatesBecomeThePoolsRelations() {
		// Each predicate becomes a relation named by its text, so -4 satisfies only x < 0.
		NamedInstancePool pool = new NamedInstancePool("sign", Integer.class, new String[] { "0" }, new String[] { "x < 0", "x > 0" }, false);
		List<String> holding = new ArrayList<String>();
		for (Iterator<UnaryRelation<? extends Object>> it = pool.functorIterator(); it.hasNext();) {
			UnaryRelation relation = it.next();
			if (Boolean.TRUE.equals(relation.fn(Integer.valueOf(-4))))
				holding.add(relation.toString());
		}
		assertEquals("[x < 0]", holding.toString());
	}

	@Test(timeout = 10000, expected = IllegalArgumentException.class)
	public void randomStringPoolOfMoreValuesThanLettersIsRefused() {
		// Twenty-seven values with the final flag set must be refused within the timeout.
		new NamedInstancePool("names", String.class, new String[27], new String[0], true);
	}
}
