/*
 * Models a state described only by observer applications, each mapped to an equivalence relation
 * that the observer's result must satisfy. isConsistent checks an object built by a term against
 * every relation and rebuilds the object when an observer changes it. The generate methods walk
 * the same observers under a bound on term size, either running observers with an exceptional
 * relation or following relations into abstract states.
 */
package it.welletor.dei.spy.model.states;

import it.welletor.dei.spy.model.algspec.Equation;
import it.welletor.dei.spy.model.algspec.Relation;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.abstraction.AbstractionUtil;
import it.welletor.dei.spy.model.bm.abstraction.BelongsToAbstractStateRelation;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * A specialized Behavior state that deals with ADT operations that work as <i>observers</i> the state
 * of the related software artifact.
 */
public final class ObservableState extends DefinedState<ActualObserverApplication> implements Serializable
{
	private static final long serialVersionUID = -6010502413070987787L;

	public ObservableState( SoftwareArtifact accessor, 	SortedMap<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>> abstraction
		)
	{	
		super(accessor,abstraction);			
	}	
	
	public ObservableState( SoftwareArtifact accessor) 
	{
		super(accessor);			
	}
	
	
	/**
	 * Observable states are equal if they have the same hashcode. 
	 */
	public boolean equals(Object o)
	{
		// Restricted to ObservableState instances; any two with equal hashCode values are equal,
		// which is what BehaviorState.hasObservableAsDiscriminator relies on.
		if (!(o instanceof ObservableState))
			return false;
		
		if (o.hashCode()==this.hashCode())
			return true;
		else 
			return false;	
	}	
	
	public List<Relation> generateExceptionalTerms(AlgebraicTerm term, int maxSize)
	{
		List<Relation> result = new ArrayList<Relation>();
		
		// Terms longer than maxSize+1 are not explored; with maxSize 3, a term of length 5 yields
		// an empty list, while a term of length 4 goes on.
		if (term.length()>maxSize+1)
			return result;
		
		Throwable exceptionObj = null;
		
		for (ActualObserverApplication obs : this.getAbstraction().keySet())
		{
			AlgebraicTerm observerTerm = obs.applyToTerm(term);
			
			// Observer terms longer than maxSize are skipped one by one, so one long observer term
			// does not stop the others from being examined.
			if (observerTerm.length()>maxSize)
				continue;
			
			/*
			 * The exceptional term is always the box of the oracle related to the
			 * considered observer
			 */
			if (AbstractionUtil.isExceptional((UnaryRelation) this.getAbstraction().get(obs))) 
			{	
				/*
				 * Through the execute method we can intercept and catch the exception
				 */
				try {
					// Only observers whose relation is exceptional are executed; the thrown
					// exception is unwrapped below to the target's cause for a reflective
					// invocation, otherwise to its cause if it has one, else to the throwable
					// itself.
					observerTerm.execute();
				} 
				catch (Throwable e) 
				{
					if (e instanceof InvocationTargetException) 
					{
						exceptionObj = ((InvocationTargetException)e).getCause();
					}
					else
					{
						if (e.getCause()!=null) 
						{
							exceptionObj = e.getCause(); 
						} 
						else
						{
							exceptionObj = e;
						}
					}
				}
									
			}
		}
		
		return result;
	}

	@Deprecated
	public List<Equation> generateObserverTerms(AlgebraicTerm term, int maxSize)
	{
		List<Equation> result = new ArrayList<Equation>();
		
		if (term.length()>maxSize+1)
			return result;
					
		for (ActualObserverApplication obs : this.getAbstraction().keySet())
		{
			AlgebraicTerm observerTerm = obs.applyToTerm(term);
			
			if (observerTerm.length()>maxSize)
				continue;

			/*
			 * Check if this observer coupled with Type(obs) brings to a discriminator from which
			 * a new algebraic term can be built
			 */
			if (this.getAbstraction().get(obs) instanceof BelongsToAbstractStateRelation)
			{
				// When an observer's relation names an abstract state, generation continues from
				// that state, with the observer term as the new base term and the same bound.
				BelongsToAbstractStateRelation rel = (BelongsToAbstractStateRelation)this.getAbstraction().get(obs);
					
				result.addAll(rel.getState().generateObserverTerms(observerTerm,maxSize));				
			}
			else 
			{				
				AbstractionUtil.isExceptional((UnaryRelation) this.getAbstraction().get(obs));
			}		
		}
		
		return result;
	}
	

	public boolean isConsistent(AlgebraicTerm term, Object object) 
	{
		return isConsistent(term,object,true);
	}
	
	public boolean isConsistent(AlgebraicTerm term, Object object, boolean checkObservableState) 
	{
		
		boolean result=true;
		
		/*
		 * Initial state
		 */		
		if (isInitial())
		{
			// As in BehaviorState, the initial state accepts only a null object.
			if (object==null) 		
				return true;						
			return false;			
		}
		
		/*
		 * Chack that each abstraction predicate for observer operations is satisfied
		 * by this object
		 */
		if (checkObservableState)
		{
			String oldMd5="";
			try {												
				// The hash taken before any observer runs is the reference for spotting observers
				// that modify the object; on a mismatch the object is released and rebuilt from
				// term before the relation is evaluated.
				oldMd5 = getSoftwareArtifact().getObjectHash(term,object);
				
				for (ActualObserverApplication m : this.getAbstraction().keySet())
				{
					Object observerResult = null;								
					try
					{	

						observerResult = m.invoke(object);		
						
					} 			
					catch (InvocationTargetException ite) 
					{					
						// An exception thrown by the observer counts as the observed result: the
						// relation judges its cause like a returned value.
						observerResult = ite.getCause();							
					}
					catch (Exception e)
					{				
						/* 
						 * Any other exception is anyway unexpected and must be
						 * considered as unexpected
						 */
						return false;
					}
					 			
					String o2md5 = getSoftwareArtifact().getObjectHash(m.applyToTerm(term),object);
					
					if (!oldMd5.equals(o2md5))
					{
						getSoftwareArtifact().finish(object);
						object = term.execute();
					}
																	
					Object stateConsistency = ((EquivalenceUnaryRelation) this.getAbstraction().get(m)).eval(
							observerResult, 
							m.applyToTerm(term)
					);
					
					// A relation that returns something other than a Boolean is reported on
					// standard error and makes the object inconsistent.
					if (!(stateConsistency instanceof Boolean)) 
					{
						System.err.println("ERROR: Inconsistent abstraction function");
						return false;
					}
					
					result &= (Boolean) stateConsistency;
						
					if (!result) return false;
				}
			} 			
			catch (Throwable e)
			{				
				/*
				 * A throwable is considered an unexpected exception
				 */	
				return false;
			} 					
		}
									
		// Reached when the state is not initial and either checkObservableState is false or every
		// observer relation held; any Throwable during the checks gives false instead.
		return true;
	}
	
}
