package it.welletor.dei.spy.util.serialization;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import it.welletor.dei.spy.SpyException;

/**
 * The instances that the instance pool generator serialized, read from every
 * "*-SerializedInstances" file of the working directory: a map from pool identifier to a map from
 * instance identifier to the instance.
 */
public class SerializedInstancePool {

	private static final String SUFFIX = "-SerializedInstances";

	private final Map<String, Map<String, Serializable>> instances = new HashMap<String, Map<String, Serializable>>();

	@SuppressWarnings("unchecked")
	public static SerializedInstancePool load() {
		SerializedInstancePool sip = new SerializedInstancePool();
		File[] files = new File(".").listFiles();
		for (File file : files == null ? new File[0] : files) {
			if (!file.getName().endsWith(SUFFIX))
				continue;
			try (FileInputStream fis = new FileInputStream(file)) {
				sip.instances.putAll((Map<String, Map<String, Serializable>>) new ObjectInputStream(fis).readObject());
			} catch (Exception e) {
				throw new SpyException("(E) Unable to read serialized instances from " + file, e);
			}
		}
		return sip;
	}

	/**
	 * @return the instance, or null when the pool has no such instance
	 */
	public Object loadInstance(String pool, String id) {
		Map<String, Serializable> p = instances.get(pool);
		return p == null ? null : p.get(id);
	}
}
