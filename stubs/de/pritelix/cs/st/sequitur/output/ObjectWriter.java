// Stand-in, written for this project, for the sequitur interface of the same name: writes one
// element of an OutputSequence.
package de.pritelix.cs.st.sequitur.output;

import java.io.IOException;
import java.io.ObjectOutputStream;

public interface ObjectWriter<T> {

	void writeObject(T object, ObjectOutputStream outputStream) throws IOException;
}
