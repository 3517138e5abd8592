/*
 * Checks the rules of an intensional behavior model against the states of the behavioral
 * equivalence model the rules were synthesised from. The model is mined once and shared by both
 * tests. The first test takes the first constructor application leaving the initial state and
 * fetches the first rule for its member. It expects that rule to lead from the initial state to a
 * state whose elemSize observer reads " = 0". The second test tries each rule of each outgoing
 * modifier on the canonical view of every non-initial state and expects at least one match.
 */
package it.welletor.dei.spy.model.intensional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import it.welletor.dei.spy.analysis.intensional.IntensionalModelJobTest;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules synthesised for adts.CircularBuffer applied to the states of the model they come from.
 */
public class IntensionalRuleTest {

	private static IntensionalBehaviorModel model;

	@BeforeClass
	public static void synthesise() {
		// Runs once before any test, and both tests read the model it returns.
		model = IntensionalModelJobTest.mineAndLoad();
	}

	@Test
	public void constructorRuleMatchesTheInitialState() {
		BehavioralEquivalenceModel bem = model.getSourceModel();
		ActualModifierApplication constructor = bem.delta(bem.initialState()).first();
		IntensionalRule rule = model.memberRulesIterator(constructor.getMember()).next();
		assertTrue(rule.getSourceState().isInitial());
		// matches yields the target state, or null when the rule does not apply to this state and
		// application.
		BehaviorState target = rule.matches(bem.initialState(), constructor);
		assertNotNull(target);
		String elemSize = null;
		// The observer is picked by the prefix of its printed form; if none prints that way,
		// elemSize stays null and the assertion below fails.
		for (OperationApplication observer : target.getAbstraction().keySet())
			if (observer.toString().startsWith("elemSize"))
				elemSize = target.getAbstraction().get(observer).toString();
		assertEquals(" = 0", elemSize);
	}

	@Test
	public void ruleMatchesAStateWithAnObserverTakingParameters() {
		BehavioralEquivalenceModel bem = model.getSourceModel();
		int matched = 0;
		for (BehaviorState state : bem.getStates()) {
			if (state.isInitial())
				continue;
			// write(int) is an observer with a parameter in every state of CircularBuffer
			assertTrue(bem.canonicalView(state).toString().contains("write(-7).retval"));
			for (ActualModifierApplication op : bem.delta(state)) {
				// A member can have several rules, and each matching rule adds one, so matched
				// counts rule matches, not states.
				for (java.util.Iterator<IntensionalRule> rules = model.memberRulesIterator(op.getMember()); rules.hasNext();)
					if (rules.next().matches(bem.canonicalView(state), op) != null)
						matched++;
			}
		}
		assertTrue(matched > 0);
	}
}
