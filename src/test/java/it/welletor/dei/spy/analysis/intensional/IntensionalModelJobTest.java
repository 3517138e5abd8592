/*
 * Exercises the -mi, -li and -lif jobs on adts.CircularBuffer. Mining writes a .ibem model file
 * and an ibem.xhtml view, and the tests load that file with AIntensionalBehaviorModelLoad to
 * inspect its rules. mineAndLoad is shared with ModelTestingJobTest and always starts from a
 * freshly mined file.
 */
package it.welletor.dei.spy.analysis.intensional;

import static it.welletor.dei.spy.SpyMainAnalysisTest.modelFile;
import static it.welletor.dei.spy.SpyMainAnalysisTest.read;
import static it.welletor.dei.spy.SpyMainAnalysisTest.spy;
import static it.welletor.dei.spy.SpyMainAnalysisTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;
import it.welletor.dei.spy.model.intensional.IntensionalRule;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The intensional behavior model, synthesised with -mi and taken back with -li and -lif.
 */
public class IntensionalModelJobTest {

	public static final String CIRCULAR_BUFFER = "it.welletor.dei.spy.adts.CircularBuffer";

	public static IntensionalBehaviorModel mineAndLoad() {
		// The file is deleted first, so the load below can only succeed on what this mining run
		// wrote.
		File ibem = modelFile(CIRCULAR_BUFFER, ".ibem");
		ibem.delete();
		assertEquals(0, spy("-mb", "6", "-mi", CIRCULAR_BUFFER));
		return new AIntensionalBehaviorModelLoad(null).load(ibem);
	}

	@Test
	public void synthesisesRulesWithInvariantsAndSavesThem() throws Exception {
		File xhtml = view(CIRCULAR_BUFFER, "ibem.xhtml");
		xhtml.delete();
		IntensionalBehaviorModel model = mineAndLoad();
		int rules = 0, invariants = 0, conditions = 0;
		for (IntensionalRule rule : model) {
			rules++;
			invariants += rule.getTargetStateInvariants().size();
			conditions += rule.getApplicationConditions().size();
		}
		assertTrue(rules >= 5);
		// More invariants than rules means at least one rule carries two or more target state
		// invariants.
		assertTrue(invariants > rules);
		assertTrue(conditions > 0);
		String page = read(xhtml);
		// The view must show the invariant tying elemSize's result variable to the length of the
		// canonical term.
		assertTrue(page.contains("svg") && page.contains("r_{elemSize} = length(l_{getCanonicalTerm})"));
	}

	@Test
	public void loadedModelKeepsItsNamesAndInfersAgain() {
		IntensionalBehaviorModel model = mineAndLoad();
		// Variable names must keep their l_ prefix through saving and loading.
		for (IntensionalRule rule : model)
			for (Variable<?> variable : rule.getSourceState().getVariables())
				assertTrue(variable.getName(), variable.getName().startsWith("l_"));
		// This call only has to finish without throwing on a loaded model.
		model.inferTargetStateInvariants();
	}

	@Test
	public void loadsTheSavedModelAndFailsWithoutIt() {
		mineAndLoad();
		File xhtml = view(CIRCULAR_BUFFER, "ibem.xhtml");
		xhtml.delete();
		assertEquals(0, spy("-lb", "-li", CIRCULAR_BUFFER));
		assertTrue(xhtml.isFile());
		// Without the .ibem file, -li has nothing to load and the run exits with 1.
		modelFile(CIRCULAR_BUFFER, ".ibem").delete();
		assertEquals(1, spy("-lb", "-li", CIRCULAR_BUFFER));
	}

	@Test
	public void loadsTheModelFromAFile() throws Exception {
		mineAndLoad();
		File saved = File.createTempFile("CircularBuffer", ".ibem");
		Files.move(modelFile(CIRCULAR_BUFFER, ".ibem").toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		File xhtml = view(CIRCULAR_BUFFER, "ibem.xhtml");
		xhtml.delete();
		assertEquals(0, spy("-lb", "-lif", saved.getPath(), CIRCULAR_BUFFER));
		assertTrue(xhtml.isFile());
		saved.delete();
	}
}
