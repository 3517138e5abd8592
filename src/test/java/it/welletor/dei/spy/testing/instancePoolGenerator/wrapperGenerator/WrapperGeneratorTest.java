/*
 * Generates and compiles the instance generator and the wrapper for ZipOutputStream, mines the
 * wrapper, and looks for the pool values in the mined model's labels and states. Two smaller tests
 * check the text generated for one bound String argument and the signature generated for a varargs
 * method. compile writes classes into the folder this test class was loaded from, so each later
 * step can use them.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.wrapperGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.welletor.dei.spy.SpyMainAnalysis;
import it.welletor.dei.spy.analysis.bm.BehavioralEquivalenceModelLoad;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.testing.instancePoolGenerator.annotations.VariableGenerator;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.PointOfUsage;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.Test;

public class WrapperGeneratorTest {

	private static final String WRAPPERS = "generated/it/welletor/dei/spy/wrappers/";

	@Test
	public void wrapperOfTheSuiteIsMinedWithTheSuiteValues() throws Exception {
		// The miner loads the wrapper with Class.forName, so it is compiled next to this class.
		File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		try {
			InstancePoolGenerator.main(new String[0]);
			// Each step reads what the one before it wrote: main produces sources under WRAPPERS,
			// which are then compiled into classes.
			compile(classes, WRAPPERS + "ZipOutputStreamTestSuiteInstanceGenerator.java");
			WrapperGenerator.main(new String[0]);
			compile(classes, WRAPPERS + "ZipOutputStreamWrapper.java");

			String wrapper = "it.welletor.dei.spy.wrappers.ZipOutputStreamWrapper";
			File modelFile = new File(new File(SpyGeneralConfiguration.v().getModelDirectory(), wrapper), wrapper + ".bem.bm");
			// Deleting the stored model first makes the load below read the model of this run, not
			// one left over from an earlier run.
			modelFile.delete();
			assertEquals(Integer.valueOf(0), new SpyMainAnalysis().run(new String[] { "-mb", "6", wrapper }));

			BehavioralEquivalenceModel model = new BehavioralEquivalenceModelLoad(SpyGeneralConfiguration.v().getModelDirectory()).load(modelFile);
			Set<String> labels = new HashSet<String>();
			String states = "";
			for (ActualModifierApplication modifier : model.getModifiers()) {
				labels.add(modifier.toString());
				for (BehaviorState state : model.getStates())
					if (modifier.toString().startsWith("putNextEntry") && !model.delta(state, modifier).isEmpty())
						states += model.delta(state, modifier).first();
			}
			// The comments are pool values; the entry names show in the states the entries lead to.
			assertTrue(labels.toString(), labels.contains("setComment(Comment1).state"));
			assertTrue(labels.toString(), labels.contains("setComment(test setComment).state"));
			assertTrue(labels.toString(), labels.contains("setLevel(9).state"));
			assertTrue(states.contains("duplicate entry: XX"));
			assertTrue(states.contains("duplicate entry: test012"));
		} finally {
			// Every file in the wrappers package folder is removed whatever the outcome, so no
			// generated class stays in the output folder.
			for (File file : new File(classes, "it/welletor/dei/spy/wrappers").listFiles())
				file.delete();
		}
	}

	@Test
	public void stringArgumentIsPassedAsItsValue() throws Exception {
		PointOfUsage setComment = new PointOfUsage(ZipOutputStream.class.getMethod("setComment", String.class), 0);
		// The binding is for parameter 0 of setComment. The argument prints as arg0, and the
		// parameter carries a pool identifier made of method name, parameter types and index.
		Binding binding = new Binding(String.class, setComment);
		binding.generateMethodCallArgument(String.class);
		assertEquals("arg0", binding.getArgument().toString());
		assertEquals("@BindInstancePool(\"setComment(String)#0\") String arg0", binding.getParameter().toString());
	}

	public static class Summer {
		public int sum(int... values) {
			return values.length;
		}
	}

	public static class SummerGenerator {
		/**
		 * The pool identifier names int[] for the varargs parameter, the form the wrapper binds
		 * to.
		 */
		@VariableGenerator(instancePoolIdentifier = "sum(int[])#0", numberOfElements = 1, type = int[].class)
		public int[] values(int instanceIndex) {
			return new int[] { 1, 2 };
		}
	}

	@Test
	public void varargsMethodIsWrappedWithItsOwnModifiers() {
		try {
			String wrapper = new WrapperGenerator(Summer.class, SummerGenerator.class).getWrapper().toString();
			// The wrapped method keeps the public modifier and int return type of sum and takes
			// its pool value as a String parameter.
			assertTrue(wrapper, wrapper.contains("public int sum(@BindInstancePool(\"sum(int[])#0\") String arg0)"));
		} finally {
			// Any SummerGenerator-SerializedInstances file in the working directory is deleted,
			// whether or not the assertion passed.
			new File("SummerGenerator-SerializedInstances").delete();
		}
	}

	private static void compile(File classes, String source) throws Exception {
		// classes is on the class path so that the wrapper compiles against the generator compiled
		// before it.
		String classPath = System.getProperty("java.class.path") + File.pathSeparator + location(VariableGenerator.class) + File.pathSeparator + location(Test.class) + File.pathSeparator + classes;
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", classes.getPath(), source));
	}

	private static String location(Class<?> type) throws Exception {
		return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}
}
