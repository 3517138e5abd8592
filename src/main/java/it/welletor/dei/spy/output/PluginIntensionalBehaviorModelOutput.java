/*
 * Writes an intensional behavior model both as an XHTML report and as a serialized file. run
 * creates per-accessor folders under the model and output directories and renders the report
 * through IntensionalBehaviorModelView. It then serializes the model with Java object
 * serialization into a ".ibem" file and at once reads it back to confirm the file deserializes.
 * Any failure in the write and read-back phase is wrapped in SpyException, and the file streams
 * are closed in finally.
 */
package it.welletor.dei.spy.output;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;
import it.welletor.dei.spy.plugins.PluginBehaviorModelOutput;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.xeoh.plugins.base.annotations.PluginImplementation;

/**
 * 
 * Generates output for Intensional Behavior Models (<code>ibem</code>)
 *
 */
@PluginImplementation
public class PluginIntensionalBehaviorModelOutput
	extends Analysis<IntensionalBehaviorModel, IntensionalBehaviorModel>
	implements PluginBehaviorModelOutput<IntensionalBehaviorModel>  {
	
	/**
	 * Passed to the superclass constructor and also returned as the plugin name.
	 */
	private static final String description = "Intensional Behavior Model output plugin";	
	
	/**
	 * 
	 * Constructs a new <code>PluginIntensionalBehaviorModelOutput</code> object.
	 *
	 */
	public PluginIntensionalBehaviorModelOutput()  {
		super(PluginIntensionalBehaviorModelOutput.description);
	}		
	
	@Override
	public Class<IntensionalBehaviorModel> getBehaviorModelClass() {
		return IntensionalBehaviorModel.class;
	}


	/**
	 * Source and target are both IntensionalBehaviorModel, because run returns its input
	 * unchanged.
	 */
	@Override
	public Class<? extends IntensionalBehaviorModel> getTarget() {
		return IntensionalBehaviorModel.class;
	}
	
	@Override
	public Class<? extends IntensionalBehaviorModel> getSource() {
		return IntensionalBehaviorModel.class;
	}
	
	
	@Override
	public IntensionalBehaviorModel run(IntensionalBehaviorModel model) {

		/*
		 * Ensures that the produced files will be contained within the model directory
		 */
		
		File modelDirectory = SpyGeneralConfiguration.v().getModelDirectory();
		// The subfolder is named after the accessor's unique name; mkdirs also creates missing
		// parent folders.
		File localModelDirectory = new File( modelDirectory, model.getSoftwareAccessor().getUniqueName());
		if ( ! localModelDirectory.exists() ) {
			localModelDirectory.mkdirs();
		}

		File outputDirectory = SpyGeneralConfiguration.v().getOutputDirectory();
		File localOutputDirectory = new File( outputDirectory, model.getSoftwareAccessor().getUniqueName());
		if ( ! localOutputDirectory.exists() ) {
			localOutputDirectory.mkdirs();
		}

		log.info("(I) Writing intensional behavior model report");
		// The report is written before serialization, so it exists even if the .ibem file cannot
		// be written.
		IntensionalBehaviorModelView ibemView = new IntensionalBehaviorModelView(localOutputDirectory, model);
		ibemView.buildXHTML(localOutputDirectory, "ibem", "Intensional Behavior Model");
		
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		FileInputStream fis = null;

		
		
		try {
			
			// For a unique name "Foo" this is Foo/Foo.ibem inside the model directory.
			File file = new File( localModelDirectory, model.getSoftwareAccessor().getUniqueName() + ".ibem");

			log.info("(I) Writing intensional behavior model to: " + file.toString());

			// Write to disk with FileOutputStream
			fos = new FileOutputStream(file);

			// Write object with ObjectOutputStream
			out = new ObjectOutputStream(fos);

			// Write object out to disk
			out.writeObject(model);
			// Closing flushes the object stream, so the read-back below sees the complete data.
			out.close();
			log.info("(I) Done.");

			// Read the object back to check that the written file is readable
			fis = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(fis);

			// The object read is discarded; the call only proves that the file deserializes, and
			// it throws on corrupt data or a class that cannot be loaded.
			in.readObject();

			in.close();
			
			
		} catch(Exception ex) {
			// The broad catch covers IOException and ClassNotFoundException alike, so callers see
			// one exception type.
			throw new SpyException("Unable to write iBem object", ex);
		} finally {
			// Closes the raw streams on every path, including when an exception skipped the
			// explicit close calls.
			closeQuietly(fos);
			closeQuietly(fis);
		}

		return model;
	}

	@Override
	public String getPluginName() {
		// The plugin name is the same text as the description.
		return getDescription();
	}

	/**
	 * Swallows close failures so that cleanup in finally cannot replace an exception already being
	 * thrown.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}

	
}
