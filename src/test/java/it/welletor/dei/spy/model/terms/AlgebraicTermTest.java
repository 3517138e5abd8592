/*
 * Checks that removing an application from an algebraic term of the Stack artifact keeps an
 * earlier push whose argument is a null constant. The start term holds the first constructor of
 * the mining configuration. Appending push(null) and then push(a) and removing push(a) must print
 * the same as appending push(null) alone.
 */
package it.welletor.dei.spy.model.terms;

import static org.junit.Assert.assertEquals;
import it.welletor.dei.spy.adts.Stack;
import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.artifacts.java.JavaClassArtifact;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;

import java.util.Collections;

import org.junit.Test;

public class AlgebraicTermTest {

	@Test
	public void removeKeepsTheApplicationsWithANullArgument() throws Exception {
		SoftwareArtifact stack = JavaClassArtifact.getArtifact(Stack.class);
		MethodAccessor push = null;
		// push stays null if no method has that short name; among overloads, the last one listed
		// wins.
		for (MethodAccessor method : stack.getMethods())
			if (method.getShortName().equals("push"))
				push = method;
		ActualModifierApplication pushNull = new ActualModifierApplication(push, Collections.<Term> singletonList(new ConstantTerm(stack, null)));
		ActualModifierApplication pushA = new ActualModifierApplication(push, Collections.<Term> singletonList(new ConstantTerm(stack, "a")));
		AlgebraicTerm start = new AlgebraicTerm(stack, stack.getActualConstructors(SoftwareArtifactConfigurationType.MINING_CONFIGURATION).first());
		assertEquals(start.append(pushNull).toString(), start.append(pushNull).append(pushA).remove(pushA).toString());
	}
}
