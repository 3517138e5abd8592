// Stand-in, written for this project, for the JavaSlicer class of the same name. The stand-in
// traces source statements, not bytecode: one Instruction stands for what a method executes at
// one source line.
package de.pritelix.cs.st.javaslicer.common.classRepresentation;

public class Instruction {

	private final ReadMethod method;
	private final int lineNumber;

	Instruction(ReadMethod method, int lineNumber) {
		this.method = method;
		this.lineNumber = lineNumber;
	}

	public ReadMethod getMethod() {
		return this.method;
	}

	public int getLineNumber() {
		return this.lineNumber;
	}

	@Override
	public String toString() {
		return this.method + ":" + this.lineNumber;
	}
}
