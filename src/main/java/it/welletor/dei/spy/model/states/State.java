/*
 * Represents one abstract state of a software artifact as a map from observer applications to the
 * relations their results satisfy. Both constructors copy the given map into a map ordered by
 * LexicalComparator. They also compute the text form and the flags once, so every later call only
 * reads fields. The one-argument constructor marks the initial state, whose abstraction is always
 * reported as empty. toString and hashCode share the precomputed text, and accept hands the state
 * to a BehaviorModelVisitor.
 */
package it.welletor.dei.spy.model.states;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.BehaviorModelVisitable;
import it.welletor.dei.spy.model.bm.BehaviorModelVisitor;
import it.welletor.dei.spy.model.bm.abstraction.AbstractionUtil;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class State<M extends OperationApplication, R extends UnaryRelation<? extends Object>>
	implements BehaviorModelVisitable, Serializable {

    private static final long serialVersionUID = 2860057059994635329L;

    private final SoftwareArtifact artifact;
    /**
     * Always ordered by LexicalComparator, whatever comparator the map passed to the constructor
     * uses.
     */
    private final SortedMap<M, R> abstraction;
    /**
     * True only when every relation in the map is an EquivalenceUnaryRelation; stays false for an
     * empty map.
     */
    private Boolean concrete = false;
    /**
     * True when at least one relation is judged exceptional by AbstractionUtil; stays false for an
     * empty map.
     */
    private Boolean exceptional = false;
    private Boolean initialState = false;

    /**
     * Built once in a constructor; it is both the toString result and the hash source.
     */
    private String repr = "";

    protected State(SoftwareArtifact accessor) {
	this.abstraction = new TreeMap<M, R>(new LexicalComparator());
	this.artifact = accessor;
	// The initial state shows its artifact bound to null, e.g. "{ A : null } " for an artifact
	// whose short name is A.
	repr = repr + "{ " + accessor.getShortName() + " : null } ";
	this.initialState = true;
    }

    protected State(SoftwareArtifact accessor, SortedMap<M, R> observerAbstraction) {
	this.abstraction = new TreeMap<M, R>(new LexicalComparator());
	this.abstraction.putAll(observerAbstraction);
	this.artifact = accessor;
	repr = repr + "{ " + accessor.getShortName() + " : ";
	// Iterates the argument map rather than the stored copy, so the text follows the argument
	// map's key order.
	Set<M> observers = observerAbstraction.keySet();
	if (!observers.isEmpty()) {
	    Iterator<M> observerIterator = observers.iterator();
	    // The first entry seeds both flags; later entries can only turn exceptional on and
	    // concrete off. Example: entries o1→r1 and o2→r2 on artifact A give the text "{ A :  o1r1
	    // & o2r2 }".
	    M first = observerIterator.next();
	    repr = repr + " " + first.toString() + observerAbstraction.get(first) + " ";
	    exceptional = AbstractionUtil.isExceptional(observerAbstraction.get(first));
	    concrete = observerAbstraction.get(first) instanceof EquivalenceUnaryRelation;
	    while (observerIterator.hasNext()) {
		M next = observerIterator.next();
		if (!exceptional)
		    exceptional = AbstractionUtil.isExceptional(observerAbstraction.get(next));
		if (concrete)
		    concrete = observerAbstraction.get(next) instanceof EquivalenceUnaryRelation;
		repr = repr + "& " + next.toString() + observerAbstraction.get(next) + " ";
	    }
	    repr = repr + "}";
	}
    }

    public SortedMap<M, R> getAbstraction() {
	// Returns a fresh copy on every call, so callers may modify it without affecting this state.
	if (initialState)
	    return new TreeMap<M, R>(new LexicalComparator());

	SortedMap<M, R> result = new TreeMap<M, R>(new LexicalComparator());
	result.putAll(this.abstraction);
	return result;
    }

    public SoftwareArtifact getSoftwareArtifact() {
	return artifact;
    }

    @Override
    public String toString() {
	return repr;
    }

    @Override
    public int hashCode() {
	// Hashes the text, so states whose observers and relations print the same share a hash.
	return repr.hashCode();
    }

    public boolean isExceptional() {
	return exceptional;
    }

    public boolean isConcrete() {
	return concrete;
    }

    public void accept(BehaviorModelVisitor visitor) {
	visitor.visit(this);
    }

    public boolean isInitial() {
	return initialState;
    }

}
