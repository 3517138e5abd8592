/*
 * Enumerates Stack test cases with a generator built from the testing configuration and checks the
 * two limits on the enumeration. Asking for 30 yields exactly 30 distinct terms of non-decreasing
 * length, among them a push followed by a pop. Asking for Integer.MAX_VALUE lets the configured
 * size of test cases end the enumeration instead.
 */
package it.welletor.dei.spy.termgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import it.welletor.dei.spy.adts.Stack;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.artifacts.java.JavaClassArtifact;
import it.welletor.dei.spy.model.bm.ActualOperationsProviderFromConfiguration;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The test cases enumerated for a class: shortest first, bounded by the number asked for and by
 * the configured size of test cases.
 */
public class AlgebraicTermGeneratorTest {

	/**
	 * Each call builds a fresh generator, so the two tests never share an iteration.
	 */
	private AlgebraicTermGenerator generator(int maxNumberOfTests) throws Exception {
		SoftwareArtifact stack = JavaClassArtifact.getArtifact(Stack.class);
		return new AlgebraicTermGenerator(stack, new ActualOperationsProviderFromConfiguration(stack,
				SoftwareArtifactConfigurationType.TESTING_CONFIGURATION), maxNumberOfTests);
	}

	@Test
	public void givesAtMostTheNumberAskedForShortestFirst() throws Exception {
		AlgebraicTermGenerator terms = generator(30);
		int count = 0, length = 0;
		Set<String> seen = new HashSet<String>();
		while (terms.hasNext()) {
			AlgebraicTerm term = terms.next();
			// Lengths never drop from one term to the next, which is what shortest first means
			// here; distinctness is checked on the printed form.
			assertTrue(term.length() >= length);
			length = term.length();
			assertTrue(seen.add(term.toString()));
			count++;
		}
		assertEquals(30, count);
		assertTrue(seen.contains("Stack()push(a)pop()"));
	}

	@Test
	public void endsAtTheConfiguredSizeOfTestCases() throws Exception {
		AlgebraicTermGenerator terms = generator(Integer.MAX_VALUE);
		int longest = 0, count = 0;
		while (terms.hasNext()) {
			longest = Math.max(longest, terms.next().length());
			count++;
		}
		// @HeurekaConfig(maxSizeOfTestCases = 6) of adts.Stack
		assertEquals(6, longest);
		assertTrue(count > 30);
	}
}
