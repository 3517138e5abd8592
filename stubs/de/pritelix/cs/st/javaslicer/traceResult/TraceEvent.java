// Stand-in, written for this project, for the events of a JavaSlicer trace: one line of a trace
// of the stand-in tracer, i.e. one execution of a statement (or the entry into a method), with the
// variables it defined and used. Only the stand-in Slicer reads it.
package de.pritelix.cs.st.javaslicer.traceResult;

import de.pritelix.cs.st.javaslicer.common.classRepresentation.Instruction;

import java.util.Set;

public final class TraceEvent {

	public final long threadId;
	public final Instruction instruction;
	/** A method entry: it defines the parameters and stands for no statement of its own. */
	public final boolean entry;
	/** Variables as L<frame>:<name> for locals and F<object>:<name> for fields. */
	public final Set<String> defs;
	public final Set<String> uses;
	/** The event of the condition this execution depends on, or -1. */
	public final int control;
	/** For an entry, the event of the statement that made the call, or -1. */
	public final int call;

	TraceEvent(long threadId, Instruction instruction, boolean entry, Set<String> defs, Set<String> uses, int control, int call) {
		this.threadId = threadId;
		this.instruction = instruction;
		this.entry = entry;
		this.defs = defs;
		this.uses = uses;
		this.control = control;
		this.call = call;
	}
}
