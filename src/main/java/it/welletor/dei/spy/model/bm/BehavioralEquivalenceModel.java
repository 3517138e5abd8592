/*
 * Maps algebraic terms to abstract behavior states and keeps the structures used to refine those
 * states. abstractState(term) runs the term through the software artifact's observers and wraps
 * the returned values into an ObservableState, caching it per term. It then refines that into a
 * BehaviorState by applying the modifiers registered as discriminators for that observable,
 * recursively and to a fixed depth. discriminateState registers discriminators, and
 * resolveNondeterminism and cleanIncompleteStates remove states and transitions. The canonical
 * form tree must be supplied through setCanonicalFormSpanningTree before
 * getCanonicalFormShortestPathTree or canonicalView is used.
 */
package it.welletor.dei.spy.model.bm;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.bm.TermObserverCache;
import it.welletor.dei.spy.model.artifacts.SideEffectAbsenceThresholdException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.bm.abstraction.ArrayHolder;
import it.welletor.dei.spy.model.bm.abstraction.EqualsUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.ExceptionalValueRelation;
import it.welletor.dei.spy.model.bm.abstraction.ReferenceEqualsUnaryRelation;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.states.CanonicalFormBehaviorState;
import it.welletor.dei.spy.model.states.ObservableState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.model.util.ArrayUtils;
import it.welletor.dei.spy.util.LexicalComparator;
import it.welletor.dei.spy.util.Pair;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Models a simple Behavior Model (BM).
 * 
 */
