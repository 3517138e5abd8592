/*
 * Keeps a labelled transition relation as two mirrored indexes: a forward map from source state
 * and operation to target states, and an inverse map from target state and operation to source
 * states. It also keeps a term set per edge and a per-state term set called the ALEC.
 * addTransition writes both maps, the state set and the term nesting at once, and removeTransition
 * and clear take edges out of both directions, so each edge must sit in both maps or in neither.
 * Lookups go through getOrBuildTransition, which creates empty inner maps and sets on demand, so
 * even a read can add keys. Every inner set and map is ordered by LexicalComparator.
 */
package it.welletor.dei.spy.model.bm;

import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.states.State;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.InvokableApplication;
import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransitionFunction<M extends ModifierApplication, T extends State<?, ?>>
		implements Serializable {

	private static Log log = LogFactory.getLog("Spy.Bem.Miner");
	private static final long serialVersionUID = 2069709961207049860L;

	/** δ: S x M -> S
	 */
	private final Map<T, Map<M, SortedSet<T>>> transitionFunction;
	/**
	 * δ': S x M -> S
	 */
	private final Map<T, Map<M, SortedSet<T>>> inverseTransitionFunction;

	/**
	 * For each edge from, op, to, the terms recorded on it; addTransition builds the nested maps
	 * even when no term is given.
	 */
	private final Map<T, Map<M, SortedMap<T, SortedSet<AlgebraicTerm>>>> transition2terms;

	/**
	 * Filled by updateALEC and emptied key by key by clearALECs; marked transient, so
	 * serialization leaves it out.
	 */
	private transient Map<T, SortedSet<AlgebraicTerm>> termALEC = null;

	/**
	 * Every state that has been an end of an added edge; addTransition adds to it and clear
	 * removes from it.
	 */
	private final SortedSet<T> states;


	/**
	 * Checks a single step only: true when to is among the direct targets of from under op. The
	 * lookup through delta creates empty entries for from and op if they are absent.
	 */
	public boolean isReachable(T from, M op, T to) {
		Set<T> fromForwardStar = delta(from, op);
		return fromForwardStar.contains(to);
	}

	public TransitionFunction() {
		super();

		this.inverseTransitionFunction = new LinkedHashMap<T, Map<M, SortedSet<T>>>();
		this.transitionFunction = new LinkedHashMap<T, Map<M, SortedSet<T>>>();
		this.termALEC = new LinkedHashMap<T, SortedSet<AlgebraicTerm>>();
		this.transition2terms = new LinkedHashMap<T, Map<M, SortedMap<T, SortedSet<AlgebraicTerm>>>>();

		this.states = new TreeSet<T>(new LexicalComparator());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.termALEC = new LinkedHashMap<T, SortedSet<AlgebraicTerm>>();
	}
	
	/**
	 * Builds a function holding one edge, tagged with the term op.applyToTerm(null).
	 */
	public static <M extends ModifierApplication, T extends State<?,?>> TransitionFunction<M,T> singleton(T from, M op, T to) {
		if (!(op instanceof InvokableApplication)) {
			throw new IllegalArgumentException("Illegal operation: must be invokable"); //$NON-NLS-1$
		}
		TransitionFunction<M, T> result = new TransitionFunction<M, T>();
		result.addTransition(from, op, to, op.applyToTerm(null));
		return result;
	}

	/**
	 * Removes a state together with every edge leaving and entering it, its outgoing term entries
	 * and its place in states.
	 */
	public void clear(T state) {

		// clean up delta*
		Map<M, SortedSet<T>> forwardStar = this.transitionFunction.get(state);
		Map<M, SortedSet<T>> toDelete = forwardStar == null
				? new TreeMap<M, SortedSet<T>>(new LexicalComparator())
				: new TreeMap<M, SortedSet<T>>((SortedMap<M, SortedSet<T>>) forwardStar);
		for (M op : toDelete.keySet()) {
			// Each target set is copied into a list first because removeTransition takes elements
			// out of that same set while the loop runs, which would otherwise throw
			// ConcurrentModificationException.
			List<T> toDeleteStates = new ArrayList<T>(toDelete.get(op));
			for (T to : toDeleteStates) {
				/*
				 * Implementa la condizione di esistenza delle triplette
				 * stato-operazione-stato
				 */
				removeTransition(state, op, to);
			}
		}

		// clean up delta*'
		Map<M, SortedSet<T>> backwardStar = this.inverseTransitionFunction
				.get(state);
		// Incoming edges are first gathered by source so the removals below do not change the
		// inverse sets while they are iterated; in the inverse map each set under op holds
		// sources, so the loop variable to is in fact a source state.
		Map<T, Set<M>> transitionsToDelete = new TreeMap<T, Set<M>>(
				new LexicalComparator());
		if (backwardStar != null) {
			for (M op : backwardStar.keySet()) {
				Set<T> tos = backwardStar.get(op);
				for (T to : tos) {
					Set<M> ops = transitionsToDelete.get(to);
					if (ops == null) {
						ops = new TreeSet<M>(new LexicalComparator());
						transitionsToDelete.put(to, ops);
					}
					ops.add(op);
				}
			}
		}
		for (T from : transitionsToDelete.keySet()) {
			for (M op : transitionsToDelete.get(from)) {
				removeTransition(from, op, state);
			}
		}

		// clean up t2t
		this.transition2terms.remove(state);

		// clean up s
		this.states.remove(state);
	}

	/**
	 * Takes the edge out of the forward set of from and the inverse set of to; the assertion,
	 * active only with -ea, checks that the edge was in both or in neither. The emptied set under
	 * op stays in place.
	 */
	public void removeTransition(T from, M op, T to) {
		Set<T> fromForwardStar = delta(from, op);
		Set<T> toBackwardStar = inverseDelta(to, op);
		boolean forward = true;
		boolean backward = true;
		if (fromForwardStar.contains(to)) { 
			fromForwardStar.remove(to);
		} else {
			forward = false;
		}
		if (toBackwardStar.contains(from)) {
			toBackwardStar.remove(from);
		} else { 
			backward = false;
		}
		assert (!(backward ^ forward));
	}

	/**
	 * Membership test on the state's ALEC; updateALEC must have run for that state first.
	 */
	public Boolean alecContains(T state, Term t) {
		SortedSet<AlgebraicTerm> stateAlec = this.termALEC.get(state);
		return stateAlec.contains(t);
	}

	/**
	 * Returns the live forward set, so changing it changes the function; missing entries are
	 * created empty.
	 */
	public Set<T> delta(T state, M op) {
		Set<T> transition = getOrBuildTransition(
				this.transitionFunction, state, op);
		return transition;
	}

	/**
	 * Live map from each operation to the targets reached from state.
	 */
	public Map<M, SortedSet<T>> delta(T state) {
		Map<M, SortedSet<T>> forward = getOrBuildTransition(this.transitionFunction, state);
		return forward;
	}

	/**
	 * Live set of sources that reach state through op.
	 */
	public Set<T> inverseDelta(T state, M op) {
		Set<T> transition = getOrBuildTransition(this.inverseTransitionFunction,
				state, op);
		return transition;
	}

	public Map<M, SortedSet<T>> inverseDelta(T state) {
		Map<M, SortedSet<T>> inverse = getOrBuildTransition(this.inverseTransitionFunction, state);
		return inverse;
	}

	/**
	 * Gets the set for op under state, storing a new empty ordered set first if op is absent; the
	 * result is always the stored instance.
	 */
	private Set<T> getOrBuildTransition(
			Map<T, Map<M, SortedSet<T>>> transitionFunction, T state, M op) {
		SortedSet<T> star;
		Map<M, SortedSet<T>> transition = getOrBuildTransition(transitionFunction, state);
		star = null;
		if (!transition.containsKey(op)) {
			star = new TreeSet<T>(new LexicalComparator());
			transition.put(op, star);
		}
		star = transition.get(op);
		return star;
	}

	/**
	 * Gets or creates the inner map for state. Because this inserts a key, containsState reports
	 * true for any state once it has been looked up through delta.
	 */
	private Map<M, SortedSet<T>> getOrBuildTransition(
			Map<T, Map<M, SortedSet<T>>> transitionFunction, T state) {
		SortedMap<M, SortedSet<T>> transition = null;
		if (!transitionFunction.containsKey(state)) {
			transition = new TreeMap<M, SortedSet<T>>(new LexicalComparator());
			transitionFunction.put(state, transition);
		}
		return transitionFunction.get(state);
	}

	/**
	 * Adds the edge to both maps and both ends to states, then makes sure an empty term set exists
	 * for the edge so getTermsFromTransition finds it. Adding an edge that already exists changes
	 * nothing.
	 */
	public void addTransition(T from, M op, T to) {
		log.debug(new StringBuilder("(+t) \t:").append(from).append(" ==").append(op).append(" ==>").append(to).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Set<T> fromForwardStar = delta(from, op);
		Set<T> toBackwardStar = inverseDelta(to, op);

		// add the new edge for both delta and delta'
		if (!(fromForwardStar.contains(to))) {
			fromForwardStar.add(to);
		}
		if (!(toBackwardStar.contains(from))) {
			toBackwardStar.add(from);
		}

		// add the states to s
		if (!this.states.contains(from)) {
			this.states.add(from);
		}
		if (!this.states.contains(to)) {
			this.states.add(to);
		}

		// make sure that the map is properly filled with empty sets so that
		// the structure is in place.
		if (!this.transition2terms.containsKey(from)) {
			this.transition2terms.put(from,
					new TreeMap<M, SortedMap<T, SortedSet<AlgebraicTerm>>>(
							new LexicalComparator()));
		}
		Map<M, SortedMap<T, SortedSet<AlgebraicTerm>>> t1 = this.transition2terms
				.get(from);
		if (!t1.containsKey(op)) {
			t1.put(op, new TreeMap<T, SortedSet<AlgebraicTerm>>(
					new LexicalComparator()));
		}
		Map<T, SortedSet<AlgebraicTerm>> t2 = t1.get(op);
		if (!t2.containsKey(to)) {
			t2.put(to, new TreeSet<AlgebraicTerm>(new LexicalComparator()));
		}

	}

	/**
	 * Adds the edge as above and records term on it; a null term adds the edge alone. Adding (s0,
	 * op, s1) twice with two distinct terms leaves one edge carrying two terms.
	 */
	public void addTransition(T from, M op, T to, AlgebraicTerm term) {
		addTransition(from, op, to);
		if (!this.transition2terms.containsKey(from)) {
			this.transition2terms.put(from,
					new TreeMap<M, SortedMap<T, SortedSet<AlgebraicTerm>>>(
							new LexicalComparator()));
		}
		Map<M, SortedMap<T, SortedSet<AlgebraicTerm>>> t1 = this.transition2terms
				.get(from);
		if (!t1.containsKey(op)) {
			t1.put(op, new TreeMap<T, SortedSet<AlgebraicTerm>>(
					new LexicalComparator()));
		}
		Map<T, SortedSet<AlgebraicTerm>> t2 = t1.get(op);
		if (!t2.containsKey(to)) {
			t2.put(to, new TreeSet<AlgebraicTerm>(new LexicalComparator()));
		}
		Set<AlgebraicTerm> termSet = t2.get(to);
		if (term != null) {
			termSet.add(term);
		}

	}

	/**
	 * Returns a copy that keeps the same ordering, so callers cannot change the stored set.
	 */
	public SortedSet<T> getStates() {
		return new TreeSet<T>(this.states);
	}

	/**
	 * Answers from the forward map, not from states: a state that was only ever a target has no
	 * key there until something looks it up with delta.
	 */
	public Boolean containsState(T state) {
		return this.transitionFunction.containsKey(state);
	}

	/**
	 * Returns the live term set of the edge, or an immutable empty set when any level of the
	 * nesting is absent.
	 */
	public Set<AlgebraicTerm> getTermsFromTransition(T from, M op, T to) {
		if (this.transition2terms == null
				|| !this.transition2terms.containsKey(from)
				|| !this.transition2terms.get(from).containsKey(op)
				|| !this.transition2terms.get(from).get(op).containsKey(to)) {
			return Collections.emptySet();
		}
		return this.transition2terms.get(from).get(op).get(to);
	}

	/**
	 * Creates the state's ALEC on first use, then adds the term.
	 */
	public void updateALEC(T newState, AlgebraicTerm term) {
		if (!this.termALEC.containsKey(newState)) {
			this.termALEC.put(newState, new TreeSet<AlgebraicTerm>(
					new LexicalComparator()));
		}
		this.termALEC.get(newState).add(term);
	}

	/**
	 * Read-only view; terms added later through updateALEC show through it.
	 */
	public Set<AlgebraicTerm> getALEC(T state) {
		if (!this.termALEC.containsKey(state)) {
			return Collections.emptySet();
		}
		return Collections.unmodifiableSet(this.termALEC.get(state));
	}

	/**
	 * Drops op and its target sets from the forward map of every state in states.
	 */
	public void clearMemberApplication(M op) {
		for (T s : this.states) {
			Map<M, SortedSet<T>> forwardStar = delta(s);
			forwardStar.remove(op);
		}
	}

	/**
	 * Union of all operations keyed in the forward map. Keys stay after removeTransition empties
	 * their set, so an operation with no remaining edge can still be listed.
	 */
	public SortedSet<M> getLabels() {
		SortedSet<M> labels = new TreeSet<M>(new LexicalComparator());
		for (T state : transitionFunction.keySet()) {
			if (transitionFunction.get(state) != null) {
				labels.addAll(transitionFunction.get(state).keySet());
			}
		}
		return labels;
	}

	/**
	 * Empties each ALEC but keeps its key, so getALEC afterwards returns an empty view of the
	 * stored set.
	 */
	public void clearALECs() {
		for (T state : this.termALEC.keySet()) {
			this.termALEC.get(state).clear();
		}
	}

	/**
	 * Counts the edges entering state over all operations, e.g. op a from {s1, s2} and op b from
	 * {s1} gives 3; a state with no inverse entry gives 0.
	 */
	public int countBackwardStar(BehaviorState state) {
		int counter = 0;
		Map<M, SortedSet<T>> backwardStar = this.inverseTransitionFunction.get(state);
		if (backwardStar != null) {
			for (M mod : backwardStar.keySet()) {
				if (backwardStar.get(mod) != null) {
					counter += backwardStar.get(mod).size();
				}
			}
			return counter;
		} else {
			return counter;
		}
	}
}
