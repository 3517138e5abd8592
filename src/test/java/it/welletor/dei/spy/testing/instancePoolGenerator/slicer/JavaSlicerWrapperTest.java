/*
 * Traces examples.TestSuiteToSlice once, wraps the trace in a JavaSlicerWrapper and checks which
 * source lines a slice keeps. Tests name lines by their text, and line() scans the source file to
 * turn that text into line numbers. A slice is asked for through a Reference to a variable, local
 * or field, used at a line of test1.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.slicer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pritelix.cs.st.javaslicer.tracer.Tracer;
import de.pritelix.cs.st.javaslicer.traceResult.TraceResult;

import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Reference;

import japa.parser.ast.expr.NameExpr;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Slices of examples/TestSuiteToSlice, traced once for all tests.
 */
public class JavaSlicerWrapperTest {

	private static final String SOURCE = "src/main/java/examples/TestSuiteToSlice.java";
	private static final String TEST1 = "examples.TestSuiteToSlice.test1";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static JavaSlicerWrapper slicer;
	private static List<String> lines;

	@BeforeClass
	public static void trace() throws Exception {
		// The trace file lives in the class-level temporary folder, which stays until all tests
		// have run.
		File trace = folder.newFile("trace");
		Tracer.main(new String[] { SOURCE, trace.getPath() });
		slicer = new JavaSlicerWrapper("examples.TestSuiteToSlice", TraceResult.readFrom(trace));
		lines = Files.readAllLines(new File(SOURCE).toPath());
	}

	/** The line number of the first line holding the text. */
	private static int line(String text) {
		// i + 1 turns the list index into a 1-based line number. When several lines hold the text
		// the first one wins, and a text found nowhere throws.
		for (int i = 0; i < lines.size(); i++)
			if (lines.get(i).contains(text))
				return i + 1;
		throw new IllegalArgumentException(text);
	}

	private static Set<Integer> slice(String variable, String usedAt, boolean isField) {
		// The Reference is typed Object whatever the variable holds, and its scope is always
		// test1.
		return slicer.getLinesToKeep(new Reference<Object>(Object.class, new NameExpr(variable), TEST1, line(usedAt), isField));
	}

	@Test
	public void valueBuiltInALoopKeepsTheLoopAndWhatTheCallsRead() {
		Set<Integer> kept = slice("a", "s = s.concat(a.toString());", false);
		// the loop, its body, the start value, and through d() the fields x and y set by setup()
		for (String text : Arrays.asList("Integer a = 10;", "for (int i = 0;", "a = a.intValue() + d(10,y);", "return 2*a + x++;", "x = 100;", "y = 10;"))
			assertTrue(text, kept.contains(line(text)));
	}

	@Test
	public void statementsTheValueDoesNotDependOnAreNotKept() {
		Set<Integer> kept = slice("a", "s = s.concat(a.toString());", false);
		// Neither the line that reads a nor the statements on c, s and w belong to the slice of a.
		for (String text : Arrays.asList("c++;", "int c = 0;", "String s = \"\";", "s = s.concat(a.toString());", "w = w.concat(\"12\");"))
			assertFalse(text, kept.contains(line(text)));
	}

	@Test
	public void fieldIsSlicedThroughTheSetupAndItsInitializer() {
		assertEquals(new HashSet<Integer>(Arrays.asList(line("private String w = \"\";"), line("w = w.concat(\"12\");"))),
				slice("w", "w = w.concat(w);", true));
	}
}
