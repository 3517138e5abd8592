/*
 * Wraps a reflective constructor so a class artifact can treat it as an invocable member that
 * creates instances. Callers query its parameter types or call invoke. The Constructor is
 * transient, so the owner class and the parameter types are kept as plain fields, and readObject
 * uses them to look the constructor up again after deserialization. Equality follows the wrapped
 * Constructor, while the hash code is computed once and serialized with the object.
 */
package it.welletor.dei.spy.model.artifacts.java;

import it.welletor.dei.spy.model.artifacts.ConstructorAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.functions.decl.Function;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.Arrays;

public class JavaConstructorAccessor implements ConstructorAccessor,
		IJavaMemberWrapper, Serializable {

	private static final long serialVersionUID = 2038009545829426372L;

	/**
	 * Transient because a reflective Constructor is not serializable; it stays null after default
	 * deserialization until readObject restores it.
	 */
	private transient Constructor<?> constructor;

	private JavaClassArtifact accessor = null;

	private final Class<?> ownerClass;

	private final Class<?>[] parameterTypes;

	/**
	 * Cached at construction and not transient, so a deserialized copy keeps the same value
	 * without consulting the restored constructor.
	 */
	private int hashCode;

	public JavaConstructorAccessor(JavaClassArtifact accessor,
			Constructor<?> constructor) {
		this.accessor = accessor;
		this.constructor = constructor;
		this.hashCode = this.constructor.hashCode();

		this.ownerClass = accessor.getAccessorClass();
		this.parameterTypes = constructor.getParameterTypes();
	}

	public Type[] getGenericParameterTypes() {
		return this.constructor.getGenericParameterTypes();
	}

	/**
	 * The receiver argument is ignored because a constructor needs none. Argument, access and
	 * instantiation errors become a SoftwareArtifactException carrying the cause, while an
	 * exception thrown by the constructor body passes out as InvocationTargetException.
	 */
	public Object invoke(Object object, Object[] objects)
			throws SoftwareArtifactException, InvocationTargetException {
		Throwable throwedResult = null;
		try {
			return this.constructor.newInstance(objects);
		} catch (IllegalArgumentException e) {
			throwedResult = e;
		} catch (IllegalAccessException e) {
			throwedResult = e;
		} catch (InstantiationException e) {
			throwedResult = e;
		}

		throw new SoftwareArtifactException("Invalid Invocation", throwedResult);
	}

	@Override
	public String getShortName() {
		return this.accessor.getShortName();
	}

	@Override
	public SoftwareArtifact getSoftwareAccessor() {
		return this.accessor;
	}

	@Override
	public String getUniqueName() {
		return this.constructor.getName();
	}

	@Override
	public Constructor<?> getMember() {
		return constructor;
	}

	public int hashCode() {
		return this.hashCode;
	}

	public String toString() {
		return this.getShortName();
	}

	public boolean equals(Object o) {
		if (!(o instanceof JavaConstructorAccessor))
			return false;
		return this.constructor.equals(((JavaConstructorAccessor) o).constructor);
	}

	/**
	 * A constructor yields an instance of its owner, so the owner class is reported as the return
	 * type.
	 */
	public Class<?> getReturnType() {
		return this.ownerClass;
	}

	/**
	 * Reads the live constructor. A position outside 0 to count-1 throws, so pos 2 on a
	 * two-parameter constructor fails. A type found as a key in Function.primitive2boxedTypes is
	 * replaced by its mapped value.
	 */
	public Class<?> getFormalParameterAt(int pos) {
		Class<?>[] params = this.constructor.getParameterTypes();
		if (pos < 0 || pos >= params.length)
			throw new IllegalArgumentException("Parameter out of bounds");

		Class<?> type = params[pos];
		if (Function.primitive2boxedTypes.containsKey(type)) {
			return Function.primitive2boxedTypes.get(type);
		}
		return type;
	}

	public int getNumberOfFormalParameters() {
		return this.parameterTypes.length;
	}

	public Object invoke(Object[] objects) throws SoftwareArtifactException,
			InvocationTargetException {
		return this.invoke(null, objects);
	}

	@Override
	public Type getGenericReturnType() {
		throw new UnsupportedOperationException(
				"No Generic Return type for a Java Constructor");
	}

	@Override
	public Type[] getGenericExceptionTypes() {
		return this.constructor.getGenericExceptionTypes();
	}

	private void readObject(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		// Must run first so that ownerClass and parameterTypes are populated before the lookup.
		stream.defaultReadObject();

		try {

			// Searches only constructors declared by ownerClass with exactly these parameter
			// types; a failed lookup becomes an unchecked RuntimeException.
			this.constructor = ownerClass.getDeclaredConstructor(parameterTypes);

		} catch (SecurityException e) {
			throw new RuntimeException(
					"Unable to deserialize the component method accessor: unable to find constructor with parameters "
							+ Arrays.toString(parameterTypes), e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(
					"Unable to deserialize the component method accessor: unable to find constructor with parameters "
							+ Arrays.toString(parameterTypes), e);
		}
	}

}
