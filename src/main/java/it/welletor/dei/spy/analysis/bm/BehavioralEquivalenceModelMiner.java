/*
 * Mines a behavioral equivalence model of a software artifact by running terms built from
 * constructors and modifiers and abstracting the observer values they produce. The work has two
 * phases that must run in order. discoverDiscriminators grows terms one modifier per round over a
 * TransitionFunction of ObservableStates, and records the modifiers that lead from one observable
 * state to more than one destination. advancedMine then hands those discriminators and the shared
 * term cache to the BehavioralEquivalenceModel and explores again, adding or splitting behavior
 * states through updateTransitionFunction. The term cache, the set of visited internal-state
 * hashes and the exploration counters are shared across both phases.
 */
package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.model.artifacts.SideEffectAbsenceThresholdException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.bm.ActualOperationsProviderFromConfiguration;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.bm.TransitionFunction;
import it.welletor.dei.spy.model.bm.TransitionFunctionUpdateResult;
import it.welletor.dei.spy.model.bm.UnadmissibleStateException;
import it.welletor.dei.spy.model.bm.abstraction.ArrayHolder;
import it.welletor.dei.spy.model.bm.abstraction.EqualsUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.ExceptionalValueRelation;
import it.welletor.dei.spy.model.bm.abstraction.ReferenceEqualsUnaryRelation;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.states.ObservableState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.model.util.ArrayUtils;
import it.welletor.dei.spy.util.LexicalComparator;
import it.welletor.dei.spy.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class BehavioralEquivalenceModelMiner implements
		BehaviorModelMiner<BehavioralEquivalenceModel> {

	private static Log log = LogFactory.getLog("Spy.Bem.Miner");

	/**
	 * Hashes of internal states already reached by some expanded term; a new term whose hash is
	 * here is not queued again. advancedMine clears it so the second phase deduplicates from
	 * scratch.
	 */
	private HashSet<String> visitedConcreteStates = null;

	/**
	 * Maps terms to their observable state; abstractObservableState checks it before invoking the
	 * artifact, and advancedMine passes the same cache to the model.
	 */
	private transient TermObserverCache<ObservableState> term2ObservableStateCache = null;

	private final SoftwareArtifact artifact;

	private final BehavioralEquivalenceModel behaviorModel;

	/**
	 * For each observable state, the modifiers whose transitions from it reach more than one
	 * observable state, kept in LexicalComparator order.
	 */
	private final Map<ObservableState, SortedSet<ActualModifierApplication>> discriminators;
	
	/**
	 * Counts how many times each complete behavior state has been expanded as a source in
	 * updateTransitionFunction.
	 */
	private final Map<BehaviorState, Integer> explorationCounter;
	
	/**
	 * Limit on expansions of one complete state; with 4 modifiers it is 15 × 4 = 60. It is fixed
	 * at construction, so modifiers purged later do not lower it.
	 */
	private final int EXPLORATION_COUNTER_THRESHOLD;

	public BehavioralEquivalenceModelMiner(SoftwareArtifact artifact) {
		this.artifact = artifact;
		this.visitedConcreteStates = new HashSet<String>();
		this.discriminators = new TreeMap<ObservableState, SortedSet<ActualModifierApplication>>(new LexicalComparator());
		this.term2ObservableStateCache = new TermObserverCache<ObservableState>(this.artifact);
		// Constructors, modifiers and observers all come from the artifact's mining configuration.
		ActualOperationsProviderFromConfiguration provider = new ActualOperationsProviderFromConfiguration(artifact, SoftwareArtifactConfigurationType.MINING_CONFIGURATION);
		this.behaviorModel = new BehavioralEquivalenceModel(artifact, provider);
		this.explorationCounter = new HashMap<BehaviorState, Integer>();
		this.EXPLORATION_COUNTER_THRESHOLD = 15 * this.behaviorModel.getModifiers().size(); 
	}

	/**
	 * Mines with a limit of 30 complete states.
	 */
	public BehavioralEquivalenceModel mine() {
		return mine(30);
	}

	@Override
	public BehavioralEquivalenceModel mine(int maxSize) {
		// An artifact failure during discovery is wrapped in a SpyException; the second phase only
		// runs once discovery has filled the discriminators map.
		try {
			discoverDiscriminators(maxSize);
		} catch (SoftwareArtifactException e) {
			throw new SpyException("Unable to mine behavior model because of software invocation exception. ",
					e);
		}
		this.advancedMine(maxSize);
		return this.behaviorModel;
	}

	/**
	 * Breadth-first exploration over observable states: each round applies every modifier to every
	 * current term, records transitions, and keeps as next round's terms only those reaching an
	 * unseen internal state. It then scans each state's outgoing transitions for nondeterminism
	 * and stores the result in the discriminators field.
	 */
	private Map<ObservableState, SortedSet<ActualModifierApplication>> discoverDiscriminators(
			int maxSize) throws SoftwareArtifactException {

		TransitionFunction<ActualModifierApplication, ObservableState> transitionFunction = new TransitionFunction<ActualModifierApplication, ObservableState>();
		// Empty observable state used as the source of all constructor transitions;
		// countCompleteStates always counts it as complete.
		ObservableState nullState = new ObservableState(this.artifact);
		AlgebraicTerm constructorTerm;
		ObservableState state;
		
		// Sorted by TermComparator, so first() below always picks the smallest pending term.
		SortedSet<AlgebraicTerm> newTerms = new TreeSet<AlgebraicTerm>(new TermComparator());
		SortedSet<AlgebraicTerm> currentTerms = new TreeSet<AlgebraicTerm>(new TermComparator());
		
		for (ActualModifierApplication constrainedConstructorApplication : this.behaviorModel.getConstructors()) {
				constructorTerm = constrainedConstructorApplication.applyToTerm(null);
				state = abstractObservableState(constructorTerm);
				transitionFunction.addTransition(nullState, constrainedConstructorApplication, state, constructorTerm);
				// Caches each constructor term's state so the inner loop can look up the source
				// state of any current term without re-running it.
				term2ObservableStateCache.observe(constructorTerm, state);
				newTerms.add(constructorTerm);
		}
		currentTerms.addAll( newTerms );
		newTerms.clear();
		

		int currentTermSize = 0;
		int maxTermSize = this.artifact.getConfiguration(SoftwareArtifactConfigurationType.MINING_CONFIGURATION)
				.getConfiguredMaxTermSize();

		// Rounds continue while the longest built term has not passed the configured size and the
		// complete-state count is at most maxSize (30 complete states still allows another round).
		while (currentTermSize <= maxTermSize
				&& countCompleteStates(nullState, transitionFunction, this.behaviorModel.getModifiers()) <= maxSize) {

			log.info(
					new StringBuilder("(I) Term Size: ").append(currentTermSize).append("/").append(maxTermSize)
					.append("; states: ").append(transitionFunction.getStates().size()).append("/").append(maxSize)
					.append("; Terms: ").append(currentTerms.size())
					.append("; VisitedConcreteStates ").append(this.visitedConcreteStates.size()).toString());
			log.info(new StringBuilder("(I) CompleteStates: ").append(countCompleteStates(nullState, transitionFunction, this.behaviorModel.getModifiers())).toString());
			
			System.gc();
			
			// too many terms for the next step: sample a random subset from each observable state
			int nextTermsToAnalyze = currentTerms.size()*this.behaviorModel.getModifiers().size();
			if (nextTermsToAnalyze > 200) {
				int termsToSample = 200;
				// Integer division: with 200 terms and 7 states each state gets 28, so fewer than
				// 200 terms may be selected. With more than 200 states the quota is raised to 1, so
				// every state keeps at least one term.
				int termsPerState = Math.max(1, termsToSample / transitionFunction.getStates().size());
				log.info(
						new StringBuilder("(I) Selecting ").append(termsToSample).append(" terms with avg state terms of ").append(termsPerState).append(" per observable state").toString());
				// Seeded with the current time, so the sampled subset differs from run to run.
				Random rand = new Random(System.currentTimeMillis());
				for ( ObservableState state2 : transitionFunction.getStates() ) {
					ArrayList<AlgebraicTerm> terms = new ArrayList<AlgebraicTerm>(transitionFunction.getALEC(state2));
					// Sampling draws only from the per-state abstract equivalence classes, so
					// every observable state keeps up to termsPerState representatives. Terms
					// outside those classes are dropped once the classes are cleared below.
					if (terms.size() > termsPerState) {
						for ( int ctr = 0; ctr < termsPerState; ctr++ ) {
							int rnum = rand.nextInt(terms.size());
							AlgebraicTerm term = terms.remove(rnum);
							newTerms.add(term);
						}
					} else {
						newTerms.addAll(terms);
					}
				}
				// Clearing the classes lets updateALEC rebuild them from the sampled terms only.
				transitionFunction.clearALECs();
				currentTerms.clear();
				currentTerms.addAll(newTerms);
				newTerms.clear();
			}
			
			while (currentTerms.size() > 0) {
		
				if ( currentTermSize > maxTermSize + 1) {
					log.debug("(W) Max term size reached. Model mining stopped.");
					break;
				}
					
				AlgebraicTerm currentTerm = currentTerms.first();
				ObservableState source = term2ObservableStateCache.get(currentTerm);
				
				// Iterating a copy keeps this loop steady while purgeModifier may change the
				// model's modifier set.
				List<ActualModifierApplication> actualModifierApplications = new ArrayList<ActualModifierApplication>(this.behaviorModel.getModifiers());
				for ( ActualModifierApplication constrainedModifierApplication : actualModifierApplications ) {

					String modifierTermMd5 = "";
					AlgebraicTerm modifierTerm = constrainedModifierApplication.applyToTerm(currentTerm);
					// The hash identifies the concrete internal state reached, so two different
					// terms reaching the same state expand only once.
					modifierTermMd5 = term2ObservableStateCache.retrieveInternalStateHash(modifierTerm);
					// currentTermSize tracks the longest term built so far and drives the outer
					// stop condition.
					if (modifierTerm.length() > currentTermSize) {
						currentTermSize = modifierTerm.length();
					}
					ObservableState dest = null;
					try {
						dest = abstractObservableState(modifierTerm);
					} catch ( SideEffectAbsenceThresholdException e ) {
						log.debug("ModelMiner.sideEffectThresholdException", e);
						this.behaviorModel.purgeModifier(new ActualModifierApplication(e.getObserver()));
						continue;
					}
					term2ObservableStateCache.observe(modifierTerm, dest);
					transitionFunction.addTransition(source, constrainedModifierApplication, dest, modifierTerm);
					// Both terms join the abstract equivalence classes of their states, which
					// later sampling draws from.
					transitionFunction.updateALEC(source, currentTerm);
					transitionFunction.updateALEC(dest, modifierTerm);
					if (visitedConcreteStates.contains(modifierTermMd5)) {
						continue;
					} else {
						visitedConcreteStates.add(modifierTermMd5);
						newTerms.add(modifierTerm);
					}
					
				}

				// The term leaves the set only after all modifiers were applied to it, so first()
				// then advances to the next term.
				currentTerms.remove(currentTerm);
			}
			log.debug(
					new StringBuilder().append("(I) new Terms: ").append(newTerms.size()).toString());
			
			// No unseen internal state was reached in this round, so further rounds cannot add
			// terms.
			if (newTerms.size() == 0) { break; }
			
			currentTerms.clear();
			currentTerms.addAll(newTerms);
			newTerms.clear();

		}
		log.info(
				new StringBuilder("(I) Final model with term size: ").append(currentTermSize).append("/").append(maxTermSize)
				.append("; states: ").append(transitionFunction.getStates().size()).append("/").append(maxSize)
				.append("; Terms: ").append(currentTerms.size())
				.append("; VisitedConcreteStates ").append(this.visitedConcreteStates.size()).toString());

		// Searching Discriminators
		
		log.info("(I) Searching Discriminators ... ");
		
		TreeSet<ActualModifierApplication> globalDiscriminators = new TreeSet<ActualModifierApplication>(new LexicalComparator());

		for(ObservableState state2 : transitionFunction.getStates()) {
			
			log.debug(new StringBuilder("(I) Observable State: ").append(state2).toString()); 
			
			// For this state, each modifier maps to the set of observable states its transitions
			// reached.
			Map<ActualModifierApplication, SortedSet<ObservableState>> delta = transitionFunction.delta(state2);
			
			// State discrimination
			SortedSet<ActualModifierApplication> stateDiscriminators = this.discriminators.get(state2);
			if ( stateDiscriminators == null  ) {
				stateDiscriminators = new TreeSet<ActualModifierApplication>(new LexicalComparator());
				this.discriminators.put(state2, stateDiscriminators);
			}

			boolean found = false;
            for (ActualModifierApplication op : delta.keySet()) {
				// A modifier with two or more destinations from one observable state shows the
				// observation alone does not fix the next state; for example, a modifier reaching
				// S1 from one term and S2 from another term of the same state is recorded.
				if (delta.get(op) != null && delta.get(op).size() > 1) {
					stateDiscriminators.add(op);
					log.debug(op);
					globalDiscriminators.add(op);
					if (!found) {
						found = true;
					}
				}
			}
		}
		
		for ( ObservableState os : this.discriminators.keySet() ) {
			System.out.println(new StringBuilder("* OS: ").append(os).toString());
			for (  ActualModifierApplication ma : this.discriminators.get(os) ) {
				System.out.println(new StringBuilder("* \t ").append(ma).toString());
			}
		}
		
		return this.discriminators;
		
	}


	/**
	 * A state counts as complete when every modifier has at least one outgoing transition from it;
	 * with two modifiers, a state that has only a transition for the first is not counted. The
	 * nullState is always counted.
	 */
	private int countCompleteStates(
			ObservableState nullState,
			TransitionFunction<ActualModifierApplication, ObservableState> transitionFunction,
			Set<ActualModifierApplication> modifiers) {

		int c = 0;
		boolean complete;
		
		for ( ObservableState state : transitionFunction.getStates() ) {
			complete = true;
			if ( !state.equals( nullState ) ) {
				for ( ActualModifierApplication m : modifiers ) {
					if ( transitionFunction.delta(state, m).size() == 0 ) {
						complete = false;
					}
				}
			} else {
				complete = true;
			}
			if ( complete ) {
				c++;
			}
		}
		
		return c;
	}

	
	/**
	 * Second phase: starting from constructor terms, applies every modifier to each pending term
	 * through updateTransitionFunction, which adds transitions or splits states on conflicts. It
	 * stops once complete states reach maxStates, or after four rounds in which the number of
	 * visited behavior states did not grow, then drops incomplete states.
	 */
	private BehavioralEquivalenceModel advancedMine(int maxStates) {
		
		this.behaviorModel.addDiscriminators(this.discriminators);
		this.behaviorModel.useTermCache(this.term2ObservableStateCache);
		
		Set<AlgebraicTerm> newTerms = new TreeSet<AlgebraicTerm>(new TermComparator(false));
		Set<AlgebraicTerm> currentTerms = new TreeSet<AlgebraicTerm>(new TermComparator(false));
		Set<AlgebraicTerm> prevTerms = new TreeSet<AlgebraicTerm>(new TermComparator(false));

		Set<BehaviorState> visitedStates = new HashSet<BehaviorState>();

		AlgebraicTerm constructorTerm;

		for (ActualModifierApplication constrainedConstructorApplication : this.behaviorModel.getConstructors()) {
			constructorTerm = constrainedConstructorApplication.applyToTerm(null);
			newTerms.add(constructorTerm);
			// A constructor term whose state is unadmissible is logged and skipped, and the
			// remaining constructors are still seeded.
			try {
				this.updateTransitionFunction(constructorTerm, visitedStates);
			} catch (UnadmissibleStateException e) {
				log.debug("ModelMiner.sideEffectThresholdException", e);

				log
				.debug(new StringBuilder("(W) Unadmissible AlgebraicTerm ").append(
						constrainedConstructorApplication.applyToTerm(constructorTerm).toString()).toString());
				e.printStackTrace();
			}
		}

		currentTerms.addAll( newTerms );
		newTerms.clear();
		
		int currentTermSize = 0;
		TransitionFunctionUpdateResult opResult = null;
		
		int maxTermSize = this.artifact.getConfiguration(SoftwareArtifactConfigurationType.MINING_CONFIGURATION).getConfiguredMaxTermSize();
		
		int newVisitedStates = visitedStates.size();
		// The counter is only ever decremented, so the loop ends after the fourth round without
		// growth in total, whether or not those rounds are consecutive; empty rounds also count,
		// since they add no states.
		int invarianceCounter = 4;
		
		this.visitedConcreteStates.clear();

		while ( invarianceCounter > 0 ) {
			
			log.info(
					new StringBuilder().append("(I) terms: ").append(currentTerms.size())
					.append("; size: ").append(currentTermSize).append(" / ").append(maxTermSize)
					.append("; states: { complete: ").append(this.behaviorModel.countCompleteStates()).append("; total:").append(this.behaviorModel.getStates().size())
					.append("; max: ").append(maxStates).append(" }; invariance counter: ").append(invarianceCounter).toString());
					
			prevTerms.clear();
			prevTerms.addAll(currentTerms);
			
			termsLoop:
			while (currentTerms.size() > 0) {

				if ( currentTermSize > maxTermSize + 1) {
					log.debug("(W) Max term size reached. Model mining stopped.");
				}

				AlgebraicTerm currentTerm = currentTerms.iterator().next();

				List<ActualModifierApplication> actualModifierApplications = new ArrayList<ActualModifierApplication>(this.behaviorModel.getModifiers());
				for ( ActualModifierApplication constrainedModifierApplication : actualModifierApplications ) {

					String modifierTermMd5 = "";
					AlgebraicTerm modifierTerm = constrainedModifierApplication.applyToTerm(currentTerm);
					if (modifierTerm.length() > currentTermSize) {
						currentTermSize = modifierTerm.length();
					}
					modifierTermMd5 = term2ObservableStateCache.retrieveInternalStateHash(modifierTerm);

					try {

						// COMPLETE_STATE_VISIT_THRESHOLD stops applying further modifiers to this
						// term; the term is then removed like any other.
						opResult = this.updateTransitionFunction(currentTerm, constrainedModifierApplication, visitedStates);
						
						if ( opResult.equals(TransitionFunctionUpdateResult.COMPLETE_STATE_VISIT_THRESHOLD) ) {
							break;
						}

						log.debug(opResult);
						
					} catch (SideEffectAbsenceThresholdException e) {
						log.debug("ModelMiner.sideEffectThresholdException", e);
						continue;
					} catch (UnadmissibleStateException e) {
						continue;
					}

					// Because && binds tighter than ||, a term is skipped either when its internal
					// state was seen and the transition was only re-observed, or whenever it
					// abstracts to a complete state; every other term is queued and its hash
					// recorded.
					if (opResult != null
							&& this.visitedConcreteStates.contains(modifierTermMd5)
							&& opResult.equals(TransitionFunctionUpdateResult.REOBSERVED_BEHAVIOR)
							|| this.behaviorModel.isAbstractedToCompleteState(modifierTerm)) {
						continue;
					} else {
						newTerms.add(modifierTerm);
						this.visitedConcreteStates.add(modifierTermMd5);
						// Reaching maxStates complete states sets the counter to -1, so the outer
						// loop ends right after leaving termsLoop.
						if (this.behaviorModel.countCompleteStates() >= maxStates) {
							log.debug(
									new StringBuilder("Complete States: ").append(this.behaviorModel.countCompleteStates()).toString());
							invarianceCounter = -1;
							break termsLoop;
						}
					}
				}

				log.debug(
						new StringBuilder("Complete States: ").append(this.behaviorModel.countCompleteStates())
						.append(" / ").append(this.behaviorModel.getStates().size()).toString());
				
				// The same stop applies after each term once both the total and the complete count
				// have reached maxStates.
				if ( this.behaviorModel.getStates().size() >= maxStates && this.behaviorModel.countCompleteStates() >= maxStates) {
					invarianceCounter = -1;
					break;
				}
				
				currentTerms.remove(currentTerm);
			}
			
			currentTerms.clear();
			
			// Terms that already abstract to complete states are not carried into the next round.
			for ( AlgebraicTerm term : newTerms ) {
				if ( !this.behaviorModel.isAbstractedToCompleteState(term) ) {
					currentTerms.add(term);
				}
			}
			newTerms.clear();
			
			// Growth is measured by the visited behavior states, which updateTransitionFunction
			// adds to through the shared set.
			if ( newVisitedStates == visitedStates.size() ) {
				invarianceCounter--;
			}
			newVisitedStates = visitedStates.size();
		}

		this.behaviorModel.cleanIncompleteStates();
		
		return this.behaviorModel;
	}

	/**
	 * Returns the cached state when the term was seen; otherwise the artifact evaluates the
	 * model's observers on the term, filling concreteStateTerms, and the abstracted result is
	 * cached before being returned.
	 */
	private ObservableState abstractObservableState(AlgebraicTerm term) throws SoftwareArtifactException {
	
		Map<ActualObserverApplication,AlgebraicTerm> concreteStateTerms = new HashMap<ActualObserverApplication, AlgebraicTerm>();
		 
		if ( term2ObservableStateCache.contains(term)) {
			return term2ObservableStateCache.get(term);
		}
		
		Map<ActualObserverApplication, Object> concreteState = null;
		
		try {
			concreteState = this.artifact.retrieveObservableState(term,	this.behaviorModel.getObservers(),concreteStateTerms);
        } catch (SideEffectAbsenceThresholdException e) {
        	throw e;
        } 
		ObservableState observableState = abstractState(concreteState, concreteStateTerms);
		term2ObservableStateCache.observe(term,observableState);
		
		return observableState;
	}

	/**
	 * Turns each observer value into a relation: thrown exceptions become an
	 * ExceptionalValueRelation keyed by their class, arrays are wrapped in an ArrayHolder from
	 * ArrayUtils, null uses ReferenceEqualsUnaryRelation, and any other value uses
	 * EqualsUnaryRelation with its runtime class. The map is keyed in LexicalComparator order.
	 */
	private ObservableState abstractState(Map<ActualObserverApplication, Object> values, Map<ActualObserverApplication, AlgebraicTerm> concreteStateTerms) {
		SortedMap<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>> state = new TreeMap<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>>(new LexicalComparator());
		EquivalenceUnaryRelation<? extends Object> stateFunctor = null;
		Object o;
		Throwable to = null;
		for  ( ActualObserverApplication m : values.keySet() ) {
			stateFunctor = null;
			o = values.get(m);
			if (o instanceof Throwable) {
				to = (Throwable) o;
				stateFunctor = new ExceptionalValueRelation( to.getClass(), to );
			} else if (o != null) {
				if (o.getClass().isArray()) {
					stateFunctor = new EqualsUnaryRelation<ArrayHolder>(ArrayUtils.produceHolder(o),ArrayHolder.class);
				} else {
					stateFunctor = new EqualsUnaryRelation(o, o.getClass());
				}
			} else {
				stateFunctor = new ReferenceEqualsUnaryRelation(o);
			}
			state.put(m, stateFunctor);
		}
		ObservableState newState = new ObservableState(this.artifact, state);
		return newState;
	}
	/**
	 * Update Transition Function with a given ConstructorApplication
	 * 
	 * @param constructorTerm
	 *            the constructor term
	 * @param visitedStates
	 *            the visited behaviorState
	 * @return the result of the transition function update
	 */
	public TransitionFunctionUpdateResult updateTransitionFunction(
			AlgebraicTerm constructorTerm, Set<BehaviorState> visitedStates)
			throws UnadmissibleStateException {
		BehaviorState newState = null;
		this.behaviorModel.initialState();
		try {
			// If the artifact fails on the constructor term, ACCESS_ERROR is returned and no
			// transition is added.
			newState = this.behaviorModel.abstractState(constructorTerm);
		} catch (SoftwareArtifactException e) {
			return TransitionFunctionUpdateResult.ACCESS_ERROR;

		}

		addConstructorTransition(constructorTerm, visitedStates, newState);

		return TransitionFunctionUpdateResult.TRANSITION_ADDED;
	}
	
	/**
	 * Update Transition Function. The prevTerm parameter is the term obtained by
	 * some (possibly empty) modifier applications to a constructor. If the
	 * Operation is a modifier A transition is added from previous state to new
	 * states. If the new States are different from previous states on observables
	 * / modifiers a non deterministic fork on transition function is made.
	 * 
	 * @param prevTerm
	 *            the previous term
	 * @param application
	 *            a modifier Application
	 * @param visitedStates
	 *            the set of visited states
	 * @return the result of the transition function update
	 */
	public TransitionFunctionUpdateResult updateTransitionFunction(
			AlgebraicTerm prevTerm, ActualModifierApplication application,
			Set<BehaviorState> visitedStates)
			throws UnadmissibleStateException {

		BehaviorState newState = null;
		// The initial state stands in until the artifact has abstracted prevTerm.
		BehaviorState prevState = this.behaviorModel.initialState();
		
		try {

			prevState = this.behaviorModel.abstractState(prevTerm);

			// Only complete states are rate-limited; once the count passes the threshold, the
			// modifier is not even run on the term.
			if ( this.behaviorModel.isComplete(prevState) ) {
				if ( !this.explorationCounter.containsKey(prevState) ) {
					this.explorationCounter.put(prevState, 0);
				}
				if ( this.explorationCounter.get(prevState) > this.EXPLORATION_COUNTER_THRESHOLD ) {
					return TransitionFunctionUpdateResult.COMPLETE_STATE_VISIT_THRESHOLD;
				}
				this.explorationCounter.put(prevState, this.explorationCounter.get(prevState)+1);
			}

			// The new state is computed before the constructor check below, so the artifact runs
			// the term either way.
			newState = behaviorModel.abstractState(application.applyToTerm(prevTerm));

		} catch (SoftwareArtifactException e) {
			return TransitionFunctionUpdateResult.ACCESS_ERROR;
		}

		if (application.isConstructor()) {
			throw new IllegalArgumentException("Please use ad-hoc method for constructor update");
		} else if (application instanceof ActualModifierApplication) {
			TransitionFunctionUpdateResult result = addModifierTransition(prevTerm, application, visitedStates, newState,
					prevState);
			return result;
		} else {
			throw new IllegalArgumentException("Wrong Parameters");
		}

	}

	/**
	 * Links the model's initial state to the term's state through the term's constructor and marks
	 * that state as visited.
	 */
	private void addConstructorTransition(AlgebraicTerm constructorTerm, Set<BehaviorState> visitedStates,
			BehaviorState newState) {
		
		this.behaviorModel.addTransition(this.behaviorModel.initialState(), constructorTerm.getConstructor(),
				newState, constructorTerm);
		visitedStates.add(newState);
		this.behaviorModel.updateAbstractEquivalenceClass(newState, constructorTerm);
		
	}

	/**
	 * Three outcomes: a first transition for this modifier is added; a conflicting destination
	 * makes the source state split on a discriminator; or the existing transition is re-observed.
	 */
	private TransitionFunctionUpdateResult addModifierTransition(AlgebraicTerm prevTerm, ActualModifierApplication application,
			Set<BehaviorState> visitedStates, BehaviorState newState, BehaviorState prevState)
			throws UnadmissibleStateException {

		TransitionFunctionUpdateResult result = null;

		/** Only if is present in modifiers the method adds the transition */
		if ( !this.behaviorModel.getModifiers().contains(application) ) {
			return TransitionFunctionUpdateResult.ACCESS_ERROR;
		}

		// The successors are read before the equivalence class update so they reflect transitions
		// known before this application.
		Set<BehaviorState> forwardStar = this.behaviorModel.delta(prevState, application);
		this.behaviorModel.updateAbstractEquivalenceClass(newState, application.applyToTerm(prevTerm));

		if ( !this.behaviorModel.isReachable(prevState, application, newState) ) {

			if ( forwardStar.size() == 0) {
				/** add a new transition: prevState has no transition with this modifier yet */
				this.behaviorModel.addTransition(prevState, application, newState, prevTerm);
				result = TransitionFunctionUpdateResult.TRANSITION_ADDED;
			} else {
				ActualModifierApplication discriminator = application;
				Set<AlgebraicTerm> prevAlec = this.behaviorModel.getAbstractEquivalenceClass(prevState);

				// Only the first existing successor is compared with the new state.
				BehaviorState oldState = forwardStar.iterator().next();

				// When both successors look the same, a modifier separating prevTerm from a
				// representative of prevState's class by their next observable state is sought
				// instead; with none found, the current modifier is used.
				if ( newState.getObservable().equals( oldState.getObservable() ) && prevAlec != null) {
					AlgebraicTerm t1 = prevTerm;
					AlgebraicTerm t2 = prevAlec.iterator().next();
					discriminator = findMinimumDiscriminator(	prevState.getObservable(), t1, t2);
				}

				if (discriminator == null) {
					discriminator = application;
				}

				log.debug(new StringBuilder("* * Discriminating ").append(prevState.getObservable()).append(" with ").append(discriminator).toString());
				
				// prevState is split into two states, nondeterminism on the discriminator is
				// resolved, and each half then leads to its own successor.
				this.behaviorModel.addDiscriminator(discriminator);
				Pair<BehaviorState, BehaviorState> newStates = this.behaviorModel.discriminateState(prevState, discriminator,
						oldState, newState);

				BehaviorState disc1 = newStates.getFirst();
				BehaviorState disc2 = newStates.getSecond();

				this.behaviorModel.resolveNondeterminism(prevState, discriminator, visitedStates);
				this.behaviorModel.addTransition(disc1, discriminator, oldState, prevTerm);
				this.behaviorModel.addTransition(disc2, discriminator, newState, prevTerm);
				result = TransitionFunctionUpdateResult.DISCRIMINATOR_FOUND;

			}


		} else {

			/** the transition is already present: the behavior has been re-observed */
			result = TransitionFunctionUpdateResult.REOBSERVED_BEHAVIOR;

			// Every model state is added to visitedStates, so re-observation can also grow the set
			// advancedMine checks.
			for ( BehaviorState state : this.behaviorModel.getStates() ) {
				if (!visitedStates.contains(state)) {
					visitedStates.add(state);
				}

			}
		}
		return result;
	}

	/**
	 * Returns the first modifier, in the model's modifier order, whose application to t1 and to t2
	 * gives different observable states, or null when none does; a modifier that fails on either
	 * term is skipped.
	 */
	private ActualModifierApplication  findMinimumDiscriminator(
			ObservableState observableState, AlgebraicTerm t1, AlgebraicTerm t2) {
		ObservableState o1 = null;
		ObservableState o2 = null;

		for (ActualModifierApplication mod : behaviorModel.getModifiers()) {
			try {
				o1 = abstractObservableState(mod.applyToTerm(t1));
			} catch (SoftwareArtifactException e) {
				continue;
			}
			try {
				o2 = abstractObservableState(mod.applyToTerm(t2));
			} catch (SoftwareArtifactException e) {
				continue;
			}
			if (!o1.equals(o2)) {
				return mod;
			}
		}
		return null;
		
	
	}



}
