// Stand-in, written for this project, for the JavaSlicer class of the same name: a backward
// dynamic slicer over the statement events of a TraceResult.
package de.pritelix.cs.st.javaslicer.slicing;

import de.pritelix.cs.st.javaslicer.traceResult.ThreadId;
import de.pritelix.cs.st.javaslicer.traceResult.TraceEvent;
import de.pritelix.cs.st.javaslicer.traceResult.TraceResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Slicer {

	private final TraceResult trace;
	private final List<SliceInstructionsCollector> visitors = new ArrayList<SliceInstructionsCollector>();

	public Slicer(TraceResult trace) {
		this.trace = trace;
	}

	public void addSliceVisitor(SliceInstructionsCollector visitor) {
		this.visitors.add(visitor);
	}

	/**
	 * Walks the thread's events from the last one back. An event joins the slice when it defines
	 * a variable whose value is still needed, or when a slice event depends on it: as the
	 * condition it ran under, or as the call that entered its method. Its definitions are then
	 * satisfied and its uses become needed. At an event of a criterion's line the variables asked
	 * for become needed. A call found needed after the walk passed it starts another walk.
	 * 
	 * @param multithreaded ignored: the stand-in slices in the calling thread
	 */
	public void process(ThreadId thread, List<SlicingCriterion> criteria, boolean multithreaded) throws InterruptedException {
		if (thread == null)
			throw new IllegalArgumentException("No thread to slice");
		List<TraceEvent> events = this.trace.getEvents();
		boolean[] needed = new boolean[events.size()];
		boolean[] inSlice = new boolean[events.size()];
		boolean walkAgain = true;
		while (walkAgain) {
			walkAgain = false;
			Set<String> live = new HashSet<String>();
			for (int i = events.size() - 1; i >= 0; i--) {
				if (Thread.interrupted())
					throw new InterruptedException();
				TraceEvent event = events.get(i);
				if (event.threadId != thread.getJavaThreadId())
					continue;
				if (needed[i] || definesAny(event, live)) {
					inSlice[i] = true;
					live.removeAll(event.defs);
					live.addAll(event.uses);
					if (event.control >= 0)
						needed[event.control] = true;
					if (event.call > i && !needed[event.call])
						walkAgain = true;
					if (event.call >= 0)
						needed[event.call] = true;
				}
				for (SlicingCriterion criterion : criteria)
					if (((StaticSlicingCriterion) criterion).matches(event.instruction) && !event.entry)
						for (String used : event.uses)
							if (((StaticSlicingCriterion) criterion).asksFor(used))
								live.add(used);
			}
		}
		for (int i = 0; i < events.size(); i++)
			if (inSlice[i] && !events.get(i).entry)
				for (SliceInstructionsCollector visitor : this.visitors)
					visitor.visit(events.get(i).instruction);
	}

	private static boolean definesAny(TraceEvent event, Set<String> live) {
		for (String defined : event.defs)
			if (live.contains(defined))
				return true;
		return false;
	}
}
