/*
 * Builds an intensional behavior model from a behavioral equivalence model and runs the three
 * refinement steps on it as one analysis. The separate inference and canonification analyses
 * expose these same steps one at a time.
 */
package it.welletor.dei.spy.analysis.intensional;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;

public class AIntensionalBehaviorModelDerivation extends Analysis<BehavioralEquivalenceModel, IntensionalBehaviorModel>{

	public AIntensionalBehaviorModelDerivation(){
		super("Intensional Behavior Model Derivation and Generalization");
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

		// A fresh model is built from the input, and the three calls that follow change this new
		// instance in the order shown.
		IntensionalBehaviorModel gts = new IntensionalBehaviorModel(input);
		gts.inferTargetStateInvariants();
		gts.canonifyTargetStateInvariants();
		gts.inferLikelyApplicationConditions();

		return gts;
	}
}
