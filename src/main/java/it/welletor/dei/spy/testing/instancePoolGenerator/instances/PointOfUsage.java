package it.welletor.dei.spy.testing.instancePoolGenerator.instances;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * An argument position of a method or constructor of the class under test. The pool identifier
 * depends only on the member's name, its parameter types and the position, so a point built by
 * reflection for the same member and position gives the same pool, e.g. "setLevel(int)#0" or
 * "ZipOutputStream(OutputStream)#0".
 */
public class PointOfUsage {

	private String memberName;
	private Class<?>[] parameterTypes;
	private int argumentPosition;

	public PointOfUsage(Method method, int argumentPosition) {
		this(method.getName(), method.getParameterTypes(), argumentPosition);
	}

	public PointOfUsage(Constructor<?> constructor, int argumentPosition) {
		this(constructor.getDeclaringClass().getSimpleName(), constructor.getParameterTypes(), argumentPosition);
	}

	private PointOfUsage(String memberName, Class<?>[] parameterTypes, int argumentPosition) {
		this.memberName = memberName;
		this.parameterTypes = parameterTypes;
		this.argumentPosition = argumentPosition;
	}

	public int getArgumentPosition() {
		return this.argumentPosition;
	}

	Class<?> getParameterType() {
		return this.parameterTypes[this.argumentPosition];
	}

	public String generateInstancePoolIdentifier() {
		StringBuilder identifier = new StringBuilder(this.memberName).append("(");
		for (int i = 0; i < this.parameterTypes.length; i++)
			identifier.append(i > 0 ? "," : "").append(this.parameterTypes[i].getSimpleName());
		return identifier.append(")#").append(this.argumentPosition).toString();
	}
}
