package test.it.welletor.dei.spy.util;

import it.welletor.dei.spy.util.ObjectSerializationMd5Hash;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public final class ObjectSerializationTester {

	private final ObjectSerializationMd5Hash hashProvider = new ObjectSerializationMd5Hash();

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testGetSerializationMd5() throws IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method getSerializationHash(AlgebraicTerm, Object) in the type ObjectSerializationMd5Hash is not applicable for the arguments (Mann)\n\tThe method getSerializationHash(AlgebraicTerm, Object) in the type ObjectSerializationMd5Hash is not applicable for the arguments (Mann)\n");
	}

	@Test
	public void testInheritance() throws IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method getSerializationHash(AlgebraicTerm, Object) in the type ObjectSerializationMd5Hash is not applicable for the arguments (Bann)\n\tThe method getSerializationHash(AlgebraicTerm, Object) in the type ObjectSerializationMd5Hash is not applicable for the arguments (Bann)\n");
	}

	@Test
	public void testArrayDeque() throws IOException {
		throw new Error("Unresolved compilation problems: \n\tThe method getSerializationHash(AlgebraicTerm, Object) in the type ObjectSerializationMd5Hash is not applicable for the arguments (ArrayDeque<Integer>)\n\tThe method getSerializationHash(AlgebraicTerm, Object) in the type ObjectSerializationMd5Hash is not applicable for the arguments (ArrayDeque<Integer>)\n");
	}
}
