/*
 * Builds the Process that SpyWorkflowBuilder assembles from parsed arguments, then reads its steps
 * in order to compare their descriptions. It also checks that Process refuses a step whose source
 * type cannot take the previous step's target.
 */
package it.welletor.dei.spy;

import static org.junit.Assert.assertEquals;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.analysis.Process;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerFactory;
import net.xeoh.plugins.base.util.uri.ClassURI;

import org.junit.Test;

/**
 * The chain of steps that the command line options enable.
 */
public class SpyWorkflowBuilderTest {

	private final PluginManager pm = PluginManagerFactory.createPluginManager();

	private List<String> chain(String... args) throws Exception {
		pm.addPluginsFrom(ClassURI.CLASSPATH);
		Process<Object, Integer> process = new SpyWorkflowBuilder(pm).run(new ArgParser(pm).parse(args));
		// The private steps field of Process is read by reflection, so renaming that field breaks
		// this helper.
		Field steps = Process.class.getDeclaredField("steps");
		steps.setAccessible(true);
		List<String> names = new ArrayList<String>();
		for (Object step : (Collection<?>) steps.get(process))
			names.add(((Analysis<?, ?>) step).getDescription());
		return names;
	}

	@Test(timeout = 20000)
	public void chainsEachEnabledPluginOnceWithItsOutput() throws Exception {
		// With -lb and -lc, the output plugin appears twice, once after each model step, and the
		// Dummy Finalizer ends the chain.
		assertEquals("[Java Class Software Artifact Wrapper plugin, Behavioral Equivalence Model inference, "
				+ "Behavioral Equivalence Model output plugin, Canonical Form Derivation Plugin, "
				+ "Behavioral Equivalence Model output plugin, Dummy Finalizer]",
				chain("-lb", "-lc", SpyMainAnalysisTest.STACK).toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void aPluginThatCannotBeLinkedIsAnArgumentError() throws Exception {
		chain("-mc", SpyMainAnalysisTest.STACK);
	}

	@Test
	public void aStepMayTakeASupertypeOfThePreviousTarget() {
		Process<Object, Integer> process = new Process<Object, Integer>();
		// The second finalizer links to the first. The String step must then be refused with an
		// AssertionError, which ends the test. If it is accepted, the IllegalStateException below
		// fails the test instead.
		process.appendAnalysis(new DummyFinalizer());
		process.appendAnalysis(new DummyFinalizer());
		try {
			process.appendAnalysis(new Analysis<String, String>("takes a String") {
				public Class<String> getSource() {
					return String.class;
				}

				public Class<String> getTarget() {
					return String.class;
				}

				public String run(String input) {
					return input;
				}
			});
		} catch (AssertionError expected) {
			return;
		}
		throw new IllegalStateException("a step that cannot take an Integer was appended");
	}
}
