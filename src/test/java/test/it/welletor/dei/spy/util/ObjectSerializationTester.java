/*
 * Checks that ObjectSerializationMd5Hash gives equal hashes for two separately built objects with
 * equal content. The cases are a plain class, a subclass whose state is all inherited, and a
 * serializable JDK collection. Each test builds both instances from the list 1, 2, 3 and compares
 * getSerializationHash results, always passing null as the first argument.
 */
package test.it.welletor.dei.spy.util;

import it.welletor.dei.spy.util.ObjectSerializationMd5Hash;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class ObjectSerializationTester {

	/**
	 * One hasher is shared by every test; setUp and tearDown are empty.
	 */
	private final ObjectSerializationMd5Hash hashProvider = new ObjectSerializationMd5Hash();

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testGetSerializationMd5() throws IOException {
		// Mann is not Serializable, so both hashes come from Md5ObjectSum's structural dump.
		Mann m1 = new Mann(Arrays.asList(1, 2, 3));
		Mann m2 = new Mann(Arrays.asList(1, 2, 3));
		Assert.assertEquals(hashProvider.getSerializationHash(null, m1), hashProvider.getSerializationHash(null, m2));
	}

	@Test
	public void testInheritance() throws IOException {
		// Bann adds no fields, so both hashes can differ only through state inherited from Mann.
		Bann b1 = new Bann(Arrays.asList(1, 2, 3));
		Bann b2 = new Bann(Arrays.asList(1, 2, 3));
		Assert.assertEquals(hashProvider.getSerializationHash(null, b1), hashProvider.getSerializationHash(null, b2));
	}

	@Test
	public void testArrayDeque() throws IOException {
		// ArrayDeque is Serializable, so both hashes come from Java serialization.
		ArrayDeque<Integer> d1 = new ArrayDeque<Integer>(Arrays.asList(1, 2, 3));
		ArrayDeque<Integer> d2 = new ArrayDeque<Integer>(Arrays.asList(1, 2, 3));
		Assert.assertEquals(hashProvider.getSerializationHash(null, d1), hashProvider.getSerializationHash(null, d2));
	}
}
