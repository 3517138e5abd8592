/*
 * Variant of MethodAccessor whose invoke needs only the actual parameters, with no target object.
 */
package it.welletor.dei.spy.model.artifacts;

import java.lang.reflect.InvocationTargetException;

public interface ConstructorAccessor extends MethodAccessor{
	
	
	Object invoke(Object[] actualParameters) throws SoftwareArtifactException, InvocationTargetException;

}
