/*
 * Writes six bytes through SequiturOutputStream, reads them back through SequiturInputStream, and
 * checks read, skip and available on the way, including that nothing reaches the backing array
 * before close. A second test expects construction to fail on bytes not in the stream's format.
 */
package de.pritelix.cs.st.sequitur.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class SequiturStreamsTest {

	@Test
	public void bytesWrittenComeBackInOrderOnceClosed() throws IOException {
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		SequiturOutputStream out = new SequiturOutputStream(stored);
		out.write(new byte[] { 7, 7, 7, 3, -1, 7 });
		assertEquals(0, stored.size());
		out.close();

		SequiturInputStream in = new SequiturInputStream(new ByteArrayInputStream(stored.toByteArray()));
		assertEquals(6, in.available());
		assertEquals(7, in.read());
		assertEquals(2, in.skip(2));
		assertEquals(3, in.available());
		assertEquals(3, in.read());
		// The byte -1 reads back as 255, since read returns unsigned values 0 to 255.
		assertEquals(255, in.read());
		assertEquals(0, in.skip(-1));
		// Only the final 7 remains, so asking to skip 5 skips 1.
		assertEquals(1, in.skip(5));
		assertEquals(0, in.available());
		assertEquals(-1, in.read());
		in.close();
	}

	@Test(expected = IOException.class)
	public void inputThatIsNoSequenceIsRefused() throws IOException {
		new SequiturInputStream(new ByteArrayInputStream("no sequence".getBytes()));
	}
}
