/*
 * Contract for miners that return a behavior model from mine(maxSize); the enum names the two
 * model kinds.
 */
package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.model.bm.BehaviorModel;

public interface BehaviorModelMiner<T extends BehaviorModel<?, ?, ?>> {
  
  public static enum BehaviorModelTypes {
    ABSTRACT_BEHAVIORMODEL,
    BEHAVIORAL_EQUIVALENCE_MODEL
  };
  
  public T mine(int maxSize);
  
}
