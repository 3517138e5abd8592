// Stand-in, written for this project, for the JavaSlicer class of the same name: a class seen in
// a trace of the stand-in tracer (de.pritelix.cs.st.javaslicer.tracer.Tracer).
package de.pritelix.cs.st.javaslicer.common.classRepresentation;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReadClass {

	private final String name;
	private final Map<String, ReadMethod> methods = new LinkedHashMap<String, ReadMethod>();

	public ReadClass(String name) {
		this.name = name;
	}

	/** The binary name, e.g. examples.TestSuiteToSlice. */
	public String getName() {
		return this.name;
	}

	/** The method of that name seen in the trace, or null. */
	public ReadMethod getMethod(String methodName) {
		return this.methods.get(methodName);
	}

	/** The one instruction standing for the statements of a method at a line, made on first use. */
	public Instruction getInstruction(String methodName, int line) {
		ReadMethod method = this.methods.get(methodName);
		if (method == null) {
			method = new ReadMethod(this, methodName);
			this.methods.put(methodName, method);
		}
		return method.getInstruction(line);
	}

	@Override
	public String toString() {
		return this.name;
	}
}
