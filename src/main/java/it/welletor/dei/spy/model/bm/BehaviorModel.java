package it.welletor.dei.spy.model.bm;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.states.State;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.ObserverApplication;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Behavior model
 *
 * @param <O> The type of observers to use; they must extend ObserverApplication
 * @param <M> The type of constructors and methods to use; they must extend ModifierApplication
 * @param <S> The state Type for the behavior model
 */
@SuppressWarnings("rawtypes")
public abstract class BehaviorModel<O extends ObserverApplication, M extends ModifierApplication, S extends State<?, ?>> implements BehaviorModelVisitable, Serializable {
	
	private static final long serialVersionUID = 8305964414149258567L;

	private SoftwareArtifact swAccessor = null;
	private SortedSet<O> observers = null;
	private SortedSet<M> constructors = null;
	private Set<M> modifiers = null;
	
	private TransitionFunction<M, S> transitionFunction = null;
	private SortedSet<M> pureObservers;
	
	/**
	 * The constructor
	 * @param accessor The software artifact accessor
	 * @param labelProvider The oracle providing the operations
	 */
	public BehaviorModel(SoftwareArtifact accessor, OperationApplicationProvider<M, O> labelProvider){
		// Each collection is a fresh copy, so later changes to the provider's sets do not reach
		// the model.
		this.swAccessor = accessor;
		
		// Modifiers keep the provider's iteration order, unlike constructors and observers, which
		// are re-sorted lexically.
		modifiers = new LinkedHashSet<M>();
		modifiers.addAll(labelProvider.getModifiers());
		
		constructors = new TreeSet<M>(new LexicalComparator());
		constructors.addAll(labelProvider.getConstructors());
		
		observers = new TreeSet<O>(new LexicalComparator());
		observers.addAll(labelProvider.getObservers());
		
		// Starts empty and is only grown by purgeModifier.
		pureObservers=new TreeSet<M>(new LexicalComparator());
		
		this.transitionFunction = new TransitionFunction<M,S>();
	}
	
	/*methods for state transition and lookup*/

	/**
	 * Returns the initial state of this model
	 */
	public abstract S initialState();
	
	/**
	 * Performs a transition from s applying op
	 * @param s The starting state
	 * @param op The operation to apply
	 * @return The set of states reachable using op
	 */
	public final SortedSet<S> delta(S s, M op){
		// Returns a new sorted copy, so callers may modify it without touching the transition
		// function.
		SortedSet<S> delta = new TreeSet<S>(new LexicalComparator());
		delta.addAll(this.transitionFunction.delta(s, op));
		return delta;
	}
	
	/**
	 * Returns the nondeterminism set at s, i.e. the set of labels that can be applied from s
	 * @param s The starting state
	 * @return The non-deterministic set
	 */
	public SortedSet<M> delta(S s){
		SortedSet<M> delta =new TreeSet<M>(new LexicalComparator());
		delta.addAll(this.transitionFunction.delta(s).keySet());
		// Unlike the other delta overloads, this copy is read-only.
		return Collections.unmodifiableSortedSet(delta);
	}
	
	/**
	 * Returns the forward star of s
	 * @param s
	 * @return The labels of the outgoing edges starting at s, in lexical order; empty if s is unknown
	 */
	public SortedSet<M> forwardStar(S s){
		SortedSet<M> delta =new TreeSet<M>(new LexicalComparator());

		// The queue is sized from delta(s) before the state is checked, so that lookup must
		// tolerate unknown states. Entries are then copied into a lexically sorted set, so the
		// NondeterminismComparator order does not survive in the result.
		PriorityQueue<Map.Entry<M, SortedSet<S>>> nondeterministicTransitions
			= new PriorityQueue<Map.Entry<M, SortedSet<S>>>(this.transitionFunction.delta(s).size()+1,
					new NondeterminismComparator());
		
		if (!this.transitionFunction.containsState(s)) {
			return delta; // Empty
		}
		
		for (Map.Entry<M, SortedSet<S>> m: this.transitionFunction.delta(s).entrySet()) {
			nondeterministicTransitions.add(m);
		}
		
		for (Map.Entry<M, SortedSet<S>> m: nondeterministicTransitions) {
			delta.add(m.getKey());
		}
		return delta;
	}
	
	/*methods for eigenmethod manipulation*/
	
	/**
	 * Removes transitions for pureObserver, adds it to pureObservers and removes it from the modifiers
	 * @param pureObserver The method to treat as a pure observer
	 */
	public void purgeModifier(M pureObserver) {
		// Transitions are removed first, so a purged method leaves no edges behind while being
		// moved from modifiers to pureObservers.
		this.transitionFunction.clearMemberApplication(pureObserver);
		this.pureObservers.add(pureObserver);
		this.modifiers.remove(pureObserver);
	}
	
	/*Getters setters and the such*/
	
	/**
	 * Returns a copy of the constructor set known by the model
	 */
	public SortedSet<M> getConstructors() {
		return new TreeSet<M>(this.constructors);
	}

