/*
 * Mines a behavioral equivalence model of adts.Stack with bound 6, then checks that the term made
 * only of the model's first constructor is abstracted to a complete state.
 */
package it.welletor.dei.spy.analysis.bm;

import static org.junit.Assert.assertTrue;
import it.welletor.dei.spy.adts.Stack;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.java.JavaClassArtifact;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import org.junit.Test;

public class BehavioralEquivalenceModelMinerTest {

	@Test
	public void minedStackKnowsItsInitialTermReachesACompleteState() throws Exception {
		SoftwareArtifact stack = JavaClassArtifact.getArtifact(Stack.class);
		BehavioralEquivalenceModel model = new BehavioralEquivalenceModelMiner(stack).mine(6);
		assertTrue(model.isAbstractedToCompleteState(new AlgebraicTerm(stack, model.getConstructors().first())));
	}
}
