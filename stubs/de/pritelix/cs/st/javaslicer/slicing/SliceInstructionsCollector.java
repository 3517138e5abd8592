// Stand-in, written for this project, for the JavaSlicer class of the same name: gathers the
// instructions a Slicer puts in the slice.
package de.pritelix.cs.st.javaslicer.slicing;

import de.pritelix.cs.st.javaslicer.common.classRepresentation.Instruction;

import java.util.LinkedHashSet;
import java.util.Set;

public class SliceInstructionsCollector {

	private final Set<Instruction> dynamicSlice = new LinkedHashSet<Instruction>();

	void visit(Instruction instruction) {
		this.dynamicSlice.add(instruction);
	}

	public Set<Instruction> getDynamicSlice() {
		return this.dynamicSlice;
	}
}
