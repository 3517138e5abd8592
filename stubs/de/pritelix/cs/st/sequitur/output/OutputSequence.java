// Stand-in, written for this project, for the sequitur class of the same name. Instead of a
// grammar it compresses the sequence into runs of equal elements; InputSequence reads it back.
// Written form: the number of runs (int), then each run as its length (long) and its element.
package de.pritelix.cs.st.sequitur.output;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class OutputSequence<T> {

	private final ObjectWriter<? super T> writer;
	private final List<T> runElements = new ArrayList<T>();
	private final List<Long> runLengths = new ArrayList<Long>();

	public OutputSequence(ObjectWriter<? super T> writer) {
		this.writer = writer;
	}

	public void append(T element) {
		int last = this.runElements.size() - 1;
		if (last >= 0 && this.runElements.get(last) == element)
			this.runLengths.set(last, this.runLengths.get(last) + 1);
		else {
			this.runElements.add(element);
			this.runLengths.add(1L);
		}
	}

	/**
	 * @param equalityCheck whether adjacent runs of equal (not only identical) elements are merged
	 *        before writing
	 */
	public void writeOut(ObjectOutputStream outputStream, boolean equalityCheck) throws IOException {
		List<T> elements = new ArrayList<T>();
		List<Long> lengths = new ArrayList<Long>();
		for (int i = 0; i < this.runElements.size(); i++) {
			int last = elements.size() - 1;
			if (equalityCheck && last >= 0 && elements.get(last) != null && elements.get(last).equals(this.runElements.get(i)))
				lengths.set(last, lengths.get(last) + this.runLengths.get(i));
			else {
				elements.add(this.runElements.get(i));
				lengths.add(this.runLengths.get(i));
			}
		}
		outputStream.writeInt(elements.size());
		for (int i = 0; i < elements.size(); i++) {
			outputStream.writeLong(lengths.get(i));
			this.writer.writeObject(elements.get(i), outputStream);
		}
	}
}
