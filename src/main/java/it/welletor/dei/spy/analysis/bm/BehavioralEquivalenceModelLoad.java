package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;

import java.io.File;

/**
 * Loads a Behavioral Equivalence Model from a serialized file in the filesystem
 * 
 */
public class BehavioralEquivalenceModelLoad extends ABehaviorModelLoad<BehavioralEquivalenceModel> {

  /**
   * Models are read from <modelDirectory>/<uniqueName>/<uniqueName>.bem.bm.
   */
  public BehavioralEquivalenceModelLoad(File modelDirectory) {
    super(modelDirectory);
  }

  @Override
  public Class<? extends BehavioralEquivalenceModel> getTarget() {
    return BehavioralEquivalenceModel.class;
  }

  @Override
  public String getPrefix() {
    // Goes into the file name, so it must match the name used when the model was saved.
    return "bem";
  }

}
