package it.welletor.dei.spy.model.bm;

import it.welletor.dei.spy.model.artifacts.SideEffectAbsenceThresholdException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;
import it.welletor.dei.spy.model.states.AbstractState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The behavior model based on the SPY testing criterion
 */
public final class AbstractBehaviorModel extends BehaviorModel<ActualObserverApplication, ActualModifierApplication, AbstractState> {
	private static Logger logger = Logger.getLogger(AbstractBehaviorModel.class.getCanonicalName());
	
	private static final long serialVersionUID = -1738276915809769542L;

	/**
	 * Transient, so it is not serialized with the model; after deserialization it is null until
	 * abstractState rebuilds it from the artifact.
	 */
	private transient Map<ActualObserverApplication, Set<UnaryRelation<? extends Object>>> functorMap = null;

	public AbstractBehaviorModel(SoftwareArtifact swAccessor, ActualOperationsProviderFromConfiguration labelProvider) {
		super(swAccessor, labelProvider);
		// Built from the artifact here and, after deserialization, in abstractState; every observer
		// that abstractState meets must have an entry, or the functor loop dereferences null.
		functorMap = getSoftwareArtifact().generateFunctorMap();
	}
	
	/**
	 * Logs the contents of the model
	 */
	public void log() {
		
		logger.entering("AbstractBehaviorModel", "log");
		for (AbstractState state: getStates()) {
			logger.log(Level.FINE, "(S) "+state);
			for (ActualModifierApplication op: delta(state)) {
				logger.log(Level.FINE, "{"+state + "} ==" + op +"==>" +delta(state, op));
			}
		}
		logger.exiting("AbstractBehaviorModel", "log");
	}

	/**
	 * This method checks if an algebraic term and a state of the model are consistent
	 * @return True if the two are consistent (according to an equivalence relation), false otherwise
	 */
	@Override
	public boolean isConsistent(AlgebraicTerm t, AbstractState s, boolean abstractVerification){
		// Any throwable raised by executing the term, errors included, makes it inconsistent with
		// every state.
		Object result = null;
		try{
			result = t.execute();
		} catch(Throwable e){
			return false;
		}
		// Without abstract verification, a term that merely executes without throwing counts as
		// consistent, whatever state is given.
		if (!abstractVerification){
			return true;
		}
		return s.isConsistent(t, result);

	}

	/**
	 * Maps every observer known to the model to that observer applied on top of t; the terms are
	 * built, not executed.
	 */
	public HashMap<ActualObserverApplication, AlgebraicTerm> getStateObservers(AlgebraicTerm t){
		HashMap<ActualObserverApplication, AlgebraicTerm> result = new HashMap<ActualObserverApplication, AlgebraicTerm>();
		for (ActualObserverApplication o : this.getObservers()){
			result.put(o, o.applyToTerm(t));
		}
		return result;
	}
	
	/**
	 * This method get the abstract state of an algebraic term
	 * @return the abstract state of the algebraic term t
	 * @throws SoftwareArtifactException if cannot access the SW artifact
	 * @throws UnadmissibleStateException if no abstract state matches the observed values
	 */
	@Override
	public AbstractState abstractState(AlgebraicTerm t) throws
			SoftwareArtifactException, UnadmissibleStateException{

		Map<ActualObserverApplication,AlgebraicTerm> sigmaInterpretation = new HashMap<ActualObserverApplication,AlgebraicTerm>();
		Map<ActualObserverApplication, Object> concreteState = null;
		try{
			// sigmaInterpretation starts empty and is filled by the artifact call; the
			// per-observer abstraction below reads from it.
			concreteState = getSoftwareArtifact().retrieveObservableState(t, getObservers(), sigmaInterpretation);
		} catch (SideEffectAbsenceThresholdException saat){
			// An observer that crossed the side-effect absence threshold is demoted to a pure
			// observer before the exception propagates, so its transitions are dropped even though
			// the caller still sees the failure.
			purgeModifier(new ActualModifierApplication(saat.getObserver()));
			throw saat;
		} 

		AbstractState observableState = abstractState(concreteState, sigmaInterpretation);
		return observableState;
	}
	
