/*
 * Breadth-first iteration runs on a FIFO queue of terms. The constructor seeds it with one term
 * per constructor. Each call to next takes the head, counts it against the budget and, if the term
 * is short enough, queues that term extended by each modifier.
 */
package it.welletor.dei.spy.termgen;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.artifacts.java.JavaClassAccessorConfiguration;
import it.welletor.dei.spy.model.bm.ActualOperationsProviderFromConfiguration;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Enumerates test cases breadth first, shortest first: each constructor application, then each
 * term extended with every modifier of the provider. At most maxNumberOfTests terms are given, none
 * longer than the configured maximum size of test cases.
 */
public class AlgebraicTermGenerator implements Iterator<AlgebraicTerm> {

	private final ActualOperationsProviderFromConfiguration provider;

	private final int maxSizeOfTestCases;

	private int remaining;

	private final Queue<AlgebraicTerm> pending = new LinkedList<AlgebraicTerm>();

	public AlgebraicTermGenerator(SoftwareArtifact artifact, ActualOperationsProviderFromConfiguration provider,
			int maxNumberOfTests) {
		this.provider = provider;
		// The testing configuration must be a JavaClassAccessorConfiguration, or this cast throws
		// ClassCastException.
		this.maxSizeOfTestCases = ((JavaClassAccessorConfiguration) artifact
				.getConfiguration(SoftwareArtifactConfigurationType.TESTING_CONFIGURATION)).getMaxSizeOfTestCases();
		this.remaining = maxNumberOfTests;
		for (ActualModifierApplication constructor : provider.getConstructors())
			pending.add(constructor.applyToTerm(null));
	}

	public boolean hasNext() {
		// Turns false once the budget is spent, even with terms still queued, so a
		// maxNumberOfTests of zero or less yields no terms.
		return remaining > 0 && !pending.isEmpty();
	}

	public AlgebraicTerm next() {
		if (!hasNext())
			throw new NoSuchElementException();
		AlgebraicTerm term = pending.remove();
		// With a budget of 2 and three constructors, two calls return the first two constructor
		// terms, then hasNext is false.
		remaining--;
		// A term of the maximum length or more is still returned, but it is never extended.
		if (term.length() < maxSizeOfTestCases)
			for (ActualModifierApplication modifier : provider.getModifiers())
				pending.add(modifier.applyToTerm(term));
		return term;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
