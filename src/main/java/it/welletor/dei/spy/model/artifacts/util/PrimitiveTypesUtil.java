/*
 * Builds a constant term for a value of a given type by fetching the Java class artifact for that
 * type and pairing it with the value; a configuration failure is rethrown unchecked.
 */
package it.welletor.dei.spy.model.artifacts.util;

import it.welletor.dei.spy.config.ConfigurationException;
import it.welletor.dei.spy.model.artifacts.java.JavaClassArtifact;
import it.welletor.dei.spy.model.terms.ConstantTerm;
import it.welletor.dei.spy.model.terms.Term;

public final class PrimitiveTypesUtil {

	public static Term buildPrimitiveConstant(Object obj, Class<?> type) {
		JavaClassArtifact swAccessor = null;
		try {
			swAccessor = JavaClassArtifact.getArtifact(type);
		} catch (ConfigurationException e) {
			throw new RuntimeException(e);
		}

		return new ConstantTerm(swAccessor, obj);
	}
}