	public AbstractState abstractState(Map<ActualObserverApplication, Object> concreteState, Map<ActualObserverApplication,AlgebraicTerm> sigmaInterpretation) throws UnadmissibleStateException {
		// Sorted lexically so that two states built from the same observer results hold their
		// entries in the same order regardless of map iteration order.
		SortedMap<ActualObserverApplication,UnaryRelation<? extends Object>> state = new TreeMap<ActualObserverApplication,UnaryRelation<? extends Object>>( new LexicalComparator()); 
		boolean positive = false;

		if (functorMap == null) {
			functorMap = getSoftwareArtifact().generateFunctorMap();
		}
		// An empty concrete state yields an AbstractState with no entries rather than an error.
		for (ActualObserverApplication m: concreteState.keySet()){
			Set<UnaryRelation<? extends Object>> functors = functorMap.get(m);
			UnaryRelation<? extends Object> stateFunctor = null;
			// Functors are tried in the set's iteration order and the first that evaluates true
			// wins, so overlapping functors are resolved by that order alone.
			for(UnaryRelation<? extends Object> functor: functors){
				try{
					positive = functor.eval(concreteState.get(m), sigmaInterpretation.get(m));
				} catch (NullPointerException e){
					continue;
				}
				if(positive){
					stateFunctor = functor;
					break;
				}
			}
			// Every observer must match some functor; one unmatched observer makes the whole term
			// inadmissible.
			if(stateFunctor == null){
				throw new UnadmissibleStateException(
						"AdabuGenerator.abstractState(): Fatal error, no matching functors for method " +
								"application " + m + " and value " + concreteState.get(m) );
			} else {
				state.put(m,stateFunctor);
			}
		}
	

		AbstractState newState = new AbstractState(getSoftwareArtifact(), state);
		return newState;
	}
	
	/**
	 * Applies application to prevTerm and records the resulting transition
	 * @param prevTerm The term representing the starting state
	 * @param application The modifier to apply
	 * @param visitedStates The set of visited states, updated with the source and destination states
	 * @return TRANSITION_ADDED if a transition was added, ACCESS_ERROR if the SW artifact could not be accessed
	 * @throws UnadmissibleStateException 
	 */	
	public TransitionFunctionUpdateResult updateTransitionFunction(AlgebraicTerm prevTerm, ActualModifierApplication application, Set<AbstractState> visitedStates) throws UnadmissibleStateException{

		// Starts from the null state so constructor applications have a source without querying
		// the artifact.
		AbstractState newState = null, prevState = AbstractState.getNullState(getSoftwareArtifact());
		try {
			if (application.isConstructor()) {
				prevState = AbstractState.getNullState(getSoftwareArtifact()); 
			} else {
				// Abstracting the previous term may itself demote an observer and throw, which is
				// reported as ACCESS_ERROR.
				prevState = abstractState(prevTerm);
			}
				newState = abstractState(application.applyToTerm(prevTerm));
		} catch (SoftwareArtifactException e) {
			return TransitionFunctionUpdateResult.ACCESS_ERROR;
		}

		// The applied term is rebuilt here and stored with the transition as its witness.
		addTransition(prevState, application, newState, application.applyToTerm(prevTerm));
		// Source and destination are always recorded, including the null state for constructors.
		if (!visitedStates.contains(prevState)) visitedStates.add(prevState);
		if (!visitedStates.contains(newState)) visitedStates.add(newState);
		
		return TransitionFunctionUpdateResult.TRANSITION_ADDED;
	}
	
	@Override
	public AbstractState initialState() {
		return AbstractState.getNullState(getSoftwareArtifact());
	}
}
