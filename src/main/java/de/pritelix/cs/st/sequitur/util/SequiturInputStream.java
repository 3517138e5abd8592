/*
 * Deserializes a byte InputSequence from the given stream at construction and serves its bytes in
 * order through a ListIterator; read advances that iterator, while skip swaps in a new one further
 * along, so the iterator's index is the stream position.
 */
package de.pritelix.cs.st.sequitur.util;

import de.pritelix.cs.st.sequitur.input.InputSequence;
import de.pritelix.cs.st.sequitur.input.ObjectReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ListIterator;

public class SequiturInputStream extends InputStream {
    private static final class ByteReader implements ObjectReader<Byte> {
	/**
	 * The single instance of this class.
	 */
	public static final ByteReader instance = new ByteReader();

	public Byte readObject(ObjectInputStream inputStream)
		throws IOException {
	    return Byte.valueOf(inputStream.readByte());
	}
    }

    private final InputSequence<Byte> inSeq;
    private ListIterator<Byte> inputIterator;

    public SequiturInputStream(final InputStream in) throws IOException {
	final ObjectInputStream objIn = new ObjectInputStream(in);
	try {
	    this.inSeq = InputSequence.readFrom(objIn, ByteReader.instance);
	} catch (final ClassNotFoundException e) {
	    // Only the exception's text is kept, not the exception itself as cause.
	    throw new IOException(e.toString());
	}
	this.inputIterator = this.inSeq.iterator();
    }

    @Override
    public int read() throws IOException {
	// Masking with 0xFF maps byte -1 to 255, so only the end of the sequence returns -1.
	return this.inputIterator.hasNext() ? (this.inputIterator.next()
		.byteValue() & 0xFF) : -1;
    }

	@Override
	public int available() throws IOException {
		final int index = this.inputIterator.nextIndex();
		if (index == Integer.MAX_VALUE)
			return -1; // EOS
		// With length 10 and index 3 this reports 7 bytes.
		return (int) Math.min(Integer.MAX_VALUE, this.inSeq.getLength()
			- index);
	}

	@Override
	public long skip(final long n) throws IOException {
		final int index = this.inputIterator.nextIndex();
		if (index == Integer.MAX_VALUE)
			return super.skip(n); // use default skip
		// The position moves by n, limited to the bytes that remain in the sequence.
		if (n <= 0)
			return 0;
		// With length 10 at index 8, skip(5) moves 2 and returns 2.
		final long skipped = Math.min(n, this.inSeq.getLength() - index);
		this.inputIterator = this.inSeq.iterator(index + skipped);
		return skipped;
	}
}
