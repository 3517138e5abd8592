/*
 * Hashes only the creating term and ignores the object's state: null gives "0", and any other
 * object gives the decimal hashCode of creation.
 */
package it.welletor.dei.spy.util;

import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.io.IOException;

public class NaiveObjectHashProvider implements InternalStateHashProvider {

	private static String nullHash = "0";
	
	public String getSerializationHash(AlgebraicTerm creation, Object object) throws IOException {
		if(object==null)
			return nullHash;
        	return String.valueOf(creation.hashCode());
	}

}
