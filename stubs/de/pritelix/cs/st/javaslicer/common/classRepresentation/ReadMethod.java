// Stand-in, written for this project, for the JavaSlicer class of the same name: a method of a
// traced class; overloads share one ReadMethod, since the trace names methods without signature.
package de.pritelix.cs.st.javaslicer.common.classRepresentation;

import java.util.HashMap;
import java.util.Map;

public class ReadMethod {

	private final ReadClass readClass;
	private final String name;
	private final Map<Integer, Instruction> instructions = new HashMap<Integer, Instruction>();

	ReadMethod(ReadClass readClass, String name) {
		this.readClass = readClass;
		this.name = name;
	}

	public ReadClass getReadClass() {
		return this.readClass;
	}

	public String getName() {
		return this.name;
	}

	Instruction getInstruction(int line) {
		Instruction instruction = this.instructions.get(line);
		if (instruction == null) {
			instruction = new Instruction(this, line);
			this.instructions.put(line, instruction);
		}
		return instruction;
	}

	@Override
	public String toString() {
		return this.readClass.getName() + "." + this.name;
	}
}
