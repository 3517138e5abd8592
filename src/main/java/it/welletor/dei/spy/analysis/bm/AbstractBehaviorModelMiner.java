/*
 * Mines an abstract behavior model by exploring terms breadth-first. Constructor applications seed
 * abstract states, each with one representative term. Each round then applies every modifier to
 * each current term, and terms collected in newTerms become the next round's terms. The loop ends
 * once the longest generated term exceeds the configured maximum, or after two rounds (not
 * necessarily consecutive) leave the visited-state count unchanged. visitedStates is shared by the
 * constructor phase and all inference steps.
 */
package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.model.artifacts.SideEffectAbsenceThresholdException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.bm.AbstractBehaviorModel;
import it.welletor.dei.spy.model.bm.ActualOperationsProviderFromConfiguration;
import it.welletor.dei.spy.model.bm.TransitionFunctionUpdateResult;
import it.welletor.dei.spy.model.bm.UnadmissibleStateException;
import it.welletor.dei.spy.model.states.AbstractState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.util.InternalStateHashProvider;
import it.welletor.dei.spy.util.LexicalComparator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractBehaviorModelMiner implements BehaviorModelMiner<AbstractBehaviorModel> {

  /** 
   * The logger used to write debugging informations.
   */
  private static Log log = LogFactory.getLog("Spy.Bem.Miner");

  private SoftwareArtifact artifact = null;
  
  private final HashSet<String> visitedConcreteStates;
  
  private final InternalStateHashProvider hashProvider;

  AbstractBehaviorModelMiner(SoftwareArtifact artifact, InternalStateHashProvider hashProvider) {
    this.artifact = artifact;
    this.visitedConcreteStates = new HashSet<String>();
    this.hashProvider = hashProvider;
  }

  public AbstractBehaviorModel mine() {
    ActualOperationsProviderFromConfiguration provider = 
      new ActualOperationsProviderFromConfiguration(artifact, SoftwareArtifactConfigurationType.MINING_CONFIGURATION);
    AbstractBehaviorModel behaviorModel = new AbstractBehaviorModel(artifact, provider);
    log.info("(I) Mining abstract behavior model for  " + artifact);
    /*
     * INITIALIZATION
     */
    /*
     * Initialize the set of visited abstractState with the NullState
     */
    Set<AbstractState> visitedStates = new TreeSet<AbstractState>(new LexicalComparator());
    // The set is ordered by LexicalComparator, so duplicates are judged by that comparator rather
    // than by equals. It starts with the null state, so that state counts as already visited.
    visitedStates.add(AbstractState.getNullState(artifact));
    /*
     * Constructors give auxiliary mapping of representative term for an abstract state
     */
    Map<AbstractState, AlgebraicTerm> representativeTerms = new Hashtable<AbstractState, AlgebraicTerm>();
    /*
     * Process each of the constructors alone (t_0):
     *  - Abstract the resulting
     *    state;
     *  - take note of the representative term for it (if it was not already noted)
     *  - Insert the (resulting state, transformer, argument) triple in T
     */
    for (ActualModifierApplication constrainedConstructorApplication : behaviorModel.getConstructors()) {
      AbstractState newState = AbstractState.getNullState(artifact);
      // Applying a constructor to a null term builds a term with no receiver.
      AlgebraicTerm constructorTerm = constrainedConstructorApplication.applyToTerm(null);
      try {
        newState = behaviorModel.abstractState(constructorTerm);
      } catch (Throwable e) {
        log.debug("(E) Exception while building behavior model " + e);
        continue;
      }
      if (!representativeTerms.containsKey(newState)) {
        representativeTerms.put(newState, constructorTerm);
      } else {
        AlgebraicTerm oldTerm = representativeTerms.get(newState);
        // A longer term replaces the stored one for the same state, while equal lengths keep the
        // first. For example, a stored length of 1 against a new length of 2 is replaced.
        if (oldTerm.length() < constructorTerm.length()) {
          representativeTerms.remove(newState);
          representativeTerms.put(newState, constructorTerm);
        }
      }
      try {
        behaviorModel.updateTransitionFunction(constructorTerm, constrainedConstructorApplication,
          visitedStates);
      } catch (UnadmissibleStateException e) {
        e.printStackTrace();
      }
    }
    /*
     * Main iteration
     */
    int newVisitedStates = visitedStates.size();
    // This counter is never reset, so any two rounds that add no state end the loop.
    int invarianceCounter = 2;
    List<AlgebraicTerm> newTerms = new ArrayList<AlgebraicTerm>();
    List<AlgebraicTerm> currentTerms = new ArrayList<AlgebraicTerm>();
    // Exploration starts from one representative term per state reached by a constructor, not from
    // every constructor term.
    currentTerms.addAll(representativeTerms.values());
    // inferenceStep raises this to the length of the longest term generated so far, so the loop
    // bound tests term growth.
    int currentTermSize = 0;
    int maxTermSize = artifact.getConfiguration(SoftwareArtifactConfigurationType.MINING_CONFIGURATION)
      .getConfiguredMaxTermSize();
    while ((currentTermSize <= maxTermSize) && invarianceCounter > 0) {
        /*
         * Try to apply every modifier scheme (or at least every modifier, if
         * not over constructed) to every term t of size N to discover new
         * states
         */
        for (AlgebraicTerm currentTerm : currentTerms) {
          /*
           * Apply every modifier.
           */
          List<ActualModifierApplication> actualModifierApplications =  new ArrayList(behaviorModel.getModifiers());
            /*
             * Find the output state(distinguished new state) and the
             * resulting new state for the argimg modifier
             */
          try {
            currentTermSize = inferenceStep(behaviorModel, visitedStates, newTerms, currentTermSize, currentTerm, actualModifierApplications);
          } catch (SideEffectAbsenceThresholdException e) {
            log.debug("AdabuGenerator.sideEffectThresholdException " + e.getObserver(), e);
          }
        }
        /*
         * Increase the size of the term
         */
        currentTerms.clear();
        // The copy must happen before the clear, or the next round would start with no terms.
        currentTerms.addAll(newTerms);
        newTerms.clear();
        // This compares against the count taken at the end of the previous round, or after the
        // constructor phase for the first round.
        if (newVisitedStates == visitedStates.size()) {
          invarianceCounter--;
        }
        newVisitedStates = visitedStates.size();
      }
    log.info("(I) Done. ");
    log.debug("AdabuGenerator.invarianceCounter " + invarianceCounter);
    log.debug("AdabuGenerator.reachedTermSize " + currentTermSize);

    return behaviorModel;
  }

  private int inferenceStep(AbstractBehaviorModel behaviorModel, Set<AbstractState> visitedStates, List<AlgebraicTerm> newTerms, int currentTermSize,
      AlgebraicTerm currentTerm, List<ActualModifierApplication> actualModifierApplications) {
  for (ActualModifierApplication constrainedModifierApplication : actualModifierApplications) {
      AlgebraicTerm modifierTerm = constrainedModifierApplication.applyToTerm(currentTerm); 
      // The size is tracked as a running maximum across all modifiers and terms in the round.
      if (modifierTerm.length() > currentTermSize) {
        currentTermSize = modifierTerm.length();
      }
      inferenceSubStep(modifierTerm, newTerms, behaviorModel, constrainedModifierApplication, visitedStates, currentTerm);
    }
    return currentTermSize;
  }

  private TransitionFunctionUpdateResult inferenceSubStep(AlgebraicTerm term, List<AlgebraicTerm> newTerms,
      AbstractBehaviorModel behaviorModel, ActualModifierApplication constrainedModifierApplication,
      Set<AbstractState> visitedStates, AlgebraicTerm currentTerm) {
    throw new Error("Unresolved compilation problem: \n\tThe method getSerializationHash(AlgebraicTerm, Object) in the type InternalStateHashProvider is not applicable for the arguments (AlgebraicTerm)\n");
  }

  @Override
  public AbstractBehaviorModel mine(int maxSize) {
    // The argument plays no part; the bound comes from the artifact's mining configuration.
    return mine();
  }

}
