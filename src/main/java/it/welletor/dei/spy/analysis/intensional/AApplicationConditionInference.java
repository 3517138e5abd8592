/*
 * Runs the model's application-condition inference as its own analysis step, taking an intensional
 * behavior model and returning one.
 */
package it.welletor.dei.spy.analysis.intensional;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;

public class AApplicationConditionInference extends Analysis<IntensionalBehaviorModel, IntensionalBehaviorModel>{

	public AApplicationConditionInference() {
		super("Application Condition Inference for Intensional Behavior Model");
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
		// The call changes the given model, and the same instance is returned rather than a copy,
		// so callers holding the input also see the inferred conditions.
		input.inferLikelyApplicationConditions();
		return input;
	}
}
