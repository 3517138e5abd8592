/*
 * Tests the model testing job and the IntensionalBehaviorModelOracle. One test runs --test through
 * SpyMain and parses the last message logged on Spy.Test. The others mine a model, generate terms
 * from the testing configuration and ask the oracle for each observer's value. An
 * InterpretationException marks a value the model cannot tell.
 */
package it.welletor.dei.spy.analysis.test;

import static it.welletor.dei.spy.SpyMainAnalysisTest.STACK;
import static it.welletor.dei.spy.SpyMainAnalysisTest.modelFile;
import static it.welletor.dei.spy.SpyMainAnalysisTest.spy;
import static it.welletor.dei.spy.SpyMainAnalysisTest.view;
import static it.welletor.dei.spy.analysis.intensional.IntensionalModelJobTest.CIRCULAR_BUFFER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import it.welletor.dei.spy.analysis.intensional.AIntensionalBehaviorModelLoad;
import it.welletor.dei.spy.analysis.test.oracle.InterpretationException;
import it.welletor.dei.spy.analysis.test.oracle.impl.ExecutionOracle;
import it.welletor.dei.spy.analysis.test.oracle.impl.IntensionalBehaviorModelOracle;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.bm.ActualOperationsProviderFromConfiguration;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.termgen.AlgebraicTermGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * Testing an intensional model against its class, with -ti / --test.
 */
public class ModelTestingJobTest {

	private static IntensionalBehaviorModel mine(String className) {
		assertEquals(0, spy("-mb", "6", "-mi", className));
		return new AIntensionalBehaviorModelLoad(null).load(modelFile(className, ".ibem"));
	}

	/**
	 * Generates up to maxNumberOfTests terms from the operations of the artifact's testing
	 * configuration.
	 */
	private static AlgebraicTermGenerator testCases(SoftwareArtifact artifact, int maxNumberOfTests) {
		return new AlgebraicTermGenerator(artifact, new ActualOperationsProviderFromConfiguration(artifact,
				SoftwareArtifactConfigurationType.TESTING_CONFIGURATION), maxNumberOfTests);
	}

	@Test
	public void countsThePredictionsOfEveryObservationMade() {
		final List<String> results = new ArrayList<String>();
		// Collects each rendered log message, and the last one captured is taken as the run's
		// summary.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				results.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("Spy.Test").addAppender(appender);
		File genbem = view(STACK, "genbem.xhtml");
		genbem.delete();
		try {
			assertEquals(0, spy("-mb", "6", "-mi", "--test", "50", STACK));
		} finally {
			// Removing the appender in finally keeps later runs from adding to a list that nothing
			// reads.
			Logger.getLogger("Spy.Test").removeAppender(appender);
		}
		// DOTALL lets the summary span lines. The three groups capture the number of observations,
		// the wrong count and the unknown count.
		Matcher m = Pattern.compile("among (\\d+) tests.*wrong \\((\\d+)\\).*unknown \\((\\d+)\\)", Pattern.DOTALL)
				.matcher(results.get(results.size() - 1));
		assertTrue(m.find());
		// 9 terms, each observed by the 6 observers of adts.Stack
		assertEquals(54, Integer.parseInt(m.group(1)));
		// Wrong plus unknown below 54 means at least one observation was predicted correctly.
		assertTrue(Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(3)) < 54);
		assertTrue(genbem.isFile());
		// A non-numeric test count for -ti is an argument error and exits with 1.
		assertEquals(1, spy("-lb", "-li", "-ti", "many", STACK));
	}

	@Test
	public void predictsWhatTheClassDoes() {
		IntensionalBehaviorModel model = mine(STACK);
		IntensionalBehaviorModelOracle oracle = new IntensionalBehaviorModelOracle(model);
		SoftwareArtifact stack = model.getSoftwareAccessor();
		AlgebraicTermGenerator terms = testCases(stack, 60);
		int predicted = 0;
		while (terms.hasNext()) {
			AlgebraicTerm term = terms.next();
			for (ActualObserverApplication observer : stack
					.getActualObservers(SoftwareArtifactConfigurationType.TESTING_CONFIGURATION)) {
				try {
					// Either a value comes back or InterpretationException is thrown, and the
					// empty catch swallows it, so unknown observations neither fail nor count.
					Object prediction = oracle.predict(term, observer);
					// ExecutionOracle's result and the prediction are compared through
					// String.valueOf, so a null on either side compares as the text null.
					assertEquals(term + "" + observer, String.valueOf(new ExecutionOracle().predict(term, observer)),
							String.valueOf(prediction));
					predicted++;
				} catch (InterpretationException unknown) {
				}
			}
		}
		// Of the terms and observers tried, more than 100 observations must be predicted.
		assertTrue(predicted > 100);
	}

	@Test
	public void cannotTellOutsideWhatTheModelKnows() {
		IntensionalBehaviorModel model = mine(CIRCULAR_BUFFER);
		IntensionalBehaviorModelOracle oracle = new IntensionalBehaviorModelOracle(model);
		SoftwareArtifact buffer = model.getSoftwareAccessor();
		AlgebraicTermGenerator terms = testCases(buffer, 100);
		AlgebraicTerm term = terms.next();
		// a value of the testing pools that no rule learnt from mining applies to
		while (!term.toString().equals("CircularBuffer(0)write(-1)"))
			term = terms.next();
		// Only elemSize observers are checked, and each must throw InterpretationException for
		// this term. Any prediction fails the test.
		for (ActualObserverApplication observer : buffer
				.getActualObservers(SoftwareArtifactConfigurationType.TESTING_CONFIGURATION)) {
			if (observer.toString().startsWith("elemSize()")) {
				try {
					oracle.predict(term, observer);
					fail("predicted " + observer + " after " + term);
				} catch (InterpretationException expected) {
				}
			}
		}
	}
}
