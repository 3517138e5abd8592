/*
 * Runs the model's target-state invariant canonification as its own analysis step, taking an
 * intensional behavior model and returning one.
 */
package it.welletor.dei.spy.analysis.intensional;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;

public class ATargetStateInvariantCanonification extends Analysis<IntensionalBehaviorModel, IntensionalBehaviorModel>{
	
	public ATargetStateInvariantCanonification(){
		super("Target State Invariant Canonification for Intensional Behavior Model");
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
		// The result is the very object passed in, changed by the call above.
		input.canonifyTargetStateInvariants();
		return input;
	}
}
