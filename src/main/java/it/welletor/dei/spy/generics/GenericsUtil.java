/*
 * Turns a reflective Type into a Class, using the generic bindings of a Java class artifact for
 * type variables. A type variable with no binding falls back to its first bound, and a
 * parameterized type resolves to its raw class. Any other Type kind gives null, and any other
 * artifact gets a direct cast.
 */
package it.welletor.dei.spy.generics;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.java.JavaClassArtifact;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public abstract class GenericsUtil {
	
	
	public static Class<?> resolveGenericType(SoftwareArtifact accessor, Type type) {
		if(accessor instanceof JavaClassArtifact)
			return resolveGenericType((JavaClassArtifact)accessor, type);
		else return (Class) type;
	}
	private static Class<?> resolveGenericType(JavaClassArtifact accessor, Type type){
		if (type instanceof TypeVariable<?>) {
            TypeVariable<?> typeVariable = (TypeVariable<?>) type;
            Class<?> resolvedClass = 
            		(accessor).getGenericBinding(typeVariable.getName());
            if(resolvedClass==null) {
            	// An unbound variable uses its first bound, and with no declared bound this is
            	// Object, so for T extends Number the result is Number.
            	Type boundType=typeVariable.getBounds()[0]; 
                resolvedClass=resolveGenericType(accessor,boundType);
            }
		   return resolvedClass;
		}
		else if(type instanceof Class<?>){
				return  (Class<?>) type;
		 }
		
		else if(type instanceof ParameterizedType) {
			return resolveGenericType(accessor, (((ParameterizedType)type).getRawType()));
		 }
		return null;
		
	      
	}

}
