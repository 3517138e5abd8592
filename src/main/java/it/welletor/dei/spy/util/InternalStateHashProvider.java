/*
 * Contract for turning an object, together with the term that created it, into a hash string.
 */
package it.welletor.dei.spy.util;

import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.io.IOException;

public interface InternalStateHashProvider {
	public String getSerializationHash(AlgebraicTerm creation, Object o) throws IOException;
}
