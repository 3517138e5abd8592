/*
 * Base step that loads a serialized behavior model for an artifact. run builds the path
 * modelDirectory/uniqueName/uniqueName.prefix.bm, taking the prefix from the subclass, and load
 * deserializes the file. I/O and class-resolution failures are wrapped in SpyException.
 */
package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.BehaviorModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Loads a Behavior Model from a serialized file in the filesystem
 * 
 */
public abstract class ABehaviorModelLoad<T extends BehaviorModel<?, ?, ?>> extends
    Analysis<SoftwareArtifact, T> {

  private File modelDirectory = null;

  public ABehaviorModelLoad(File modelDirectory) {
    super("Behavior Model Loading from File");
    this.modelDirectory = modelDirectory;
  }

  @Override
  public Class<? extends SoftwareArtifact> getSource() {
    return SoftwareArtifact.class;
  }

  public abstract String getPrefix();
  
  @Override
  public T run(SoftwareArtifact input) {
    // For example, unique name "Stack" with prefix "bem" gives Stack/Stack.bem.bm. The folder is
    // created if it is absent, but a missing file still fails in load with FileNotFoundException.
    File localDirectory = new File(modelDirectory, input.getUniqueName());
    if (!localDirectory.exists()) {
      localDirectory.mkdirs();
    }
    return load(new File(localDirectory, input.getUniqueName() + "." + getPrefix() + ".bm"));
  }

  /**
   * Reads the model saved in modelFile.
   */
  public T load(File modelFile) {
    T model = null;
    FileInputStream fis = null;
    ObjectInputStream in = null;
    try {
      fis = new FileInputStream(modelFile);
      in = new ObjectInputStream(fis);
      // The cast is unchecked, so an object of another model type surfaces only later, where the
      // caller uses it as T.
      model = (T) in.readObject();
      // The stream is closed here on success; on exceptions the file is released below.
      in.close();
      return model;
    } catch (IOException ex) {
      throw new SpyException("Error Loading Behavior Model from File", ex);
    } catch (ClassNotFoundException e) {
      throw new SpyException("Error Loading Behavior Model from File", e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

}