public final class BehavioralEquivalenceModel
		extends BehaviorModel<ActualObserverApplication, ActualModifierApplication, BehaviorState>
		implements Serializable {

	/** logger for this class. */
	private static final Log log = LogFactory.getLog("Spy.Bem.Miner");

	/** Serial UID. */
	private static final long serialVersionUID = 6268915614201980196L;

	/**
	 * If {@code true} this model has a valid spanning tree associated with it.
	 */
	private boolean canonicalFormIsValid = false;

	/** The canonical form spanning tree associated with this model. */
	private BehavioralEquivalenceModel canonicalFormSpanningTree = null;

	/**
	 * Maintains a mapping between algebraic terms and the observable state
	 * computed out of them.
	 */
	private final transient TermObserverCache<ObservableState> term2ObservableStateCache;

	/**
	 * Maintains a mapping between algebraic terms and the behavior state
	 * computed in respect to them.
	 */
	private final transient TermObserverCache<BehaviorState> term2BehaviorStateCache;

	/**
	 * Initial state, built from the artifact alone. It is checked for completeness against
	 * constructors instead of modifiers, and it is never purged as incomplete or unreachable.
	 */
	private final BehaviorState nullState;

	/**
	 * For each observable state, the modifiers that abstractBehavior applies to tell apart
	 * behavior states sharing that observable. It is filled by discriminateState and
	 * addDiscriminators, and as a transient field it is not serialized.
	 */
	private final transient Map<ObservableState, SortedSet<ActualModifierApplication>> observable2discriminators;

	/**
	 * Every behavior state recorded for each observable state, as produced by abstractBehavior or
	 * discriminateState.
	 */
	private final transient Map<ObservableState, SortedSet<BehaviorState>> observableState2behaviorStates;

	/**
	 * Modifiers registered as possible discriminators for state discrimination.
	 */
	private final SortedSet<ActualModifierApplication> discriminators;

	/**
	 * Interning table: a TreeMap decides key equality with its comparator, so any behavior state
	 * that is lexically equal to one seen before is swapped for the first stored instance.
	 */
	private final transient Map<BehaviorState, BehaviorState> stateTracer = new TreeMap<BehaviorState, BehaviorState>(
			new LexicalComparator());

	/**
	 * Kept here as well as in the superclass so that the copy constructor and the getter can hand
	 * it on.
	 */
	private final ActualOperationsProvider actualOperationsProvider;

	/**
	 * Builds a new BehavioralEquivalenceModel.
	 * 
	 * @param accessor
	 *          references the accessor for interacting with the software artifact.
	 * @param actualOpProvider
	 *          the provider for ActualOperationApplications.
	 */
	public BehavioralEquivalenceModel(final SoftwareArtifact accessor, final ActualOperationsProvider actualOpProvider) {
		super(accessor, actualOpProvider);
		this.actualOperationsProvider = actualOpProvider;
		this.observable2discriminators = new HashMap<ObservableState, SortedSet<ActualModifierApplication>>();
		this.observableState2behaviorStates = new TreeMap<ObservableState, SortedSet<BehaviorState>>(new LexicalComparator());
		this.discriminators = new TreeSet<ActualModifierApplication>(new LexicalComparator());
		this.nullState = new BehaviorState(accessor);
		// Both caches take the artifact from the superclass, so they can only be built after the
		// super call has stored it.
		this.term2ObservableStateCache = new TermObserverCache<ObservableState>(this.getSoftwareArtifact());
		this.term2BehaviorStateCache = new TermObserverCache<BehaviorState>(this.getSoftwareArtifact());
	}

	/**
	 * Builds a fresh, empty model on the same artifact and provider; the states, discriminators,
	 * caches and canonical tree of the given model are not carried over.
	 */
	public BehavioralEquivalenceModel(final BehavioralEquivalenceModel model) {
		this(model.getSoftwareArtifact(), model.getActualOperationsProvider());
	}

	/**
	 * @return the provider of actual operation applications used by this model.
	 */
	public ActualOperationsProvider getActualOperationsProvider() {
		return this.actualOperationsProvider;
	}

	private BehaviorState abstractBehavior(final AlgebraicTerm term, final ObservableState observableState)
			throws SoftwareArtifactException, UnadmissibleStateException {
		// The depth of 4 bounds the recursion: discriminators are followed at most four modifier
		// applications ahead, and at depth 0 a state is only its observable.
		return this.abstractBehavior(term, observableState, 4);
	}

	/**
	 * @return the canonical form spanning tree.
	 * @throws SpyException
	 *           if this model has no spanning tree.
	 */
	public BehavioralEquivalenceModel getCanonicalFormShortestPathTree() {
		// The flag turns true only in setCanonicalFormSpanningTree, so before that call this
		// method always throws.
		if (this.canonicalFormIsValid) {
			return this.canonicalFormSpanningTree;
		}
		throw new SpyException("Behavior model has no Canonical Form Spanning Tree");
	}

	private BehaviorState abstractBehavior(final AlgebraicTerm term, final ObservableState observableState, int depth)
			throws SoftwareArtifactException, UnadmissibleStateException {
		BehaviorState behaviorState = null;

		// Starts from the bare observable state, which is the whole result when depth is 0 or no
		// discriminators are registered.
		behaviorState = new BehaviorState(observableState);
		if (depth == 0) {
			return behaviorState;
		}
		// retrieving applicable discriminating operations for current observable
		// state
		if (this.observable2discriminators.containsKey(observableState)) {
			// Each discriminator is applied to the term, and the state reached is abstracted with
			// one less depth and folded into this state. With k discriminators on every
			// observable, depth 4 gives k + k² + k³ + k⁴ observable abstractions, for example
			// 2+4+8+16 = 30 when k = 2.
			for (final ActualModifierApplication discriminatingOp : this.observable2discriminators.get(observableState)) {
				final AlgebraicTerm discriminatingTerm = discriminatingOp.applyToTerm(term);
				final ObservableState reachedObservableState = this.abstractObservableState(discriminatingTerm);
				final BehaviorState reachedState = this
						.abstractBehavior(discriminatingTerm, reachedObservableState, depth - 1);
				behaviorState = behaviorState.buildDiscriminatedState(discriminatingOp, reachedState);
			}
		}
		log.debug("* Abstracting behavior of " + term.toString() + " to " + behaviorState);

		// Records the refined state under its observable so discriminateState and later lookups
		// see every variant produced.
		if (!this.observableState2behaviorStates.containsKey(observableState)) {
			this.observableState2behaviorStates.put(observableState, new TreeSet<BehaviorState>(new LexicalComparator()));
		}

		this.observableState2behaviorStates.get(observableState).add(behaviorState);

		// if we traced this state earlier, we use that previous version
		if (this.stateTracer.containsKey(behaviorState)) {
			behaviorState = this.stateTracer.get(behaviorState);
		} else {
			this.stateTracer.put(behaviorState, behaviorState);
		}

		log.debug("* Abstracting behavior of " + term.toString() + " to " + behaviorState);
		return behaviorState;
	}

	/**
	 * Computes (or retrieves from the cache) the observable state reached by the
	 * given term.
	 * 
	 * @param baseTerm
	 *          the term whose observable state is computed.
	 * @return the observable state reached by the term.
	 * @throws SoftwareArtifactException
	 */
	private ObservableState abstractObservableState(final AlgebraicTerm baseTerm)
			throws SoftwareArtifactException, UnadmissibleStateException {
		// Passed to retrieveObservableState together with the observers, then to abstractState; on
		// a cache hit it goes unused.
		final Map<ActualObserverApplication, AlgebraicTerm> concreteStateTerms = new HashMap<ActualObserverApplication, AlgebraicTerm>();
		// A cache hit skips running the term on the artifact; entries come from earlier calls or
		// from useTermCache.
		if (this.term2ObservableStateCache.contains(baseTerm)) {
			return this.term2ObservableStateCache.get(baseTerm);
		} else {
			Map<ActualObserverApplication, Object> concreteState = null;

			try {
				concreteState = this.getSoftwareArtifact().retrieveObservableState(baseTerm, this.getObservers(),
						concreteStateTerms);
			} catch (final SideEffectAbsenceThresholdException e) {
				// The modifier built from the failing observer is purged before the rethrow, so
				// the caller still gets the exception and nothing is cached for this term.
				this.purgeModifier(new ActualModifierApplication(e.getObserver()));
				throw e;
			}

			final ObservableState observableState = this.abstractState(concreteState, concreteStateTerms);
			// Caching happens only after abstraction succeeded, so a term whose abstraction throws
			// is executed again next time.
			this.term2ObservableStateCache.observe(baseTerm, observableState);
			return observableState;
		}
	}

	/**
	 * Wraps the observation on a concrete state into the corresponding abstract
	 * observable state.
	 * 
	 * @param values
	 *          the values returned by each observer on the concrete state.
	 * @param concreteStateTerms
	 *          the terms used for the observations.
	 * @return the abstraction of the given concrete state.
	 */
	private ObservableState abstractState(final Map<ActualObserverApplication, Object> values,
			final Map<ActualObserverApplication, AlgebraicTerm> concreteStateTerms)
			throws UnadmissibleStateException {
		// Keyed with LexicalComparator, so the observer order inside the state does not depend on
		// HashMap iteration order of values.
		final SortedMap<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>> state = new TreeMap<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>>(
				new LexicalComparator());
		for (final ActualObserverApplication m : values.keySet()) {
			EquivalenceUnaryRelation<? extends Object> stateFunctor = null;
			final Object value = values.get(m);
			// The relation is chosen by value kind. A Throwable becomes an exceptional relation on
			// its class, an array is wrapped in a holder because raw arrays only have identity
			// equals, any other object is compared with equals under its runtime class, and null
			// gets a reference relation.
			if (value instanceof Throwable) {
				final Throwable throwable = (Throwable) value;
				stateFunctor = new ExceptionalValueRelation<Throwable>(throwable.getClass(), throwable);
			} else {
				if (value != null) {
					if (value.getClass().isArray()) {
						stateFunctor = new EqualsUnaryRelation<ArrayHolder>(ArrayUtils.produceHolder(value), ArrayHolder.class);
					} else {
						stateFunctor = new EqualsUnaryRelation(value, value.getClass());
					}
				} else {
					stateFunctor = new ReferenceEqualsUnaryRelation(value);
				}
			}
			state.put(m, stateFunctor);
		}
		final ObservableState newState = new ObservableState(this.getSoftwareArtifact(), state);
		return newState;
	}

	@Override
	public BehaviorState abstractState(final AlgebraicTerm term)
			throws SoftwareArtifactException, UnadmissibleStateException {
		// Two steps: the observer values give the observable state, and discriminators then refine
		// it into the behavior state returned.
		final ObservableState observableState = this.abstractObservableState(term);
		final BehaviorState behaviorState = this.abstractBehavior(term, observableState);
		// Kept for isAbstractedToCompleteState. A term whose state a discriminator refines later
		// keeps its first state, which resolveNondeterminism clears, so it no longer counts as complete.
		if (!this.term2BehaviorStateCache.contains(term)) this.term2BehaviorStateCache.observe(term, behaviorState);
		return behaviorState;
	}

	/**
	 * Computes the canonical form view for the given state.
	 * 
	 * @param state
	 *          references the state for which a canonical view should be
	 *          computed.
	 * @return the canonical form view of the given state.
	 */
	public CanonicalFormBehaviorState canonicalView(final BehaviorState state) {
		// Needs a canonical tree set earlier, otherwise the field is null. The search is linear
		// over that tree's states, each of which must be a CanonicalFormBehaviorState for the cast
		// to succeed, and the first one that represents the given state wins.
		for (final BehaviorState cstate : this.canonicalFormSpanningTree.getStates()) {
			final CanonicalFormBehaviorState canonicalView = (CanonicalFormBehaviorState) cstate;
			if (canonicalView.representsBehaviorState(state)) {
				return canonicalView;
			}
		}
		throw new IllegalArgumentException("State has no canonical form view " + state);
	}

	/**
	 * @return the number of states that are complete in respect of this model (a
	 *         state is complete when every modifier, or every constructor for
	 *         the initial state, has a transition from it).
	 */
	public int countCompleteStates() {
		int result = 0;
		// Counts with isComplete, so the initial state counts when every constructor has a
		// transition from it.
		for (BehaviorState state : this.getStates()) {
			if (isComplete(state)) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Deletes all states that are not complete in respect of this model, then
	 * repeatedly deletes the states that became unreachable.
	 */
	public void cleanIncompleteStates() {
		// Victims are collected first and cleared afterwards, so the state collection is not
		// changed while it is being iterated.
		final Set<BehaviorState> statesToPurge = new TreeSet<BehaviorState>(new LexicalComparator());
		for (final BehaviorState state : this.getStates()) {
			// The initial state is kept even when some constructor has no transition, since it is
			// the root from which all others are reached.
			if (state.equals(this.nullState) || this.isComplete(state)) {
				continue;
			}
			statesToPurge.add(state);
		}

		for (final BehaviorState state : statesToPurge) {
			this.clear(state);
		}

		// Starting at 1 forces at least one pass. Passes repeat until one finds no state without
		// predecessors, since getUnreachableStates only looks at direct incoming transitions.
		int uStates = 1;
		while (uStates > 0) {
			statesToPurge.clear();
			final Set<BehaviorState> unreachable = this.getUnreachableStates();
			log.info("(W) States to purge: " + unreachable.size() + " " + unreachable);
			statesToPurge.addAll(unreachable);

			for (final BehaviorState state : statesToPurge) {
				this.clear(state);
			}

			uStates = statesToPurge.size();
		}
	}

	/**
	 * A non-initial state counts as unreachable when it has no incoming modifier or every incoming
	 * modifier has an empty predecessor set. Reachability from the initial state is not traced,
	 * which is why callers loop.
	 */
	private Set<BehaviorState> getUnreachableStates() {
		final Set<BehaviorState> uStates = new HashSet<BehaviorState>();
		for (final BehaviorState state : this.getStates()) {
			if (state.equals(this.nullState)) {
				continue;
			}
			if (this.inverseDelta(state).size() == 0) {
				uStates.add(state);
			} else {
				final Map<ActualModifierApplication, SortedSet<BehaviorState>> transitions = this.inverseDelta(state);
				boolean found = false;
				for (final ActualModifierApplication ma : transitions.keySet()) {
					if (this.inverseDelta(state, ma).size() > 0) {
						found = true;
						break;
					}
				}
				if (!found) {
					uStates.add(state);
				}
			}
		}
		// An unmodifiable view is returned, so the caller has to copy the states before clearing
		// them.
		return Collections.unmodifiableSet(uStates);
	}

	/**
	 * Discriminates the state prevState into two different states.
	 * 
	 * @param prevState
	 *          references the state to discriminate.
	 * @param application
	 *          references the operation used for discriminating the state.
	 * @param s1
	 *          references the state reached through the operation by the first
	 *          discriminated state.
	 * @param s2
	 *          references the state reached through the operation by the second
	 *          discriminated state.
	 * @return a pair of states, the first being prevState discriminated towards
	 *         s1, the second prevState discriminated towards s2.
	 */
	public Pair<BehaviorState, BehaviorState> discriminateState(
      final BehaviorState prevState,
      final ActualModifierApplication application,
      final BehaviorState s1,
      final BehaviorState s2) {
		final ObservableState observableState = prevState.getObservable();
		SortedSet<ActualModifierApplication> discriminatingOps = null;

		log.info("(I) Discriminating state: " + observableState);
		log.info("\t with " + application);

		if (!this.observable2discriminators.containsKey(observableState)) {
			discriminatingOps = new TreeSet<ActualModifierApplication>(new LexicalComparator());
			this.observable2discriminators.put(observableState, discriminatingOps);
		}

		SortedSet<BehaviorState> observableStates = null;

		if (this.observableState2behaviorStates.containsKey(observableState)) {
			observableStates = this.observableState2behaviorStates.get(observableState);
		} else {
			observableStates = new TreeSet<BehaviorState>(new LexicalComparator());
			this.observableState2behaviorStates.put(observableState, observableStates);
		}

		// Both results extend prevState with the same operation but different targets, so they
		// share the observable and differ only in where the application leads.
		final BehaviorState discPrevState = prevState.buildDiscriminatedState(application, s1);
		final BehaviorState newState = prevState.buildDiscriminatedState(application, s2);

		observableStates.remove(prevState);

		observableStates.add(newState);
		observableStates.add(discPrevState);

		discriminatingOps = this.observable2discriminators.get(observableState);
		// Registering the operation makes every later abstractBehavior call on a term with this
		// observable apply it too, splitting states that formerly coincided.
		discriminatingOps.add(application);

		return new Pair<BehaviorState, BehaviorState>(discPrevState, newState);
	}

	/**
	 * @return {@code true} if this model has a canonical form Shortest Path
	 *         Spanning Tree, {@code false} otherwise.
	 */
	public boolean hasCanonicalFormShortestPathTree() {
		return this.canonicalFormIsValid;
	}

	/**
	 * @param state
	 *          the state to check.
	 * @return <code>true</code> if every modifier (every constructor for the
	 *         initial state) has at least one transition from
	 *         <code>state</code>, <code>false</code> otherwise.
	 */
	public boolean isComplete(final BehaviorState state) {
		// The initial state is judged by constructors and every other state by modifiers. With an
		// empty operation set the loop never runs and the state counts as complete.
		if (state.equals(this.nullState)) {
			for (final ActualModifierApplication m : this.getConstructors()) {
				if (this.delta(state, m).size() == 0) {
					return false;
				}
			}
			return true;
		}

		for (final ActualModifierApplication m : this.getModifiers()) {
			if (this.delta(state, m).size() == 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final boolean isConsistent(final AlgebraicTerm term, final BehaviorState state,
			final boolean nondeterministic) {
		// Always true, so this model never reports a term as inconsistent with a state.
		return true;
	}

	@Override
	public final Boolean isDeterministic(final BehaviorState state) {
		// Always true, whatever the state.
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The initial state of the model is unique, hence we always return the same
	 * value.
	 */
	@Override
	public BehaviorState initialState() {
		return this.nullState;
	}

	/**
	 * Removes every state sharing the observable state of {@code discState} (or
	 * having it as a discriminator), together with all its transitions.
	 * 
	 * @param discState
	 *          the state whose observable state is looked for.
	 * @param discriminator
	 *          the discriminating operation.
	 * @param visitedStates
	 *          the states already visited.
	 */
	public void resolveNondeterminism(final BehaviorState discState,
			final ActualModifierApplication discriminator, final Set<BehaviorState> visitedStates)
			throws UnadmissibleStateException {
		final ObservableState observableState = discState.getObservable();
		// Matches states that share the observable of discState or use it as a discriminator, so
		// every variant refined from that observable is dropped.
		for (final BehaviorState curState : this.getStates()) {
			if (!curState.getObservable().equals(observableState)
					&& !curState.hasObservableAsDiscriminator(observableState)) {
				continue;
			}

			final Map<ActualModifierApplication, SortedSet<BehaviorState>> inverseDelta = this.inverseDelta(curState);
			final Set<ActualModifierApplication> delta = this.delta(curState);

			// removing incoming transitions
			for (final ActualModifierApplication op : inverseDelta.keySet()) {
				// The predecessors are copied before removal because removeTransition may change
				// the set returned by inverseDelta while it is being iterated.
				final SortedSet<BehaviorState> set = new TreeSet<BehaviorState>(new LexicalComparator());
				set.addAll(this.inverseDelta(curState, op));

				for (final BehaviorState state : set) {
					this.removeTransition(state, op, curState);
				}
			}

			// removing outgoing transitions
			for (final ActualModifierApplication op : delta) {
				// Successors are copied for the same reason before the outgoing transitions are
				// removed.
				final SortedSet<BehaviorState> set = new TreeSet<BehaviorState>(new LexicalComparator());
				set.addAll(this.delta(curState, op));

				for (final BehaviorState state : set) {
					this.removeTransition(curState, op, state);
				}
			}

			this.clear(curState);
		}
	}

	/**
	 * Registers the given discriminating operations per observable state.
	 * 
	 * @param newDiscriminators
	 *          the discriminating operations of each observable state.
	 */
	public void addDiscriminators(
			final Map<ObservableState, SortedSet<ActualModifierApplication>> newDiscriminators) {
		for (final ObservableState state : newDiscriminators.keySet()) {
			// Every listed observable gets a new empty behavior-state set, discarding states
			// recorded for it before.
			this.observableState2behaviorStates.put(state, new TreeSet<BehaviorState>(new LexicalComparator()));
		}

		// putAll replaces any existing discriminator set for an observable rather than merging
		// into it.
		this.observable2discriminators.putAll(newDiscriminators);
	}

	/**
	 * Provides this model with a {@link TermObserverCache} with precomputed
	 * invocations of this model's observers.
	 * 
	 * @param termCache
	 *          references the cache to use with this model.
	 */
	public void useTermCache(final TermObserverCache<ObservableState> termCache) {
		// Adds precomputed term-to-observable entries, so abstractObservableState can answer those
		// terms without running them on the artifact.
		this.term2ObservableStateCache.add(termCache);
	}

	/**
	 * Sets the shortest paths of this model and its spanning tree as the
	 * canonical form spanning tree representing this model in canonical form.
	 * 
	 * @param canonicalFormSpanningTree
	 *          references the shortest path tree generated out of the canonical
	 *          form of this model.
	 */
	public void setCanonicalFormSpanningTree(final BehavioralEquivalenceModel canonicalFormSpanningTree) {
		// The assert is only checked when assertions are enabled; after this call
		// getCanonicalFormShortestPathTree and canonicalView use the given tree.
		assert canonicalFormSpanningTree != null;
		this.canonicalFormIsValid = true;
		this.canonicalFormSpanningTree = canonicalFormSpanningTree;
	}

	/**
	 * Determines if the given term is abstracted to a state that is deemed
	 * {@code complete}.
	 * 
	 * @param term
	 *          the term to check.
	 * @return {@code true} if the cached state of the term is complete,
	 *         {@code false} otherwise or if the term is not cached.
	 */
	public boolean isAbstractedToCompleteState(final AlgebraicTerm term) {
		// Only reads the behavior-state cache; a term not yet in it gives false without being
		// abstracted.
		if (this.term2BehaviorStateCache.contains(term)) {
			final BehaviorState state = this.term2BehaviorStateCache.get(term);
			return this.isComplete(state);
		}

		return false;
	}

	public void addDiscriminator(ActualModifierApplication discriminator) {
		// The set is sorted by LexicalComparator, so an operation lexically equal to one already
		// present is not added twice.
		this.discriminators.add(discriminator);
	}
}
