/*
 * Emits an intensional behavior model as an XHTML report in a per-artifact output directory and as
 * a Java-serialized .ibem file in a per-artifact model directory, with both roots taken from
 * SpyGeneralConfiguration. After writing, the file is deserialized once as a check. Any failure in
 * writing or reading back is rethrown as SpyException, and the model itself is returned unchanged.
 */
package it.welletor.dei.spy.analysis.intensional;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;
import it.welletor.dei.spy.output.IntensionalBehaviorModelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AIntensionalBehaviorModelOutput extends Analysis<IntensionalBehaviorModel, IntensionalBehaviorModel> {

	public AIntensionalBehaviorModelOutput() {
		super("Intensional Behavior Model Emitter (binary and XHTML report)");
	}
	
	@Override
	public Class<? extends IntensionalBehaviorModel> getSource() {
		return IntensionalBehaviorModel.class;
	}

	@Override
	public Class<? extends IntensionalBehaviorModel> getTarget() {
		return IntensionalBehaviorModel.class;
	}

	@Override
	public IntensionalBehaviorModel run(IntensionalBehaviorModel model) {
		
		File modelDirectory = 
			SpyGeneralConfiguration.v().getModelDirectory();
		File localModelDirectory = null;
		
		// Directories are keyed by the model's unique name, so with the name foo the binary goes
		// to <modelDirectory>/foo/foo.ibem and the report goes under <outputDirectory>/foo.
		localModelDirectory = 
			new File(modelDirectory,model.getSoftwareAccessor().getUniqueName());
		if(!(localModelDirectory.exists())){
			localModelDirectory.mkdirs();
		}
		
		File outputDirectory = 
			SpyGeneralConfiguration.v().getOutputDirectory(); 
		File localOutputDirectory = 
			new File(outputDirectory,model.getSoftwareAccessor().getUniqueName());
		
		if(!(localOutputDirectory.exists())){
			localOutputDirectory.mkdirs(); 
		}
		
		log.info("(I) Writing intensional behavior model report");
		
		IntensionalBehaviorModelView ibemView = 
			new IntensionalBehaviorModelView(localOutputDirectory,model);
		// The report is written before serialization starts, so if serialization fails the XHTML
		// files are still left on disk.
		ibemView.buildXHTML(localOutputDirectory,"ibem","Intensional Behavior Model");

		
		FileOutputStream fos = null;
		ObjectOutputStream out = null; 
		
		try {
			File file = new File(localModelDirectory,model.getSoftwareAccessor().getUniqueName()+".ibem");	
			log.info("(I) Writing intensional behavior model to: "+file.toString());
		
			fos = new FileOutputStream(file);
			out = new ObjectOutputStream(fos);
			
			out.writeObject(model);
			out.close();	
			log.info("(I) Done.");
			
			// read the written model back to verify it deserializes
			FileInputStream fis = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fis);

				// The object read back is discarded; what matters is only that reading it throws
				// no exception.
				in.readObject();
				in.close();
			} finally {
				fis.close();
			}
		
		} catch(Exception ex){
			throw new SpyException("Unable to write iBem object",ex);
		} finally {
			// fos is closed again here so the file handle is released even when an exception is
			// thrown before out.close has run.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// nothing more can be done here
				}
			}
		}
		
		return model;
	}

}
