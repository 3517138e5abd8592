/*
 * Captures what SignatureWrapper.main prints and expects exactly three lines: an uppercase hex
 * string, a line naming MD5withRSA, and a third line equal to the first.
 */
package it.welletor.dei.spy.automated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SignatureWrapperTest {

	@Test
	public void mainPrintsTwoEqualHexSignatures() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			SignatureWrapper.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The \R pattern splits on any line break, so the count holds on any platform.
		String[] lines = printed.toString().split("\\R");
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].matches("([0-9A-F]{2})+"));
		assertTrue(lines[1], lines[1].contains("MD5withRSA"));
		assertEquals(lines[0], lines[2]);
	}
}
