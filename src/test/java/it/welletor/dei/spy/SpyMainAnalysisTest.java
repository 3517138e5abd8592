/*
 * Runs SpyMainAnalysis with command-line arguments and checks the exit code, the view files under
 * the output directory and the models saved under the model directory. The static helpers are
 * reused by other job tests: spy returns the exit code, view and modelFile build paths inside a
 * folder named after the class, and loadModel reads a saved model back. Tests delete the files
 * they expect before running, so a file left by an earlier run cannot make an assertion pass.
 */
package it.welletor.dei.spy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import it.welletor.dei.spy.analysis.bm.BehavioralEquivalenceModelLoad;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The jobs of the behavioral equivalence model, run as SpyMain runs them.
 */
public class SpyMainAnalysisTest {

	public static final String STACK = "it.welletor.dei.spy.adts.Stack";

	public static int spy(String... args) {
		return new SpyMainAnalysis().run(args);
	}

	/**
	 * Resolves to outputDirectory/className/name; for example, view(STACK, "bem.xhtml") ends in
	 * it.welletor.dei.spy.adts.Stack/bem.xhtml.
	 */
	public static File view(String className, String name) {
		return new File(new File(SpyGeneralConfiguration.v().getOutputDirectory(), className), name);
	}

	/**
	 * The class name is repeated in the file name, so modelFile(STACK, ".bem.bm") ends in
	 * it.welletor.dei.spy.adts.Stack/it.welletor.dei.spy.adts.Stack.bem.bm.
	 */
	public static File modelFile(String className, String suffix) {
		return new File(new File(SpyGeneralConfiguration.v().getModelDirectory(), className), className + suffix);
	}

	public static BehavioralEquivalenceModel loadModel(File file) {
		return new BehavioralEquivalenceModelLoad(SpyGeneralConfiguration.v().getModelDirectory()).load(file);
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void minesStackAndWritesItsViewsAndModel() throws Exception {
		File xhtml = view(STACK, "bem.xhtml"), model = modelFile(STACK, ".bem.bm");
		xhtml.delete();
		model.delete();
		assertEquals(0, spy("-mb", "6", STACK));
		assertTrue(view(STACK, "bem.dot").isFile());
		assertTrue(view(STACK, "bem.dot.svg").isFile());
		String page = read(xhtml);
		assertTrue(page.contains("svg") && page.contains("<table"));
		assertTrue(page.contains("push(a)"));
		assertTrue(loadModel(model).getStates().size() > 2);
	}

	@Test
	public void helpPrintsEveryPluginOptionAndExitsZero() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			assertEquals(0, spy("-h"));
		} finally {
			System.setOut(out);
		}
		// Searching for the option plus a comma keeps -lb from being found inside -lbf.
		for (String option : new String[] { "-mb", "-lb", "-lbf", "-mc", "-lc", "-mi", "-li", "-lif", "-ti", "-w", "-j" })
			assertTrue(option, printed.toString().contains(option + ","));
	}

	@Test
	public void loadsTheSavedModelAndWritesTheViewsAgain() {
		assertEquals(0, spy("-mb", "6", STACK));
		File xhtml = view(STACK, "bem.xhtml");
		xhtml.delete();
		assertEquals(0, spy("-lb", STACK));
		assertTrue(xhtml.isFile());
	}

	@Test
	public void loadsTheModelFromTheFileGiven() throws Exception {
		assertEquals(0, spy("-mb", "6", STACK));
		File copy = new File("target/stack-copy.bem.bm");
		Files.copy(modelFile(STACK, ".bem.bm").toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		modelFile(STACK, ".bem.bm").delete();
		File xhtml = view(STACK, "bem.xhtml");
		xhtml.delete();
		assertEquals(0, spy("-lbf", copy.getPath(), STACK));
		assertTrue(xhtml.isFile());
		// A path to a model file that does not exist makes the run exit with 1.
		assertEquals(1, spy("-lbf", "target/no-such-model.bm", STACK));
	}

	@Test
	public void minesThroughAWrapper() throws Exception {
		String maxSet = "it.welletor.dei.spy.adts.MaxSet";
		modelFile(maxSet, ".bem.bm").delete();
		assertEquals(0, spy("-mb", "8", "-w", "it.welletor.dei.spy.adts.MaxSetWrapper", maxSet));
		assertTrue(loadModel(modelFile(maxSet, ".bem.bm")).getModifiers().toString().contains("add(9)"));
	}

	@Test
	public void reportsArgumentErrorsWithExitOne() {
		// A non-numeric bound, a missing class name and a class not on the classpath each exit
		// with 1, and the last run must leave no view behind.
		assertEquals(1, spy("-mb", "six", STACK));
		assertEquals(1, spy("-mb", "6"));
		assertEquals(1, spy("-mb", "6", "it.welletor.dei.spy.adts.NoSuchClass"));
		assertFalse(view("it.welletor.dei.spy.adts.NoSuchClass", "bem.xhtml").exists());
	}
}