	/**
	 * Returns a copy of the observer set known by the model
	 */
	public SortedSet<O> getObservers() {
		return new TreeSet<O>(this.observers);
	}	

	/**
	 * Returns a copy of the modifier set known by the model
	 */
	public Set<M> getModifiers() {
		return new LinkedHashSet<M>(this.modifiers);
	}

	//states, terms, and transitions
	
	/**
	 * Returns the state set known by the model
	 */
	public SortedSet<S> getStates() {
		return transitionFunction.getStates();
	}
	
	/**
	 * Returns the methods whose application causes a transition from s 
	 */
	public List<M> getTransitionsFrom(S s) {
		List<M> ops = new ArrayList<M>(); 			
		// An unknown state gives an empty list rather than null.
		if (this.transitionFunction.delta(s) == null) {
			return ops;
		}
		ops.addAll(this.transitionFunction.delta(s).keySet());
		return ops;
	}
	
	/**
	 * Checks if s is deterministic
	 * @param s The state to examine
	 * @return False if s displays nondeterminism, true otherwise
	 */
	public Boolean isDeterministic(S s) {
		// A state with no outgoing labels counts as deterministic.
		SortedSet<M> localDelta = delta(s);
		
		for (M m: localDelta)
			if (delta(s, m).size() > 1)
				return false;
		return true;
	}	
	
	/**
	 * Returns the abstract state of term t
	 * @param term The term used as a representative of the state that resulted in its evaluation
	 * @return The abstract state represented by term
	 * @throws SoftwareArtifactException if cannot access the SW artifact
	 * @throws UnadmissibleStateException if there was no valid abstract state for term
	 */
	public abstract S abstractState(AlgebraicTerm term) throws SoftwareArtifactException, UnadmissibleStateException;
	
	/**
	 * Determines if specialTerm is consistent with state s
	 * @param specialTerm A term used for this model
	 * @param s The state to confront the term against
	 * @param checkForAdmissibility True if the term must evaluate to an admissible value
	 * @return True if specialTerm is consistent with s
	 */
	public abstract boolean isConsistent(AlgebraicTerm specialTerm, S s, boolean checkForAdmissibility);

	/*In order to run the model correctly, an accessor to the "real" platform is needed*/
	
	/**
	 * Gets the software artifact accessor used by the model 
	 */
	public final SoftwareArtifact getSoftwareArtifact(){
		return this.swAccessor;
	}
	
	@Override
	public void accept(BehaviorModelVisitor visitor) {
		// The model is visited first, then observers, constructors, modifiers and finally states;
		// visitors may rely on this order.
		visitor.visit(this);
		for (ObserverApplication observer: observers) observer.accept(visitor);
		for (OperationApplication constructor: constructors) constructor.accept(visitor);
		for (OperationApplication modifier: modifiers) modifier.accept(visitor);
		for (State<?, ?> state: getStates()) state.accept(visitor);
	}

	public final void addTransition(S startingState, M coveringMember, S endingState, AlgebraicTerm term) {
		this.transitionFunction.addTransition(startingState, coveringMember, endingState, term);
	}

	public final void addTransition(S startingState, M coveringMember, S endingState) {
		this.transitionFunction.addTransition(startingState, coveringMember, endingState);
	}
	
	public final void updateAbstractEquivalenceClass(S state, AlgebraicTerm term) {
		this.transitionFunction.updateALEC(state, term);
	}

	public final Set<AlgebraicTerm> getAbstractEquivalenceClass(S state) {
		return this.transitionFunction.getALEC(state);
	}
	
	public final boolean isReachable(S sourceState, M label, S targetState) {
		return this.transitionFunction.isReachable(sourceState, label, targetState);
	}

	public void clear(S badNode) {
		this.transitionFunction.clear(badNode);
	}
	
	public void removeTransition(S startingState, M coveringMember, S endingState) {
		this.transitionFunction.removeTransition(startingState, coveringMember, endingState);
	}

	public Set<S> inverseDelta(S s, M m){
		return transitionFunction.inverseDelta(s, m);
	}
	
	/**
	 * Returns the inverse delta at s, i.e. the labels leading to s with their source states
	 * @param s The target state
	 * @return The inverse delta set
	 */
	public Map<M,SortedSet<S>> inverseDelta(S s){
		return transitionFunction.inverseDelta(s);
	}
	
	/**
	 * Applies op to every node of states, returning the union of all transitions from s
	 * @param states The states to use
	 * @param op The operation to apply
	 * @return The set of all states reached by applying op to all states in states
	 */
	public Set<S> delta(Set<S> states, M op){
		// Source states absent from the transition function contribute nothing; the result carries
		// no ordering.
		Set<S> rv = new HashSet<S>();
		for(S state: states){
			rv.addAll(this.transitionFunction.delta(state, op));
		}
		return rv;
	}

	public Set<AlgebraicTerm> getTermsFromTransition(S sourceState, M label,S targetState) {
		return this.transitionFunction.getTermsFromTransition(sourceState, label, targetState);
	}
}
