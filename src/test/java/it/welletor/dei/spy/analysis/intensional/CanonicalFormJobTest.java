/*
 * Runs SpyMain with -mc to derive the canonical form shortest path tree and with -lc to load it
 * again. It checks the cfspt.xhtml view and whether the saved .bem.bm model carries the tree. The
 * helpers of SpyMainAnalysisTest supply every path, so all files sit in the same folders as that
 * test's.
 */
package it.welletor.dei.spy.analysis.intensional;

import static it.welletor.dei.spy.SpyMainAnalysisTest.STACK;
import static it.welletor.dei.spy.SpyMainAnalysisTest.loadModel;
import static it.welletor.dei.spy.SpyMainAnalysisTest.modelFile;
import static it.welletor.dei.spy.SpyMainAnalysisTest.spy;
import static it.welletor.dei.spy.SpyMainAnalysisTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The canonical form spanning tree, derived with -mc and taken back with -lc.
 */
public class CanonicalFormJobTest {

	@Test
	public void derivesTheTreeAndSavesItWithTheModel() {
		File cfspt = view(STACK, "cfspt.xhtml");
		cfspt.delete();
		assertEquals(0, spy("-mb", "6", "-mc", STACK));
		assertTrue(cfspt.isFile());
		assertTrue(loadModel(modelFile(STACK, ".bem.bm")).hasCanonicalFormShortestPathTree());
	}

	@Test
	public void derivesTheTreeOfAModelSavedWithoutOne() {
		// Mining alone saves a model without the tree. Loading it with -lb and adding -mc then
		// stores the tree in that same model file.
		assertEquals(0, spy("-mb", "6", STACK));
		assertFalse(loadModel(modelFile(STACK, ".bem.bm")).hasCanonicalFormShortestPathTree());
		assertEquals(0, spy("-lb", "-mc", STACK));
		assertTrue(loadModel(modelFile(STACK, ".bem.bm")).hasCanonicalFormShortestPathTree());
	}

	@Test
	public void loadsTheSavedTreeAndWritesItsViewsAgain() {
		assertEquals(0, spy("-mb", "6", "-mc", STACK));
		File cfspt = view(STACK, "cfspt.xhtml");
		cfspt.delete();
		assertEquals(0, spy("-lb", "-lc", STACK));
		assertTrue(cfspt.isFile());
	}
}
