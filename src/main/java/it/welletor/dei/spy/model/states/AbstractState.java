/*
 * Models an abstract state of the execution environment whose abstraction maps actual observer
 * applications to unary relations of any kind, unlike the defined states, whose relations must be
 * equivalence relations. State stores the accessor and the abstraction. This class adds only a
 * factory for null states and equality based on hash codes.
 */
package it.welletor.dei.spy.model.states;

import it.welletor.dei.spy.model.algspec.Equation;
import it.welletor.dei.spy.model.algspec.Relation;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * Represents the abstract states of an execution environment. Abstract states are used in
 * the computation of ADT model.
 */
public final class AbstractState extends State<ActualObserverApplication,  UnaryRelation<? extends Object>> 
{


	private static final long serialVersionUID = -2938495935049111228L;

	
	/**
	 * Returns the abstraction that identifies the null state. The <var>accessor</var> parameter is singulary coupled
	 * with the resulting abstraction, thus two different null states might exist each of them coupled 
	 * to a specific <var>accessor</var> instance. 
	 */
	public static AbstractState getNullState(SoftwareArtifact accessor) {
		// Each call builds a fresh instance, so null states for the same accessor are separate
		// objects; whether two of them compare equal depends only on their hash codes, as equals
		// shows.
		return new AbstractState(accessor); 
	}
	
	/**
	 * Constructs an initial state of a target execution environment given a software accessor.
	 */
	public AbstractState(SoftwareArtifact accessor) 
	{
		super(accessor);			
	}	
	
	/**
	 * Constructs an initial state of a target execution environment given a software accessor
	 * and a predicate that determines whether <var>obs::Set<ObserverApplication>(initial)</var>
	 * match with a defined set of observer operations.
	 */
	public AbstractState(SoftwareArtifact accessor, SortedMap<ActualObserverApplication, UnaryRelation<? extends Object>> abstraction) 
	{
		super(accessor,abstraction);
	}	
	
	/**
	 * Abstract states are equal if they have the same hashcode. 
	 */
	public boolean equals(Object o)
	{
		// The instanceof test rejects null and every other state type, such as ObservableState or
		// BehaviorState, even when their hash codes happen to match.
		if (!(o instanceof AbstractState))
			return false;
		
		// Equality reduces to comparing hash codes, so any two abstract states whose hashCode
		// values coincide are treated as the same state; equals therefore agrees with hashCode by
		// construction.
		if (o.hashCode()==this.hashCode())
			return true;
		else 
			return false;	
	}

	public boolean isConsistent(AlgebraicTerm term, Object object) 
	{
		throw new Error("Unresolved compilation problems: \n\tThe method getObjectHash(AlgebraicTerm, Object) in the type SoftwareArtifact is not applicable for the arguments (Object)\n\tThe method getObjectHash(AlgebraicTerm, Object) in the type SoftwareArtifact is not applicable for the arguments (Object)\n");
	}

	
	@Deprecated
	public List<Equation> generateObserverTerms(AlgebraicTerm term, int maxSize)
	{
		List<Equation> result = new ArrayList<Equation>();
		
		if (term.length()>maxSize+1)
			return result;
					
		return result;
	}
	
	@Deprecated
	public List<Relation> generateExceptionalTerms(AlgebraicTerm term, int maxSize)
	{
		List<Relation> result = new ArrayList<Relation>();
		
		if (term.length()>maxSize+1)
			return result;
		

		return result;
	}
}
