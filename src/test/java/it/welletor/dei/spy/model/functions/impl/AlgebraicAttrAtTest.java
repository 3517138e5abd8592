/*
 * Evaluates AlgebraicAttrAt on variables that each hold two observations. The term is the same
 * CircularBuffer term both times, the positions are 0 and then the position under test, and the
 * third argument is a constant 0. Observation i of the result is the attribute found for pair i.
 */
package it.welletor.dei.spy.model.functions.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import it.welletor.dei.spy.adts.CircularBuffer;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.artifacts.java.JavaClassArtifact;
import it.welletor.dei.spy.model.bm.ActualOperationsProviderFromConfiguration;
import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.termgen.AlgebraicTermGenerator;

import org.junit.Test;

/**
 * The attribute at a position of a term: CircularBuffer(0)write(-1) has 0 at (0, 0) and -1 at (1, 0).
 */
public class AlgebraicAttrAtTest {

	private Variable<Object> attrAt(int pos) throws Exception {
		SoftwareArtifact buffer = JavaClassArtifact.getArtifact(CircularBuffer.class);
		AlgebraicTermGenerator terms = new AlgebraicTermGenerator(buffer, new ActualOperationsProviderFromConfiguration(buffer,
				SoftwareArtifactConfigurationType.TESTING_CONFIGURATION), 100);
		AlgebraicTerm term = terms.next();
		// Skips generated terms until CircularBuffer(0)write(-1) comes up, which relies on it
		// being among the first 100.
		while (!term.toString().equals("CircularBuffer(0)write(-1)"))
			term = terms.next();
		VariableDirector director = new VariableDirector();
		Variable<AlgebraicTerm> termVariable = director.construct(AlgebraicTerm.class);
		// The term is put twice, giving two observations that pair index by index with the two
		// positions below.
		termVariable.put(term);
		termVariable.put(term);
		Variable<Integer> positions = director.construct(Integer.class);
		// Observation 0 asks for position 0, the constructor's 0. Observation 1 asks for pos, so
		// attrAt(1) reaches write's -1.
		positions.put(0);
		positions.put(pos);
		return new AlgebraicAttrAt(new Identity<AlgebraicTerm>(termVariable), new Identity<Integer>(positions),
				new Identity<Integer>(director.constructConstant(Integer.class, 0))).eval();
	}

	@Test
	public void givesTheAttributeOfTheOperationAtAPosition() throws Exception {
		Variable<Object> attributes = attrAt(1);
		assertEquals(0, attributes.getDomainObservations().get(0));
		assertEquals(-1, attributes.getDomainObservations().get(1));
		assertTrue(attributes.exceptionSet().isEmpty());
	}

	@Test
	public void givesAnExceptionalValueOutsideTheTerm() throws Exception {
		Variable<Object> attributes = attrAt(7);
		// Position 7 lies past both operations. The first observation still yields 0, while the
		// second becomes an exceptional value with the message Invalid AttrAt function.
		assertEquals(0, attributes.getDomainObservations().get(0));
		ExceptionalValue<?> invalid = attributes.exceptionSet().iterator().next();
		assertEquals("Invalid AttrAt function", ((Throwable) invalid.getException()).getMessage());
	}
}
