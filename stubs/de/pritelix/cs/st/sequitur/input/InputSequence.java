// Stand-in, written for this project, for the sequitur class of the same name: reads back what
// the stand-in OutputSequence wrote (runs of equal elements) and lists its elements.
package de.pritelix.cs.st.sequitur.input;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class InputSequence<T> {

	private final List<T> elements = new ArrayList<T>();

	private InputSequence() {
	}

	public static <T> InputSequence<T> readFrom(ObjectInputStream inputStream, ObjectReader<? extends T> reader) throws IOException, ClassNotFoundException {
		InputSequence<T> sequence = new InputSequence<T>();
		int runs = inputStream.readInt();
		for (int run = 0; run < runs; run++) {
			long length = inputStream.readLong();
			T element = reader.readObject(inputStream);
			for (long i = 0; i < length; i++)
				sequence.elements.add(element);
		}
		return sequence;
	}

	public ListIterator<T> iterator() {
		return this.elements.listIterator();
	}

	/** An iterator from the given position; past the end it is at the end. */
	public ListIterator<T> iterator(long position) {
		return this.elements.listIterator((int) Math.min(position, this.elements.size()));
	}

	public long getLength() {
		return this.elements.size();
	}
}
