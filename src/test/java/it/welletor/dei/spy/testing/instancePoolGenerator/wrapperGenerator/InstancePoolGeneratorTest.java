/*
 * Runs the instance-pool generator on test suites, compiles the Java source it writes with the
 * system compiler and loads the compiled class. values() then gathers what that class's annotated
 * methods return for a pool. The first test uses the files that the generator's main writes under
 * generated/. The second traces TestSuiteToSlice and writes the generated unit into the temporary
 * folder. The third gives a source string to the collector alone and checks the pool identifiers
 * it finds.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.wrapperGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pritelix.cs.st.javaslicer.tracer.Tracer;
import de.pritelix.cs.st.javaslicer.traceResult.TraceResult;

import examples.TestSuiteToSlice;

import it.welletor.dei.spy.testing.instancePoolGenerator.annotations.VariableGenerator;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Instance;
import it.welletor.dei.spy.testing.instancePoolGenerator.visitors.InstanceCollector;

import japa.parser.JavaParser;
import japa.parser.ast.CompilationUnit;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstancePoolGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void generatorOfZipOutputStreamTestSuiteReturnsItsValues() throws Exception {
		// main writes to the fixed path under generated/ that the next line compiles.
		InstancePoolGenerator.main(new String[0]);

		File source = new File("generated/it/welletor/dei/spy/wrappers/ZipOutputStreamTestSuiteInstanceGenerator.java");
		Class<?> generator = compile(source, "it.welletor.dei.spy.wrappers.ZipOutputStreamTestSuiteInstanceGenerator");
		assertEquals(new HashSet<Object>(Arrays.asList(9, 1, 0)), values(generator, "setLevel(int)#0"));
		assertEquals(new HashSet<Object>(Arrays.asList("Comment1", "test setComment")), values(generator, "setComment(String)#0"));
		Set<String> names = new HashSet<String>();
		// ZipEntry does not define equality by name, so entries are compared through their names.
		for (Object entry : values(generator, "putNextEntry(ZipEntry)#0"))
			names.add(((ZipEntry) entry).getName());
		assertEquals(new HashSet<String>(Arrays.asList("XX", "test012", "0", "1")), names);
	}

	@Test
	public void generatorOfTestSuiteToSliceGivesThePredictedValues() throws Exception {
		String sourcePath = "src/main/java/examples/TestSuiteToSlice.java";
		File trace = folder.newFile("trace");
		Tracer.main(new String[] { sourcePath, trace.getPath() });

		CompilationUnit unit = JavaParser.parse(new File(sourcePath));
		InstanceCollector collector = new InstanceCollector(String.class);
		unit.accept(collector, null);
		// The generator gets the class, its parsed source, the trace, and the String instances the
		// collector found in that source.
		InstancePoolGenerator generator = new InstancePoolGenerator(TestSuiteToSlice.class, unit, TraceResult.readFrom(trace), collector.getCollectedInstances());
		File source = new File(folder.newFolder("it", "welletor", "dei", "spy", "wrappers"), "TestSuiteToSliceInstanceGenerator.java");
		FileWriter writer = new FileWriter(source);
		writer.write(generator.generateCompilationUnit().toString());
		writer.close();

		// a.toString() and s give "1255", w and the literal "12"
		Class<?> generated = compile(source, "it.welletor.dei.spy.wrappers.TestSuiteToSliceInstanceGenerator");
		assertEquals(new HashSet<Object>(Arrays.asList("1255", "12")), values(generated, "concat(String)#0"));
	}

	@Test
	public void collectorKeepsEscapedCharactersHexIntegersAndTheConditionalsType() throws Exception {
		// The source holds two escaped char literals, a hex int literal that is -1 as an int, and
		// a conditional whose two branches are strings. The doubled backslashes keep the escapes
		// as text for the parser.
		String source = "class Suite { void t() { StringBuilder b = new StringBuilder(); b.append('\\n'); b.append('\\t'); b.insert(0xFFFFFFFF, true ? \"x\" : \"y\"); } }";
		CompilationUnit unit = JavaParser.parse(new ByteArrayInputStream(source.getBytes("UTF-8")));
		InstanceCollector collector = new InstanceCollector(StringBuilder.class);
		unit.accept(collector, null);
		List<String> pools = new ArrayList<String>();
		for (Instance<?> instance : collector.getCollectedInstances())
			pools.add(instance.getInstancePoolIdentifier());
		// Both char arguments fall into the Object pool of append, and insert is keyed by int and
		// by String, the type of the conditional.
		assertEquals(Arrays.asList("append(Object)#0", "append(Object)#0", "insert(int,String)#0"), pools);
	}

	private Class<?> compile(File source, String className) throws Exception {
		File classes = folder.newFolder();
		String classPath = System.getProperty("java.class.path") + File.pathSeparator + location(VariableGenerator.class) + File.pathSeparator + location(Test.class);
		// The annotation and JUnit code sources are added to the running class path so the
		// generated source compiles; the test expects 0 from the compiler.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", classes.getPath(), source.getPath()));
		return new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader()).loadClass(className);
	}

	private static String location(Class<?> type) throws Exception {
		return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	private static Set<Object> values(Class<?> generator, String pool) throws Exception {
		// The class is built with its declared no-argument constructor. Each method annotated for
		// the pool is called with every index from 0 to numberOfElements - 1, and equal values
		// merge in the set.
		Object instance = generator.getDeclaredConstructor().newInstance();
		Set<Object> values = new HashSet<Object>();
		for (Method method : generator.getMethods()) {
			VariableGenerator annotation = method.getAnnotation(VariableGenerator.class);
			if (annotation != null && annotation.instancePoolIdentifier().equals(pool))
				for (int i = 0; i < annotation.numberOfElements(); i++)
					values.add(method.invoke(instance, i));
		}
		// An empty result fails here, naming the pool, instead of showing up later as a set
		// mismatch.
		assertTrue("no values for " + pool, !values.isEmpty());
		return values;
	}
}
