package it.welletor.dei.spy.util;

import java.io.File;

/**
 * Looks a program up on the PATH, as the shell's which does.
 */
public class Which {

	/**
	 * @return the path of the first executable named program on the PATH, or null
	 */
	public static String which(String program) {
		String path = System.getenv("PATH");
		if (path == null)
			return null;
		for (String dir : path.split(File.pathSeparator)) {
			File candidate = new File(dir, program);
			if (candidate.isFile() && candidate.canExecute())
				return candidate.getAbsolutePath();
		}
		return null;
	}
}
