// Stand-in, written for this project, for the JavaSlicer class of the same name: a thread named
// in a trace of the stand-in tracer.
package de.pritelix.cs.st.javaslicer.traceResult;

public class ThreadId {

	private final long javaThreadId;
	private final String threadName;

	ThreadId(long javaThreadId, String threadName) {
		this.javaThreadId = javaThreadId;
		this.threadName = threadName;
	}

	public long getJavaThreadId() {
		return this.javaThreadId;
	}

	public String getThreadName() {
		return this.threadName;
	}

	@Override
	public String toString() {
		return this.javaThreadId + " " + this.threadName;
	}
}
