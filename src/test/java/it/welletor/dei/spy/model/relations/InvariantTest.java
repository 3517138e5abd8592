/*
 * Builds two invariants over the same identity terms x and y, one with a less-than relation and
 * one with equality on integers. It checks that the two are compatible and that merging equality
 * into the less-than invariant widens its relation to less-than-or-equal.
 */
package it.welletor.dei.spy.model.relations;

import static org.junit.Assert.assertTrue;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.util.ComparableComparator;

import org.junit.Test;

public class InvariantTest {

	@Test
	public void lessThanMergedWithEqualityWidensToLessThanOrEqual() {
		VariableDirector director = new VariableDirector();
		Variable<Integer> x = director.construct(Integer.class), y = director.construct(Integer.class);
		Invariant<Integer> less = new Invariant<Integer>(new Identity<Integer>(x), new LessThanRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR), new Identity<Integer>(y));
		Invariant<Integer> equal = new Invariant<Integer>(new Identity<Integer>(x), new EqualityRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR), new Identity<Integer>(y));
		assertTrue(less.isCompatibleWith(equal));
		// The outcome is read back from less itself, so the merge is checked through its effect on
		// that invariant.
		less.mergeRelations(equal);
		assertTrue(less.getRelation() instanceof LessThanOrEqualToRelation);
	}
}
