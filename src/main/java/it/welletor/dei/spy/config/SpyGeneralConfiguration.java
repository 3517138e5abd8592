/*
 * Holds the model and output directories in one shared instance reached through v(); both paths
 * are relative to the working directory.
 */
package it.welletor.dei.spy.config;

import java.io.File;

public class SpyGeneralConfiguration {
	
	private File modelDirectory = null;
	private File outputDirectory = null;
	
	private SpyGeneralConfiguration() {
		modelDirectory = new File("../output/models/");
		if (! modelDirectory.exists()) modelDirectory.mkdirs();
		outputDirectory = new File("../output/site/specs");
		if (! outputDirectory.exists()) outputDirectory.mkdirs();
	}

	/**
	 * Built when the class initializes, so both directories are created before any caller gets the
	 * instance.
	 */
	private static SpyGeneralConfiguration v = new SpyGeneralConfiguration();
	
	public static SpyGeneralConfiguration v() {
		return v;
	}

	public File getModelDirectory() {
		return modelDirectory;
	}
	
	public File getOutputDirectory() {
		return outputDirectory;
	}	
}
