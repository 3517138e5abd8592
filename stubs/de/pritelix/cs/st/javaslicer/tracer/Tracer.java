// Stand-in, written for this project, for the JavaSlicer tracer: it writes the traces that the
// stand-in TraceResult reads. Instead of instrumenting bytecode it instruments the source of a
// JUnit suite (see Instrumenter), compiles the copy, runs it with JUnit and records, for each
// statement executed, its line, the variables it defined and used, the condition it ran under
// and, for a method entry, the call that made it.
//   java -cp <classes and dependencies> de.pritelix.cs.st.javaslicer.tracer.Tracer <suite source> <trace file>
package de.pritelix.cs.st.javaslicer.tracer;

import japa.parser.JavaParser;
import japa.parser.ast.CompilationUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Tracer {

	/** A statement of the source, or the entry into a method. */
	private static final class Site {
		String className, method;
		int line, control;
		boolean entry;
		Set<String> defs, uses;
	}

	/** One activation of a traced method. */
	private static final class Frame {
		int number;
		Map<Integer, Integer> lastEventOfSite = new HashMap<Integer, Integer>();
		List<Integer> returnedFrames = new ArrayList<Integer>();
		List<Integer> pendingEntries = new ArrayList<Integer>();
	}

	private static final List<Site> SITES = new ArrayList<Site>();
	private static final List<String[]> EVENTS = new ArrayList<String[]>();
	private static final Map<Long, String> THREADS = new LinkedHashMap<Long, String>();
	private static final Map<Object, Integer> OBJECTS = new IdentityHashMap<Object, Integer>();
	private static final ThreadLocal<Deque<Frame>> STACKS = new ThreadLocal<Deque<Frame>>() {
		@Override
		protected Deque<Frame> initialValue() {
			return new ArrayDeque<Frame>();
		}
	};
	private static int frames;

	private Tracer() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2)
			throw new IllegalArgumentException("Usage: Tracer <suite source> <trace file>");
		synchronized (Tracer.class) {
			SITES.clear();
			EVENTS.clear();
			THREADS.clear();
			OBJECTS.clear();
			frames = 0;
		}
		CompilationUnit unit = JavaParser.parse(new File(args[0]));
		final String className = new Instrumenter().instrument(unit);

		File directory = java.nio.file.Files.createTempDirectory("instrumented").toFile();
		File copy = new File(directory, className.replace('.', '/') + ".java");
		copy.getParentFile().mkdirs();
		Writer writer = new OutputStreamWriter(new FileOutputStream(copy), "UTF-8");
		writer.write(unit.toString());
		writer.close();
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", System.getProperty("java.class.path"),
				"-d", directory.getPath(), copy.getPath()) != 0)
			throw new IllegalStateException("The instrumented copy of " + args[0] + " does not compile: " + copy);

		// The instrumented copy hides the class of the same name compiled from the original source.
		ClassLoader loader = new URLClassLoader(new URL[] { directory.toURI().toURL() }, Tracer.class.getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(className) && !name.startsWith(className + "$"))
					return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}
		};
		Result result = JUnitCore.runClasses(loader.loadClass(className));
		for (Failure failure : result.getFailures())
			System.err.println(failure);
		write(new File(args[1]));
		System.out.println(className + ": " + result.getRunCount() + " tests run, " + result.getFailureCount() + " failed; "
				+ EVENTS.size() + " events written to " + args[1]);
	}

	static synchronized int register(String className, String method, int line, boolean entry, Set<String> defs, Set<String> uses, int control) {
		Site site = new Site();
		site.className = className;
		site.method = method;
		site.line = line;
		site.entry = entry;
		site.defs = defs;
		site.uses = uses;
		site.control = control;
		SITES.add(site);
		return SITES.size() - 1;
	}

	public static void enter(Object self, int site) {
		Deque<Frame> stack = STACKS.get();
		Frame caller = stack.peek();
		Frame frame = new Frame();
		synchronized (Tracer.class) {
			frame.number = ++frames;
		}
		stack.push(frame);
		int event = record(frame, self, site);
		if (caller != null)
			caller.pendingEntries.add(event);
	}

	public static void exit() {
		Deque<Frame> stack = STACKS.get();
		Frame frame = stack.pop();
		if (!stack.isEmpty())
			stack.peek().returnedFrames.add(frame.number);
	}

	public static void step(Object self, int site) {
		record(STACKS.get().peek(), self, site);
	}

	public static boolean condition(Object self, int site, boolean value) {
		step(self, site);
		return value;
	}

	public static <T> T value(Object self, int site, T value) {
		step(self, site);
		return value;
	}

	/**
	 * Appends the event of a site run in a frame (null outside any traced method, as for field
	 * initializers): locals are qualified by the frame, fields by the object. A statement also uses
	 * what the methods it called returned, and becomes the call of their entries.
	 */
	private static synchronized int record(Frame frame, Object self, int siteNumber) {
		Site site = SITES.get(siteNumber);
		Integer object = 0;
		if (self != null) {
			object = OBJECTS.get(self);
			if (object == null) {
				object = OBJECTS.size() + 1;
				OBJECTS.put(self, object);
			}
		}
		int frameNumber = frame == null ? 0 : frame.number;
		StringBuilder uses = qualify(site.uses, frameNumber, object);
		Integer control = null;
		int number = EVENTS.size();
		if (frame != null && !site.entry) {
			for (Integer returned : frame.returnedFrames)
				uses.append(uses.length() > 0 ? "," : "").append("L").append(returned).append(":$ret");
			frame.returnedFrames.clear();
			for (Integer entry : frame.pendingEntries)
				EVENTS.get(entry)[9] = String.valueOf(number);
			frame.pendingEntries.clear();
			if (site.control >= 0)
				control = frame.lastEventOfSite.get(site.control);
			frame.lastEventOfSite.put(siteNumber, number);
		}
		Thread thread = Thread.currentThread();
		THREADS.put(thread.getId(), thread.getName());
		EVENTS.add(new String[] { String.valueOf(number), String.valueOf(thread.getId()), site.className, site.method,
				String.valueOf(site.line), site.entry ? "entry" : "stmt", orDash(qualify(site.defs, frameNumber, object)), orDash(uses),
				control == null ? "-" : control.toString(), "-" });
		return number;
	}

	private static StringBuilder qualify(Set<String> variables, int frame, int object) {
		StringBuilder qualified = new StringBuilder();
		for (String variable : variables)
			qualified.append(qualified.length() > 0 ? "," : "").append(variable.startsWith("l:") ? "L" + frame : "F" + object)
					.append(":").append(variable.substring(2));
		return qualified;
	}

	private static String orDash(StringBuilder text) {
		return text.length() == 0 ? "-" : text.toString();
	}

	private static synchronized void write(File file) throws java.io.IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		out.write("# Trace of the statements run, one event a line in execution order (format: see TraceResult)\n");
		out.write("# <event> <thread> <class> <method> <line> <stmt|entry> <defs> <uses> <control event> <call event>\n");
		for (Map.Entry<Long, String> thread : THREADS.entrySet())
			out.write("thread " + thread.getKey() + " " + thread.getValue() + "\n");
		for (String[] event : EVENTS)
			out.write(String.join(" ", event) + "\n");
		out.close();
	}
}
