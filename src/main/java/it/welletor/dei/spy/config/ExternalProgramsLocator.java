package it.welletor.dei.spy.config;

import it.welletor.dei.spy.util.Which;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for configuration of paths for external programs. Defaults are
 * loaded from properties file "externalprograms.conf". Program is looked up if
 * default configuration is not provided for it in a proper location.
 * 
 */
public abstract class ExternalProgramsLocator {
	/** The log. */
	private static Log log = LogFactory.getLog("Spy.Configuration");
	
	/**
	 * Stays false whenever the properties file could not be read, so every lookup then falls back
	 * to "which".
	 */
	private static Properties configuredLocations = null;
	private static boolean locationsAreValid = false;
	
	
	static {
		/* Load defaults from properties file */
		configuredLocations = new Properties();
		// The path is relative to the working directory of the JVM, not to the class location.
		File f = new File("externalprograms.conf");
		// Creating an empty file up front means the load below still succeeds and yields no
		// entries when no configuration exists yet.
		if (! f.exists()) try {
			f.createNewFile();
		} catch (IOException e) {
			log.warn("(W) ExternalProgramsLocator: Unable to create externalprograms.conf ");
		}
		if (! f.exists()) locationsAreValid = false;
		try {			
			// An IOException while reading leaves locationsAreValid false, so configured entries
			// are ignored even if some were read.
			try (FileInputStream in = new FileInputStream("externalprograms.conf")) {
				configuredLocations.load(in);
			}
			locationsAreValid = true;
		} catch (FileNotFoundException e) {
			/* Do nothing (locationsAreValid = false) */
			locationsAreValid = false;
		} catch (IOException e) {
			/* Do nothing (locationsAreValid = false) */
			locationsAreValid = false;
		}
	}

	/**
	 * Gets configured location for the external program. 
	 *
	 * @param program the program
	 * @return the default location for the program
	 */
	private static String getDefaultLocation(String program) {
		// Returns null both when the file is unusable and when the program has no entry; callers
		// treat the two cases alike.
		if (locationsAreValid) return configuredLocations.getProperty(program);
		return null;
	}

	/**
	 * Locates the provided external program on disk. Tries first to get 
	 * default location for the program from configuration properties file.
	 * If no default is provided on configuration file (or any error occurs
	 * while reading it) then uses program "which" to find program on disk.
	 *
	 * @param program the name of the program to be located
	 * @return the path to the program
	 */
	public static String locate(String program) {
		// Lookup order is the configured path first, then "which"; a configured entry always wins,
		// even if it points nowhere.
		String location = null;
		/* Get default location from application's configuration file */
		location = getDefaultLocation(program);
		if (location != null) {
			log.debug("(I) Configured location for " + program + " is " + location);
			return location;
		} else log.debug("(I) Location not configured for " + program + ", falling to which");
		/* If none is provided use "which" to look it up */
		location = Which.which(program);
		// Never returns null: a program found by neither route raises IllegalArgumentException.
		if (location != null) return location;
		
		/* If that's not even the case throw an exception */
		throw new IllegalArgumentException("(E) Unable to locate or get configured location for program " + program);
	}
}
