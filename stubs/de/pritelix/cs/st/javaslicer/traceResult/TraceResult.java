// Stand-in, written for this project, for the JavaSlicer class of the same name. It reads the
// text traces written by the stand-in tracer (de.pritelix.cs.st.javaslicer.tracer.Tracer):
//   # comment
//   thread <java thread id> <thread name>
//   <event> <thread id> <class> <method> <line> <stmt|entry> <defs> <uses> <control> <call>
// Events are numbered from 0 in execution order; defs and uses are comma-separated variables
// (L<frame>:<name> a local of one method activation, F<object>:<name> a field of one object,
// L<frame>:$ret the value an activation returned), or -; control and call are event numbers or -.
package de.pritelix.cs.st.javaslicer.traceResult;

import de.pritelix.cs.st.javaslicer.common.classRepresentation.ReadClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TraceResult {

	private final List<ThreadId> threads = new ArrayList<ThreadId>();
	private final Map<String, ReadClass> readClasses = new LinkedHashMap<String, ReadClass>();
	private final List<TraceEvent> events = new ArrayList<TraceEvent>();

	public static TraceResult readFrom(File file) throws IOException {
		TraceResult result = new TraceResult();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				try {
					result.parse(line);
				} catch (RuntimeException e) {
					throw new IOException(file + ":" + number + ": not a trace line: " + line, e);
				}
			}
		} finally {
			reader.close();
		}
		return result;
	}

	private void parse(String line) {
		String[] fields = line.split(" ");
		if (fields[0].equals("thread")) {
			this.threads.add(new ThreadId(Long.parseLong(fields[1]), line.substring(line.indexOf(' ', 7) + 1)));
			return;
		}
		if (fields.length != 10 || Integer.parseInt(fields[0]) != this.events.size())
			throw new IllegalArgumentException("events must be numbered in order and have 10 fields");
		ReadClass readClass = this.readClasses.get(fields[2]);
		if (readClass == null) {
			readClass = new ReadClass(fields[2]);
			this.readClasses.put(fields[2], readClass);
		}
		this.events.add(new TraceEvent(Long.parseLong(fields[1]), readClass.getInstruction(fields[3], Integer.parseInt(fields[4])),
				fields[5].equals("entry"), variables(fields[6]), variables(fields[7]), number(fields[8]), number(fields[9])));
	}

	private static Set<String> variables(String field) {
		return field.equals("-") ? Collections.<String>emptySet() : new LinkedHashSet<String>(Arrays.asList(field.split(",")));
	}

	private static int number(String field) {
		return field.equals("-") ? -1 : Integer.parseInt(field);
	}

	public List<ThreadId> getThreads() {
		return this.threads;
	}

	public List<ReadClass> getReadClasses() {
		return new ArrayList<ReadClass>(this.readClasses.values());
	}

	/** All events, of every thread, in execution order; for the stand-in Slicer. */
	public List<TraceEvent> getEvents() {
		return this.events;
	}
}
