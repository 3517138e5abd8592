/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Written for Spy from its own calls only.
 */
package net.xeoh.plugins.base.impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.annotations.Capabilities;
import net.xeoh.plugins.base.annotations.PluginImplementation;
import net.xeoh.plugins.base.annotations.injections.InjectPlugin;
import net.xeoh.plugins.base.util.uri.ClassURI;

/**
 * Finds the classes marked with PluginImplementation in the directories and jars of the class path
 * (following the Class-Path of jar manifests), creates each once, ordered by class name, and fills
 * their InjectPlugin fields.
 */
public class PluginManagerImpl implements PluginManager {

	private static final byte[] MARK = "Lnet/xeoh/plugins/base/annotations/PluginImplementation;".getBytes();

	private final Map<String, Object> plugins = new TreeMap<String, Object>();

	public void addPluginsFrom(URI uri) {
		// This stub accepts only ClassURI.CLASSPATH and throws IllegalArgumentException for any
		// other URI, unlike JSPF, whose addPluginsFrom also loads plugins from other locations
		// such as a file URI of a plugin directory or jar.
		if (!ClassURI.CLASSPATH.equals(uri))
			throw new IllegalArgumentException("Unsupported plugin location " + uri);
		TreeSet<String> classNames = new TreeSet<String>();
		TreeSet<String> seen = new TreeSet<String>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			scan(new File(entry).getAbsoluteFile(), classNames, seen);
		try {
			for (String name : classNames) {
				Class<?> type = Class.forName(name);
				if (type.isAnnotationPresent(PluginImplementation.class) && !plugins.containsKey(name))
					plugins.put(name, type.newInstance());
			}
			for (Object plugin : plugins.values())
				inject(plugin);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to load plugins", e);
		}
	}

	public Collection<Object> getPlugins() {
		return plugins.values();
	}

	private void inject(Object plugin) throws Exception {
		for (Field field : plugin.getClass().getFields()) {
			InjectPlugin injection = field.getAnnotation(InjectPlugin.class);
			if (injection == null)
				continue;
			Object chosen = null;
			for (Object candidate : plugins.values())
				if (chosen == null && field.getType().isInstance(candidate)
						&& capabilities(candidate).containsAll(Arrays.asList(injection.requiredCapabilities())))
					chosen = candidate;
			if (chosen == null && !injection.isOptional())
				throw new IllegalStateException("No plugin for " + field);
			field.set(plugin, chosen);
		}
	}

	private static List<String> capabilities(Object plugin) throws Exception {
		List<String> result = new ArrayList<String>();
		for (Method method : plugin.getClass().getMethods())
			if (method.isAnnotationPresent(Capabilities.class))
				result.addAll(Arrays.asList((String[]) method.invoke(plugin)));
		return result;
	}

	private static void scan(File location, Collection<String> classNames, Collection<String> seen) {
		if (!seen.add(location.getPath()))
			return;
		try {
			if (location.isDirectory()) {
				scanDirectory(location, "", classNames);
			} else if (location.isFile()) {
				JarFile jar = new JarFile(location);
				try {
					for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements();) {
						ZipEntry entry = e.nextElement();
						if (entry.getName().endsWith(".class") && isPlugin(jar.getInputStream(entry)))
							classNames.add(className(entry.getName()));
					}
					Manifest manifest = jar.getManifest();
					String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
					if (classPath != null)
						for (String ref : classPath.trim().split("\\s+"))
							scan(new File(location.getParentFile().toURI().resolve(ref)), classNames, seen);
				} finally {
					jar.close();
				}
			}
		} catch (IOException e) {
			// a class path entry that cannot be read holds no plugins
		}
	}

	private static void scanDirectory(File dir, String prefix, Collection<String> classNames) throws IOException {
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (file.isDirectory())
				scanDirectory(file, prefix + file.getName() + "/", classNames);
			else if (file.getName().endsWith(".class") && isPlugin(new FileInputStream(file)))
				classNames.add(className(prefix + file.getName()));
		}
	}

	private static String className(String path) {
		return path.substring(0, path.length() - ".class".length()).replace('/', '.');
	}

	private static boolean isPlugin(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
		} finally {
			in.close();
		}
		byte[] data = bytes.toByteArray();
		outer: for (int i = 0; i + MARK.length <= data.length; i++) {
			for (int j = 0; j < MARK.length; j++)
				if (data[i + j] != MARK[j])
					continue outer;
			return true;
		}
		return false;
	}
}
