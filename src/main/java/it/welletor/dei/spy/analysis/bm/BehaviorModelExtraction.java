/*
 * Pipeline step that mines a behavioral equivalence model from an artifact. Each run creates a
 * fresh BehavioralEquivalenceModelMiner and passes it the state bound given at construction, so no
 * mining state carries over between runs.
 */
package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;

/**
 * 
 * Extracts the Behavior Model from a given Software Artifact.
 * 
 * 
 */
public class BehaviorModelExtraction extends Analysis<SoftwareArtifact, BehavioralEquivalenceModel> {

  private int maxNumberOfStates = 16;

  public BehaviorModelExtraction(int maxNumberOfStates) {
    super("Behavior Model Extraction");
    this.maxNumberOfStates = maxNumberOfStates;
  }

  @Override
  public Class<? extends SoftwareArtifact> getSource() {
    return SoftwareArtifact.class;
  }

  @Override
  public Class<? extends BehavioralEquivalenceModel> getTarget() {
    return BehavioralEquivalenceModel.class;
  }

  public BehavioralEquivalenceModel run(SoftwareArtifact input) {
    BehavioralEquivalenceModelMiner generator = new BehavioralEquivalenceModelMiner(input); 
    // The bound travels as mine's maxSize argument, capping the model that the miner builds.
    BehavioralEquivalenceModel model = generator.mine(maxNumberOfStates);
    return model;
  }
}
