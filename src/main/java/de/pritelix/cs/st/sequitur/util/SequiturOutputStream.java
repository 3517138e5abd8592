/*
 * Buffers every written byte in an OutputSequence and writes nothing to the wrapped stream until
 * close, which serializes the whole sequence through an ObjectOutputStream.
 */
package de.pritelix.cs.st.sequitur.util;

import de.pritelix.cs.st.sequitur.output.ObjectWriter;
import de.pritelix.cs.st.sequitur.output.OutputSequence;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class SequiturOutputStream extends FilterOutputStream {
    private static final class ByteWriter implements ObjectWriter<Byte> {
	/**
	 * The single instance of this class.
	 */
	public static final ByteWriter instance = new ByteWriter();

	public void writeObject(final Byte object,
		final ObjectOutputStream outputStream) throws IOException {
	    outputStream.writeByte(object.intValue());
	}
    }

    private final OutputSequence<Byte> outSeq;

    public SequiturOutputStream(final OutputStream out) {
	super(out);
	// Each element is later written as one byte by ByteWriter.
	this.outSeq = new OutputSequence<Byte>(ByteWriter.instance);
    }

    @Override
    public void write(final int b) throws IOException {
	// The cast keeps only the low 8 bits, so 0x1FF is stored as -1.
	this.outSeq.append(Byte.valueOf((byte) b));
    }

    @Override
    public void close() throws IOException {
	// Nested finally blocks close the wrapped stream even when serialization fails.
	try {
	    final ObjectOutputStream objOut = new ObjectOutputStream(this.out);
	    try {
		this.outSeq.writeOut(objOut, true);
	    } finally {
		objOut.close();
	    }
	} finally {
	    super.close();
	}
    }
}
