/*
 * Narrows State so that every abstraction value is an EquivalenceUnaryRelation, while the key type
 * stays open: observer applications in ObservableState, any operation application in
 * BehaviorState. Both constructors only forward to State.
 */
package it.welletor.dei.spy.model.states;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.terms.OperationApplication;

import java.io.Serializable;
import java.util.SortedMap;

/**
 * Represents states that have a well-defined abstraction relations.
 */
public abstract class DefinedState<M extends OperationApplication> extends State<M,EquivalenceUnaryRelation<? extends Object>> implements Serializable
{

	private static final long serialVersionUID = 4703797112809070439L;

	/**
	 * Constructs a state of a target execution environment by coupling a software accessor and an
	 * abstract relation (typically defined statically).
	 */
	protected DefinedState(SoftwareArtifact accessor, SortedMap<M,EquivalenceUnaryRelation<? extends Object>> abstraction)
	{
		// The map is passed on unchanged; sorting and immutability are left to the caller.
		super(accessor,abstraction);
	}
	
	/**
	 * Constructs an initial state of a target execution environment given a software accessor.
	 */
	protected DefinedState(SoftwareArtifact accessor) 
	{
		super(accessor);
	}	
	
}
