package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.bm.UnadmissibleStateException;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.states.CanonicalFormBehaviorState;
import it.welletor.dei.spy.model.states.ObservableState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.model.util.DeltaMatrix;
import it.welletor.dei.spy.util.LexicalComparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Derives a shortest path spanning tree over the model's states with a Dijkstra search from the
 * initial state, then relabels every reached state with the modifier sequence leading to it. The
 * search structures are instance fields and are never cleared, so one instance should run on only
 * one model.
 */
public class CfstDerivation extends
		Analysis<BehavioralEquivalenceModel, BehavioralEquivalenceModel> {

	private static Log log = LogFactory.getLog("Spy.Bem.Cfst");

	/* Structures used by the Dijkstra algorithm */
	private SortedSet<BehaviorState> set;
	/**
	 * Tentative cost from the initial state; every state starts at positive infinity except the
	 * initial state, which starts at 0.
	 */
	private Map<BehaviorState, Double> distance;
	/**
	 * For each state, a single-entry map from the modifier on its best incoming transition to that
	 * transition's source state; it stays null while the state has not been reached.
	 */
	private Map<BehaviorState, Map<ActualModifierApplication, BehaviorState>> prev;

	public CfstDerivation() {
		super("Canonical Form Spanning Tree Derivation");
		set = new TreeSet<BehaviorState>(new LexicalComparator());
		distance = new TreeMap<BehaviorState, Double>(new LexicalComparator());
		prev = new TreeMap<BehaviorState, Map<ActualModifierApplication, BehaviorState>>(
				new LexicalComparator());

	}

	@Override
	public Class<? extends BehavioralEquivalenceModel> getSource() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public Class<? extends BehavioralEquivalenceModel> getTarget() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public BehavioralEquivalenceModel run(BehavioralEquivalenceModel model) {
		BehavioralEquivalenceModel cfst = buildCanonicalFormSpanningTree(model);
		return cfst;
	}

	public BehavioralEquivalenceModel buildCanonicalFormSpanningTree(
			BehavioralEquivalenceModel model) {

		// A model that already carries the tree is returned unchanged, so repeated runs do no
		// extra work.
		if (model.hasCanonicalFormShortestPathTree()) {
			return model;
		}

		SortedSet<BehaviorState> states = model.getStates();

		// For fast delta table access
		DeltaMatrix deltaMatrix = new DeltaMatrix(model);

		BehaviorState best = model.initialState();
		initDijkstra(model, states);

		// For best current state
		while (set.size() > 0) {

			// Remove best state, if best is current state then distance of best
			// is 0
			set.remove(best);

			// For each action in best domain
			for (ActualModifierApplication op : model.delta(best)) {

				// Left state of transition is best
				Set<BehaviorState> rSet = model.delta(best, op);

				// Only the first target of a transition is used; ops with no target are skipped.
				if(rSet.size()==0)
					continue;
				// for each r in delta (best, op)
				BehaviorState next = rSet.iterator().next();

				// Find previous operation to best
				ActualModifierApplication prevOp = (prev.get(best) != null) ? prev
						.get(best).keySet().iterator().next()
						: null;

				// Skip states that have already been settled
				if (!set.contains(next))
					continue;

				// The edge weight also depends on the op that led into best, which steers the tree
				// toward canonical forms that repeat one method with increasing arguments.
				Double prevOpComponent = 0.0;

				// If the best state has been previously observed
				if (prevOp != null)
					prevOpComponent = derivePreviousOperationCostComponent(op,
							prevOp);

				// If best was never reached its distance is infinity, so alt is infinity too and
				// the comparison below never updates next.
				Double alt = distance.get(best) + deltaMatrix.getDelta(best, next)
						+ prevOpComponent;

				// If distance[next] is greater than distance[best] + weight
				if (alt < distance.get(next)) {
					updateShortestPathTree(best, op, next, alt);

				}
			}

			// Update best minimal state
			best = updateBest(best);
		}

		// Built only once every state has been settled, so prev holds the final parent of each
		// reachable state.
		BehavioralEquivalenceModel canonicalFormSpanningTree = buildShortestPathTree(model);

		model.setCanonicalFormSpanningTree(canonicalFormSpanningTree);

		return model;
	}

	/*
	 * Generates a behavioral model from the shortest path tree computed by
	 * Dijkstra: its states are CanonicalFormBehaviorState instances labelled
	 * with the canonical form algebraic term of the corresponding state, and
	 * its transitions are the modifiers recorded in the previous relation.
	 */
	private BehavioralEquivalenceModel buildShortestPathTree(
			BehavioralEquivalenceModel model) {

		TreeMap<BehaviorState, AlgebraicTerm> stateToCanonicalForm = new TreeMap<BehaviorState, AlgebraicTerm>(
				new LexicalComparator());
		TreeMap<AlgebraicTerm, CanonicalFormBehaviorState> canonicalFormToState = new TreeMap<AlgebraicTerm, CanonicalFormBehaviorState>(
				new LexicalComparator());

		BehavioralEquivalenceModel canonicalFormSpanningTree = new BehavioralEquivalenceModel(
				model);

		BehaviorState prevState = null;
		// Every state, the initial one included, is a key of prev; a non-initial state still
		// mapped to null was unreachable and stops the build.
		for (BehaviorState state : prev.keySet()) {
			if (state.equals(model.initialState()))
				continue;
			if (prev.get(state) == null)
				throw new SpyException(
						"CfstDerivation: Fatal, following state has no canonical form: "
								+ state);
			java.util.Map.Entry<it.welletor.dei.spy.model.terms.actual.ActualModifierApplication, BehaviorState> entry = prev
					.get(state).entrySet().iterator().next();
			prevState = entry.getValue();
			AlgebraicTerm prevStateCanonicalForm = null;
			AlgebraicTerm nextStateCanonicalForm = null;

			// Derive next state canonical form
			BehaviorState current = state;
			List<ActualModifierApplication> reverseCanonicalForm = buildReverseCanonicalForm(
					model, current);
			nextStateCanonicalForm = deriveStateCanonicalForm(model,
					nextStateCanonicalForm, reverseCanonicalForm);

			// Derive previous state canonical form
			current = prevState;
			reverseCanonicalForm = buildReverseCanonicalForm(model, current);
			prevStateCanonicalForm = deriveStateCanonicalForm(model,
					prevStateCanonicalForm, reverseCanonicalForm);

			// A state can be stored twice, once as a target and once as a parent; both derivations
			// walk the same prev chain, so the second put writes the same term.
			stateToCanonicalForm.put(state, nextStateCanonicalForm);
			stateToCanonicalForm.put(prevState, prevStateCanonicalForm);

		}

		CanonicalFormBehaviorState canonicalPrevState = null, canonicalNextState = null;
		BehaviorState state, nextState;
		Map<ActualModifierApplication, BehaviorState> delta;
		for (BehaviorState s : prev.keySet()) {
			state = s;
			delta = prev.get(s);
			AlgebraicTerm nextStateCanonicalForm = stateToCanonicalForm
					.get(state);
			canonicalNextState = new CanonicalFormBehaviorState(state,
					nextStateCanonicalForm);
			if (delta != null)
				for (ActualModifierApplication op : delta.keySet()) {
					nextState = delta.get(op);
					if (nextState != null) {
						AlgebraicTerm prevStateCanonicalForm = stateToCanonicalForm
								.get(nextState);
						// The initial state has no canonical form, so its node is made from the
						// artifact alone.
						if (nextState.equals(model.initialState()))
							canonicalPrevState = new CanonicalFormBehaviorState(
									nextState.getSoftwareArtifact());
						else
							canonicalPrevState = new CanonicalFormBehaviorState(
									nextState, prevStateCanonicalForm);
						canonicalFormSpanningTree.addTransition(
								canonicalPrevState, op, canonicalNextState);
					}

				}
		}

		// Log the observers returning the artifact type for each state
		AlgebraicTerm cf; // Canonical Form state
		CanonicalFormBehaviorState cfState; // Canonical Form behavior state
		ObservableState observable; // State to actual state value map
		for (BehaviorState cfstState : canonicalFormSpanningTree.getStates()) {
			if (!cfstState.isInitial()) {
				state = ((CanonicalFormBehaviorState) cfstState)
						.getBehaviorState();
				cf = stateToCanonicalForm.get(state);
				// canonicalFormToState is never filled, so cfState is always null and is only
				// logged.
				cfState = canonicalFormToState.get(cf);
				observable = state.getObservable();

				log.debug("* state: " + state);
				log.debug("* observable " + observable);
				log.debug("* cf " + cf);
				log.debug("* cfstate " + cfState);

				SortedMap<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>> entries = observable
						.getAbstraction();

				for (ActualObserverApplication observer : entries.keySet()) {
					// Match on observer return type
					if (observer.getReturnType().equals(
							model.getSoftwareArtifact().getRepresentativeClass())) {

						// Append to state proof obligation the observer
						log.debug("* Observer: " + observer);
						AlgebraicTerm observedTerm = cf.append(observer);
						try {
							EquivalenceUnaryRelation<? extends Object> value = entries
									.get(observer);
							BehaviorState abstraction = model.abstractState(observedTerm);
							log.debug(" Observer value is " + value);
							log.debug(" Abstraction is " + abstraction);
							log.debug(" Cf is "
									+ stateToCanonicalForm.get(abstraction));
						} catch (SoftwareArtifactException e) {
							log.error("* Error ", e);
						} catch (UnadmissibleStateException e) {
							log.error("* Error ", e);
						} catch (NullPointerException e) {
							log.error("* Error ", e);
						}
					}

				}
			}

		}

		return canonicalFormSpanningTree;
	}

	/*
	 * Rebuilds the canonical form term from the modifiers collected in reverse
	 * order, restarting the term at every constructor.
	 */
	private AlgebraicTerm deriveStateCanonicalForm(
			BehavioralEquivalenceModel model,
			AlgebraicTerm nextStateCanonicalForm,
			List<ActualModifierApplication> reverseCanonicalForm) {
		// The list runs from the state back to the initial state, so it is read from the end to
		// replay modifiers in application order. A constructor restarts the term; a list whose
		// last element is not a constructor would append to the null passed in.
		for (int i = reverseCanonicalForm.size() - 1; i >= 0; i--) {
			if (reverseCanonicalForm.get(i).isConstructor())
				nextStateCanonicalForm = new AlgebraicTerm(
						model.getSoftwareArtifact(),
						reverseCanonicalForm.get(i));
			else
				nextStateCanonicalForm = nextStateCanonicalForm
						.append(reverseCanonicalForm.get(i));
		}
		return nextStateCanonicalForm;
	}

	private List<ActualModifierApplication> buildReverseCanonicalForm(
			BehavioralEquivalenceModel model, BehaviorState current) {
		List<ActualModifierApplication> reverseCanonicalForm = new ArrayList<ActualModifierApplication>();
		// Follows the parent links back to the initial state. A state with a null prev entry makes
		// this throw a NullPointerException.
		while (!current.equals(model.initialState())) {
			Map.Entry<ActualModifierApplication, BehaviorState> currentEntry = prev
					.get(current).entrySet().iterator().next();
			reverseCanonicalForm.add(currentEntry.getKey());
			current = currentEntry.getValue();
		}
		return reverseCanonicalForm;
	}

	/**
	 * Picks the not yet settled state with the minimal distance, in
	 * O(|set|).
	 */
	private BehaviorState updateBest(BehaviorState best) {

		// Update best state before next iteration
		if (set.size() > 0) {
			best = set.first();
			for (BehaviorState state : set) {
				// Strict comparison keeps the lexically first state among equal distances, which
				// makes tie-breaking deterministic.
				if (distance.get(state) < (distance.get(best)))
					best = state;
			}
			return best;
		}
		return best;
	}

	private void updateShortestPathTree(BehaviorState best,
			ActualModifierApplication op, BehaviorState next, Double alt) {
		distance.put(next, alt);
		Map<ActualModifierApplication, BehaviorState> prevTransition = new TreeMap<ActualModifierApplication, BehaviorState>(
				new LexicalComparator());
		prevTransition.put(op, best);
		prev.put(next, prevTransition);
	}

	/**
	 * Cost added for applying op after prevOp: a heavy penalty when the
	 * methods differ; for the same method, a small bonus when the arguments
	 * are in increasing order, and penalties when they are equal or
	 * decreasing.
	 */
	private Double derivePreviousOperationCostComponent(
			ActualModifierApplication op, ActualModifierApplication prevOp) {
		boolean sameOp = prevOp.getMember().equals(op.getMember());

		// Switching methods costs 1e9, far above any same-method path, so chains of one method are
		// preferred.
		Double prevOpComponent = (sameOp) ? -0.5D : Math.pow(10, 9.0D);

		if (sameOp
				&& prevOp instanceof ActualModifierApplication
				&& op instanceof ActualModifierApplication) {
			String prevArg = prevOp.getParameters().toString();
			String opArg = op.getParameters().toString();
			log.debug(" *** " + prevArg + " vs " + opArg);
			// Arguments are compared as strings. Increasing gives -0.5 more (-1.0 in total); equal
			// adds 100000; decreasing adds 1e7. For example, "[2]" after "[1]" costs -1.0.
			// Negative weights mean results are not guaranteed to be true shortest paths.
			prevOpComponent += (opArg.compareTo(prevArg) >= 0) ? ((prevArg
					.compareTo(opArg) == 0) ? 100000D : -0.5D) : 10000000D;
		}

		return prevOpComponent;
	}

	private void initDijkstra(BehavioralEquivalenceModel model,
			SortedSet<BehaviorState> states) {
		for (BehaviorState state : states) {
			distance.put(state, Double.POSITIVE_INFINITY);
			prev.put(state, null);
		}

		// Distance from source to source is zero
		distance.put(model.initialState(), 0D);
		// Every state starts unsettled; the loop ends once all have been removed, even the
		// unreachable ones.
		set.addAll(states);
	}
}
