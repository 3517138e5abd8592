// Stand-in, written for this project, for the JavaSlicer class of the same name. A criterion
// "pkg.Class.method:line:{var}" asks for the value that var has each time the statements of that
// line run; "pkg.Class.method:line:*" for every variable they use. The statements of the line are
// not part of the slice unless other statements depend on them.
package de.pritelix.cs.st.javaslicer.slicing;

import de.pritelix.cs.st.javaslicer.common.classRepresentation.Instruction;
import de.pritelix.cs.st.javaslicer.common.classRepresentation.ReadClass;
import de.pritelix.cs.st.javaslicer.common.classRepresentation.ReadMethod;

import java.util.List;

public class StaticSlicingCriterion implements SlicingCriterion {

	private final ReadMethod method;
	private final int line;
	/** null for all the variables used. */
	private final String variable;

	private StaticSlicingCriterion(ReadMethod method, int line, String variable) {
		this.method = method;
		this.line = line;
		this.variable = variable;
	}

	/**
	 * @throws IllegalArgumentException if the text is malformed or names a method the trace
	 *         never entered
	 */
	public static StaticSlicingCriterion parse(String criterion, List<ReadClass> readClasses) {
		String[] parts = criterion.split(":");
		int dot = parts[0].lastIndexOf('.');
		if (parts.length != 3 || dot < 0 || !(parts[2].equals("*") || parts[2].matches("\\{\\w+\\}")))
			throw new IllegalArgumentException("Criterion must be class.method:line:{variable} or class.method:line:*, got " + criterion);
		ReadMethod method = null;
		for (ReadClass readClass : readClasses)
			if (readClass.getName().equals(parts[0].substring(0, dot)))
				method = readClass.getMethod(parts[0].substring(dot + 1));
		if (method == null)
			throw new IllegalArgumentException("The trace never entered " + parts[0]);
		String variable = parts[2].equals("*") ? null : parts[2].substring(1, parts[2].length() - 1);
		return new StaticSlicingCriterion(method, Integer.parseInt(parts[1]), variable);
	}

	boolean matches(Instruction instruction) {
		return instruction.getMethod() == this.method && instruction.getLineNumber() == this.line;
	}

	/** Whether a (qualified) variable used at the criterion's line is one asked for. */
	boolean asksFor(String usedVariable) {
		return this.variable == null || usedVariable.substring(usedVariable.indexOf(':') + 1).equals(this.variable);
	}

	@Override
	public String toString() {
		return this.method + ":" + this.line + ":" + (this.variable == null ? "*" : "{" + this.variable + "}");
	}
}
