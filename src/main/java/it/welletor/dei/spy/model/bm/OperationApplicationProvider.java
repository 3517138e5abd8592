package it.welletor.dei.spy.model.bm;

import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.ObserverApplication;

import java.io.Serializable;
import java.util.SortedSet;

/**
 * Provides the sets of operation applications for interacting with a software artifact.
 * 
 */
public interface OperationApplicationProvider<M extends ModifierApplication, O extends ObserverApplication> extends Serializable {

	/** @return the set of modifier operations provided. */
	SortedSet<M> getModifiers();

	/** @return the set of observer operations provided. */
	SortedSet<O> getObservers();

	/** @return the set of constructor operations provided. */
	SortedSet<M> getConstructors();

}
