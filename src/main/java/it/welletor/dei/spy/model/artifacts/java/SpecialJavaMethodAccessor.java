/*
 * Wraps a reflective Method as a member accessor tied to any SoftwareArtifact, with a declaring
 * class passed in by the caller rather than taken from the artifact. That class is serialized
 * along with the method name and parameter types, and readObject re-resolves the transient Method
 * against it. The wrapped Method is exposed through getMethod, and equality and hashing follow it.
 */
package it.welletor.dei.spy.model.artifacts.java;

import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.functions.decl.Function;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * This class is a wrapper for the standard reflection {@link Method} Java class
 * providing the capabilities required by the {@link MethodAccessor} interface.
 * 
 * A {@link MethodAccessor} object represents an accessor to a certain class
 * component and can be used to retrieve references to various elements of the
 * class component and to invoke the component itself. It can be seen as an
 * handle to the component.
 * 
 * @see MethodAccessor
 * 
 */
public class SpecialJavaMethodAccessor implements MethodAccessor,
		Serializable {

	private static final long serialVersionUID = -4480244743114409310L;

	/**
	 * Lookup target for readObject. It is not compared with the method's own declaring class, so
	 * it must expose a public method with this name and these parameter types.
	 */
	private Class<?> declaringClass = null;

	/**
	 * Transient since Method is not serializable; readObject restores it after default
	 * deserialization.
	 */
	protected transient Method method = null;

	protected String methodName = null;

	protected Class<?>[] parameterTypes = null;
	private SoftwareArtifact accessor = null;

	public SpecialJavaMethodAccessor(SoftwareArtifact accessor,
			Class<?> declaringClass, Method method) {
		this.accessor = accessor;
		this.method = method;
		methodName = method.getName();
		parameterTypes = method.getParameterTypes();
		this.declaringClass = declaringClass;

	}

	@Override
	public Type[] getGenericParameterTypes() {
		return this.method.getGenericParameterTypes();
	}

	public String toString() {
		return getShortName();
	}

	/**
	 * A null receiver works only for a static method. Access and argument errors are wrapped in
	 * SoftwareArtifactException, while exceptions raised inside the method arrive as
	 * InvocationTargetException.
	 */
	public Object invoke(Object object, Object[] objects)
			throws SoftwareArtifactException, InvocationTargetException {

		Throwable throwedException = null;
		try {
			return this.method.invoke(object, objects);
		} catch (IllegalAccessException e) {
			throwedException = e;
		} catch (IllegalArgumentException e) {
			throwedException = e;
		}

		throw new SoftwareArtifactException("Illegal Invocation",
				throwedException);
	}

	public Type getGenericReturnType() {
		return this.method.getGenericReturnType();
	}

	public String getShortName() {
		return this.method.getName();
	}

	public SoftwareArtifact getSoftwareAccessor() {
		return this.accessor;
	}

	/**
	 * Same value as getShortName, so overloads are not told apart by this name.
	 */
	public String getUniqueName() {
		return this.method.getName();
	}

	@Override
	public Type[] getGenericExceptionTypes() {
		return this.method.getGenericExceptionTypes();
	}

	public Method getMethod() {
		return this.method;
	}

	public Class<?> getReturnType() {
		return this.method.getReturnType();
	}

	public int hashCode() {
		return this.method.hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof SpecialJavaMethodAccessor))
			return false;
		return this.method.equals(((SpecialJavaMethodAccessor) o).method);
	}

	/**
	 * Out-of-range positions throw IllegalArgumentException. Primitive parameter types listed as
	 * keys in Function.primitive2boxedTypes are returned as their mapped type.
	 */
	public Class<?> getFormalParameterAt(int pos) {
		Class<?>[] params = this.method.getParameterTypes();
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

	private void readObject(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		// Must come first so that declaringClass, methodName and parameterTypes are available for
		// the lookup.
		stream.defaultReadObject();
		try {

			// getMethod finds public methods only, including inherited ones. SecurityException and
			// NoSuchMethodException both surface as unchecked RuntimeException.
			this.method = declaringClass.getMethod(this.methodName, parameterTypes);

		} catch (SecurityException e) {
			throw new RuntimeException(
					"Unable to deserialize the component method accessor: unable to find method "
							+ this.methodName + " with parameters " + Arrays.toString(parameterTypes),
					e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(
					"Unable to deserialize the component method accessor: unable to find method "
							+ this.methodName + " with parameters " + Arrays.toString(parameterTypes),
					e);
		}
	}

}
