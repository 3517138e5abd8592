/*
 * Adds to the member view an invoke on a target object with actual parameters, along with the raw
 * and generic return types and the generic exception types.
 */
package it.welletor.dei.spy.model.artifacts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;

public interface MethodAccessor extends MemberAccessor{

	@Override
	Type[] getGenericParameterTypes();
	
	Object invoke(Object objectToInvokeTheMethodUpon, Object[] actualParameters) throws SoftwareArtifactException, InvocationTargetException;
	
	Type getGenericReturnType();

	Type[] getGenericExceptionTypes();
	
	Class<?> getReturnType();

	
}
