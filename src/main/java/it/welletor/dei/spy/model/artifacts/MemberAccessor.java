package it.welletor.dei.spy.model.artifacts;

import java.lang.reflect.Type;

public interface MemberAccessor {
	
	String getUniqueName();
	
	String getShortName();
	
	SoftwareArtifact getSoftwareAccessor();
	
	/**
	 * Raw class of the parameter at position i, for 0 <= i < getNumberOfFormalParameters().
	 */
	Class<?> getFormalParameterAt(int i);

	int getNumberOfFormalParameters();
	
	//return an array composed of object type of parameterized methods, or of Generics.
	Type[] getGenericParameterTypes();
	
}
