/*
 * Runs the model's target-state invariant inference as its own analysis step, taking an
 * intensional behavior model and returning one.
 */
package it.welletor.dei.spy.analysis.intensional;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;

public class ATargetStateInvariantInference extends Analysis<IntensionalBehaviorModel, IntensionalBehaviorModel>{
	
	public ATargetStateInvariantInference(){
		super("Target State Invariant Detection for Intensional Behavior Model");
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
	public IntensionalBehaviorModel run(IntensionalBehaviorModel input) {
		// The full derivation runs this step before canonification and application-condition
		// inference; here the same instance is returned.
		input.inferTargetStateInvariants();
		return input;
	}
}
