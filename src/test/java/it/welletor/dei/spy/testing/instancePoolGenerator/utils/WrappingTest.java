/*
 * Generates instance-pool annotations and a serialized instance file for EntriesGenerator. It then
 * reads instances back by pool identifier and instance name, both through a Wrapping and through
 * SerializedInstancePool.load(). The file is deleted in finally, so it does not stay in the
 * working directory even when an assertion fails.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.utils;

import static org.junit.Assert.assertEquals;

import it.welletor.dei.spy.testing.instancePoolGenerator.annotations.VariableGenerator;
import it.welletor.dei.spy.testing.instancePoolGenerator.wrapperGenerator.InstancePoolAnnotationGenerator;
import it.welletor.dei.spy.util.serialization.SerializedInstancePool;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class WrappingTest {

	/**
	 * Each method generates one pool, and numberOfElements gives how many indexes it is called
	 * with. So names gives "b" for index 0 and "a" for index 1, while entries has the single
	 * element "Object 0".
	 */
	public static class EntriesGenerator {
		@VariableGenerator(instancePoolIdentifier = "entries(Object)#0", numberOfElements = 1, type = Object.class)
		public Object entries(int instanceIndex) {
			return Arrays.asList("XX", "test012");
		}

		@VariableGenerator(instancePoolIdentifier = "names(Object)#0", numberOfElements = 2, type = Object.class)
		public Object names(int instanceIndex) {
			return Arrays.asList(instanceIndex == 0 ? "b" : "a");
		}
	}

	@Test
	public void serializedInstanceIsReadBackThroughTheInstancePool() {
		// An Object pool is serialized into EntriesGenerator-SerializedInstances in the working
		// directory, which SerializedInstancePool reads.
		InstancePoolAnnotationGenerator generator = new InstancePoolAnnotationGenerator(EntriesGenerator.class);
		generator.generateSpyAnnotations();
		File file = new File(generator.getSerializedInstancesFileName());
		try {
			Wrapping wrapping = new Wrapping(file.getName(), new EntriesGenerator());
			assertEquals(Arrays.asList("XX", "test012"), wrapping.loadInstance("entries(Object)#0", "Object 0"));
			assertEquals(Arrays.asList("XX", "test012"), SerializedInstancePool.load().loadInstance("entries(Object)#0", "Object 0"));
			// An identifier names the instance that the generator gives for its index.
			assertEquals(Arrays.asList("b"), wrapping.loadInstance("names(Object)#0", "Object 0"));
			assertEquals(Arrays.asList("a"), wrapping.loadInstance("names(Object)#0", "Object 1"));
		} finally {
			file.delete();
		}
	}
}
