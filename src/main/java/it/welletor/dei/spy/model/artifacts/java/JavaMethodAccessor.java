/*
 * Wraps a reflective Method so a class artifact can expose it as a named, invocable member with
 * typed parameters. The Method itself is transient. The method name, the parameter types and the
 * artifact's accessor class are serialized instead, and readObject uses them to find the method
 * again. Equality and hashing delegate to the wrapped Method, so on a deserialized copy they
 * depend on that lookup having succeeded.
 */
package it.welletor.dei.spy.model.artifacts.java;

import it.welletor.dei.spy.model.artifacts.MethodAccessor;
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
public class JavaMethodAccessor implements MethodAccessor, IJavaMemberWrapper,
	Serializable {

    private static final long serialVersionUID = -4480244743114409310L;

    /**
     * Transient since Method is not serializable; readObject rebuilds it from methodName and
     * parameterTypes.
     */
    protected transient Method method = null;

    protected String methodName = null;

    protected Class<?>[] parameterTypes = null;
    private JavaClassArtifact accessor = null;

    /**
     * Taken from the artifact at construction and used as the class searched when the method is
     * looked up again on deserialization.
     */
    private Class<?> accessorClass = null;

    public JavaMethodAccessor(JavaClassArtifact accessor, Method method) {
	this.accessor = accessor;
	this.accessorClass = accessor.getAccessorClass();

	this.method = method;
	methodName = method.getName();
	parameterTypes = method.getParameterTypes();

    }

    @Override
    public Type[] getGenericParameterTypes() {
	return this.method.getGenericParameterTypes();
    }

    public String toString() {
	return getShortName();
    }

    /**
     * The receiver may be null only for a static method. Access and argument errors are wrapped in
     * SoftwareArtifactException, while an exception thrown by the method itself propagates as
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

    public JavaClassArtifact getSoftwareAccessor() {
	return this.accessor;
    }

    /**
     * Returns the bare method name, so overloads of one method share the same unique name.
     */
    public String getUniqueName() {
	return this.method.getName();
    }

    @Override
    public Type[] getGenericExceptionTypes() {
	return this.method.getGenericExceptionTypes();
    }

    @Override
    public Method getMember() {
	return this.method;
    }

    public Class<?> getReturnType() {
	return this.method.getReturnType();
    }

    public int hashCode() {
	return this.method.hashCode();
    }

    public boolean equals(Object o) {
	if (!(o instanceof JavaMethodAccessor))
	    return false;
	return this.method.equals(((JavaMethodAccessor) o).method);
    }

    /**
     * Reads the live method. A position outside 0 to count-1 throws IllegalArgumentException. A
     * type that is a key in Function.primitive2boxedTypes is swapped for its mapped value, and any
     * other type is returned unchanged.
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

    /**
     * Uses the array saved at construction, which holds the same types the method reported then.
     */
    public int getNumberOfFormalParameters() {
	return this.parameterTypes.length;
    }

    private void readObject(ObjectInputStream stream)
	    throws IOException, ClassNotFoundException {
	stream.defaultReadObject();
	try {

	    // Class.getMethod matches only public methods, inherited ones included, with this exact
	    // name and parameter types. A missing match becomes an unchecked RuntimeException whose
	    // message also names this accessor's runtime class.
	    this.method = accessorClass.getMethod(this.methodName, parameterTypes);

	} catch (SecurityException e) {
	    throw new RuntimeException(
		    "Unable to deserialize the component method accessor: unable to find method "
			    + this.methodName + " with parameters " + Arrays.toString(parameterTypes),
		    e);
	} catch (NoSuchMethodException e) {
	    throw new RuntimeException(
		    "Unable to deserialize the component method accessor: unable to find method "
			    + this.methodName + " with parameters " + Arrays.toString(parameterTypes)
			    + " runtime class: " + this.getClass(),
		    e);
	}
    }

}
