/*
 * Loads a previously serialized intensional behavior model instead of deriving one, so it can
 * stand in for the derivation analysis with the same source and target types. run builds the
 * per-artifact path under the configured directory and hands it to load. load deserializes with
 * Java object streams and rethrows I/O or class-resolution failures as SpyException.
 */
package it.welletor.dei.spy.analysis.intensional;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class AIntensionalBehaviorModelLoad extends Analysis<BehavioralEquivalenceModel, IntensionalBehaviorModel>{
	
	/**
	 * Root under which run looks for a subdirectory named after the artifact; load does not read
	 * it, so it may be null when only load is called.
	 */
	private File modelDirectory = null;
	
	public AIntensionalBehaviorModelLoad(File file){
		super("Intensional Behavior Model Load From File");
		this.modelDirectory = file; 
	}
	
	@Override
	public Class<? extends BehavioralEquivalenceModel> getSource() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public Class<? extends IntensionalBehaviorModel> getTarget() {
		return IntensionalBehaviorModel.class;
	}

	@Override
	public IntensionalBehaviorModel run(BehavioralEquivalenceModel input) {
		// For an artifact whose unique name is foo, the file read is
		// <modelDirectory>/foo/foo.ibem, the same naming pattern the output analysis writes.
		File localDirectory = new File(this.modelDirectory, input.getSoftwareArtifact().getUniqueName());
		
		if(!localDirectory.exists()){
			localDirectory.mkdirs();
		}
		
		return load(new File(localDirectory, input.getSoftwareArtifact().getUniqueName()+".ibem"));
	}

	/**
	 * Reads the model saved in modelFile.
	 */
	public IntensionalBehaviorModel load(File modelFile) {
		IntensionalBehaviorModel model = null;
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			fis = new FileInputStream(modelFile);
			in = new ObjectInputStream(fis);
			model = (IntensionalBehaviorModel)in.readObject();
			in.close();
		}catch(IOException ex){
			throw new SpyException("Error Loading Intensional Behavior Model from File",ex); 
		} catch (ClassNotFoundException e) {
			throw new SpyException("Error Loading Intensional Behavior Model from File",e); 
		} finally {
			// Closing the object stream also closes the file stream beneath it, so the bare file
			// stream is closed only when the object stream was never opened; close errors are
			// dropped here.
			try {
				if(in != null){
					in.close();
				}else if(fis != null){
					fis.close();
				}
			}catch(IOException ex){
			}
		}
		
		return model;
	}
}
