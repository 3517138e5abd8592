// Stand-in, written for this project, for the sequitur interface of the same name: reads one
// element of an InputSequence.
package de.pritelix.cs.st.sequitur.input;

import java.io.IOException;
import java.io.ObjectInputStream;

public interface ObjectReader<T> {

	T readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException;
}
