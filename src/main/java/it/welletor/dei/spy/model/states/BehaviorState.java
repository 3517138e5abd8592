/*
 * Models a behavior state whose abstraction mixes two kinds of keys: observer applications mapped
 * to equivalence relations on their results, and modifier applications, called discriminators,
 * mapped to a BelongsToBehaviorStateRelation that names the state the modifier must lead to. New
 * states are derived by copying an abstraction and adding one discriminator. isConsistent decides
 * whether a concrete object built by a term belongs here: it evaluates each observer's relation on
 * the observed result, then executes each discriminator's term and recursively checks the result
 * against the target state. Equality and the discriminator searches compare states by hash code,
 * and every map and set built here is ordered by LexicalComparator.
 */
package it.welletor.dei.spy.model.states;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.bm.abstraction.BelongsToBehaviorStateRelation;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Represents the model-side of an execution environment. A behavior state is an unambiguous abstraction
 * of a set of <i>indistinguishable</i> objects belonging to an execution environment accessible by a software
 * accessor. Each behavior state is referred as <class>B</class>.  
 */
public class BehaviorState extends DefinedState<OperationApplication> implements Serializable
{
	private static final long serialVersionUID = 2100553138729024447L;
	
	
	public BehaviorState(SoftwareArtifact accessor)
	{
		super(accessor);			
	}
	
	public BehaviorState(SoftwareArtifact accessor, SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> abstraction)
	{
		super(accessor,abstraction);
	}
	
	/**
	 * Derives a state with the same accessor whose abstraction is the source abstraction plus the
	 * discriminator mapped to resultingState; the source state is left untouched because the new
	 * map is a copy.
	 */
	private BehaviorState(BehaviorState state, ActualModifierApplication discriminatingOperation, BehaviorState resultingState) 
	{	
		this(		
				state.getSoftwareArtifact(), 
				buildAbstractionWithDiscriminator(
						state.getAbstraction(),
						discriminatingOperation,
						new BelongsToBehaviorStateRelation(resultingState)
				)
		);				
	}
	
	/**
	 * A factory method that builds a state abstraction starting from an existing one plus a
	 * discriminating operation and the corresponding resulting state.
	 * 
	 * <pre>
	 * Invariant: the discriminating operation must not belong already to the abstraction  
	 * </pre>
	 */
	private static SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> buildAbstractionWithDiscriminator(
			SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> abstraction,
			ActualModifierApplication discriminatingOperation,
			BelongsToBehaviorStateRelation belongsToBehaviorStateRelation)
	{							
		// A fresh TreeMap with LexicalComparator re-sorts the copied keys under the same ordering
		// used everywhere in this class; the later put would silently replace an existing entry
		// for the same key, which is what the invariant rules out.
		SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> newAbstraction = 
			new TreeMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>>(new LexicalComparator());
		
		/*
		 * Copy the original abstraction
		 */
		newAbstraction.putAll(abstraction);
			
		/*
		 * add the new (and shared) discriminator plus the belongs to relation
		 */		
		newAbstraction.put(discriminatingOperation, belongsToBehaviorStateRelation);
					
		/*
		 * The abstraction is an immutable object
		 */
		return Collections.unmodifiableSortedMap(newAbstraction);
	}
	
	/**
	 * For example, from a state S with observers only, passing modifier op and state T yields a
	 * new state with S's observers plus op mapped to a relation naming T, while S itself is not
	 * modified.
	 */
	public BehaviorState buildDiscriminatedState(ActualModifierApplication discriminatingOperation, BehaviorState reachedState) 
	{								
		return new BehaviorState(this,discriminatingOperation, reachedState);
	}
	
	/**
	 * The new behavior has the same <var>softwareartifact</var> of an existing <var>x</var> instance.
	 * The <var>x</var> <var>BM relation</var> is shared with the new state.
	 * 
	 * @param x behavior state.
	 */
	protected BehaviorState(BehaviorState x) 
	{
		// The abstraction reference is passed on as is, so both states share one map; maps built
		// by this class are wrapped as unmodifiable, so sharing such a map cannot let one state
		// alter the other.
		super(x.getSoftwareArtifact(),x.getAbstraction());
	}
	
	public BehaviorState(ObservableState x) 
	{
		// The observer-only map is widened to the mixed key type through a sorted, unmodifiable
		// copy, so the new state starts with no discriminators.
		super(x.getSoftwareArtifact(), BehaviorState.duplicateAbstraction(x.getAbstraction()));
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
			// An initial state stands for the absence of an object: a null object is consistent
			// with it, any non-null object is not, and no predicate is evaluated.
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
				// The hash of the object as built by term, taken before any observer runs, is the
				// reference for detecting side effects of the observers.
				oldMd5 = getSoftwareArtifact().getObjectHash(term,object);
				for (OperationApplication m0 : this.getAbstraction().keySet())
				{ 			
					/*
					 * Consider only observer operations
					 */
					if (!(m0 instanceof ActualObserverApplication))
						continue;
					
					ActualObserverApplication m = (ActualObserverApplication)m0;
					Object observerResult = null;								
					try
					{	

						observerResult = m.invoke(object);		
						
					} 			
					catch (InvocationTargetException ite) 
					{					
						// An exception thrown inside the observer is part of the observed
						// behavior: its cause becomes the result that the relation judges, while
						// any other failure to invoke makes the object inconsistent.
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
					 			
					// If the hash after applying the observer differs from the reference, the
					// observer altered the object, so it is released and rebuilt by executing term
					// again; the next observers then see the object as term produced it.
					String o2md5 = getSoftwareArtifact().getObjectHash(m.applyToTerm(term),object);
					
					if (!oldMd5.equals(o2md5))
					{
						getSoftwareArtifact().finish(object);
						object = term.execute();
					}
																	
					// The relation decides whether the observed result fits this state and also
					// receives the observer term; an answer that is not a Boolean counts as
					// inconsistency.
					Object stateConsistency = ((EquivalenceUnaryRelation) this.getAbstraction().get(m)).eval(
							observerResult, 
							m.applyToTerm(term)
					);
										
					if (!(stateConsistency instanceof Boolean))
					{
						getSoftwareArtifact().finish(object);
						return false;
					}
					
					// Because result can only go from true to false, the check that follows stops
					// at the first observer whose relation fails.
					result &= (Boolean) stateConsistency;
						
					if (!result)
					{
						getSoftwareArtifact().finish(object);
						return false;
					}
				}
			} 			
			catch (SoftwareArtifactException e)
			{				
				getSoftwareArtifact().finish(object);
				return false;
			} 
			catch (InvocationTargetException ite) 
			{					
				getSoftwareArtifact().finish(object);
				return false;
			}
			finally {
				// The finally block releases the object on every exit from the observer check,
				// including the early returns above.
				getSoftwareArtifact().finish(object);
			}
		}
		
		
		/*
		 * Use the abstraction to check *all* the predicates
		 */		
		for (OperationApplication op0 : this.getAbstraction().keySet())
		{										
			/*
			 * Consider only modifier operations
			 */
			if (op0 instanceof ActualObserverApplication)
				continue;
			
			/*
			 * Now we get a discriminating operation.
			 */
			ActualModifierApplication op = (ActualModifierApplication)op0;		
			/*
			 * Get the behavior state that the discriminating operation must lead to
			 */
			BehaviorState requiredObservableState = ((BelongsToBehaviorStateRelation)getAbstraction().get(op)).getState();			
			/*
			 * Now we decompose the discriminating operation in order to create
			 * a fault revelation term suitable for determine whether this 
			 * object and a generic (op->b) are indistinguishable
			 */			
			AlgebraicTerm discriminatingTerm = op.applyToTerm(term);
			
			/*
			 * execute the first term
			 */
			Object discriminatingObject = null;
			// Each discriminator extends term with its modifier, so a term t and a modifier op
			// give op applied to t; if executing that term throws, the object is inconsistent,
			// otherwise the built object must satisfy the target state's own full isConsistent
			// check, which in turn follows that state's discriminators.
			try {						
				discriminatingObject = discriminatingTerm.execute(); 
			}
			catch (SoftwareArtifactException t)
			{
				return false;
			}
			catch (InvocationTargetException t) 
			{
				return false;
			}
			
			/*
			 * Check the consistency
			 */
			boolean discriminatorConsistent = requiredObservableState.isConsistent(discriminatingTerm, discriminatingObject);
			getSoftwareArtifact().finish(discriminatingObject);
			if (!discriminatorConsistent)
				return false;				
						
		}													
		// Reached only when every observer predicate, if checked, and every discriminator check
		// passed.
		return true;
	}

	
	/**
	 * Behavior classes are equal if they have the same hashcode. 
	 */
	public boolean equals(Object o)
	{
		// Restricted to BehaviorState and its subclasses, such as CanonicalFormBehaviorState; any
		// two of them with equal hashCode values are equal.
		if (!(o instanceof BehaviorState))
			return false;
		
		if (o.hashCode()==this.hashCode())
			return true;
		else 
			return false;	
	}

	
	/**
	 * Depth-first search over the discriminators: the target state of each modifier key is
	 * compared with the candidate through equals, that is, by hash code, and otherwise searched
	 * recursively, so the candidate is found at any depth; observer keys are skipped.
	 */
	public boolean hasStateAsDiscriminator(BehaviorState candidateDiscriminatorState)
	{				
		for (OperationApplication dOp : getAbstraction().keySet())		
		{
			if (!(dOp instanceof ActualModifierApplication))
				continue;
			
			/*
			 * A provided discriminating operation
			 */
			BehaviorState discriminatingState = ((BelongsToBehaviorStateRelation)getAbstraction().get(dOp)).getState();
			if (discriminatingState.equals(candidateDiscriminatorState))
				return true;
			else {
				if (discriminatingState.hasStateAsDiscriminator(candidateDiscriminatorState))
					return true;
			}																	
		}	
		
		return false;
	}

	/**
	 * Same depth-first search as hasStateAsDiscriminator, but it compares the observer-only
	 * projection of each reached state, so a reached state matches when its observer relations
	 * give an equal ObservableState, whatever its discriminators.
	 */
	public boolean hasObservableAsDiscriminator(ObservableState observableState)	
	{				
		for (OperationApplication dOp : getAbstraction().keySet())		
		{
			if (!(dOp instanceof ActualModifierApplication))
				continue;
			
			/*
			 * A provided discriminating operation
			 */
			BehaviorState discriminatingState = ((BelongsToBehaviorStateRelation)getAbstraction().get(dOp)).getState();
			if (discriminatingState.getObservable().equals(observableState))
				return true;
			else {
				if (discriminatingState.hasObservableAsDiscriminator(observableState))
					return true;
			}																	
		}	
		
		return false;
	}

	public ObservableState getObservable()
	{
		// Projects the abstraction onto its observer keys into a new sorted map; the cast lets
		// values from the mixed map fill the observer-keyed one, and a new ObservableState is
		// built on each call.
		SortedMap<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>> obsAbstraction = 
			new TreeMap<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>>(new LexicalComparator());
		
		for (OperationApplication m : getAbstraction().keySet())
		{
			if (m instanceof ActualObserverApplication)
			{
				ActualObserverApplication obs = (ActualObserverApplication)m;				
				obsAbstraction.put(obs,(EquivalenceUnaryRelation<? extends Object>) getAbstraction().get(m));
			}
		}
		
		return new ObservableState(getSoftwareArtifact(), obsAbstraction);
	}

	
	public BehaviorState getDiscriminatorState(ActualModifierApplication discriminatingOp)
	{
		// Returns null when the operation is not a key of this abstraction, so callers can test
		// membership and fetch the target state in one call.
		BelongsToBehaviorStateRelation relation = ((BelongsToBehaviorStateRelation)getAbstraction().get(discriminatingOp));
		if (relation==null)
			return null;
		else
			return relation.getState();
	}
	
	public SortedSet<ActualModifierApplication> getDiscriminators() 
	{
		// A new set is built on each call, so changing it does not touch the abstraction.
		SortedSet<ActualModifierApplication> ds = new TreeSet<ActualModifierApplication>((new LexicalComparator()));
		for (OperationApplication op : getAbstraction().keySet()) 
		{
			if (op instanceof ActualModifierApplication)				
				ds.add((ActualModifierApplication) op);
		}
		return ds;
	}
	
	/*
	 * Copies an observer-only abstraction into an immutable behavior abstraction
	 */
	private static SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> duplicateAbstraction(Map<ActualObserverApplication, EquivalenceUnaryRelation<? extends Object>> x)
	{
		// Reuses LexicalComparator so the observers keep the same order after the key type is
		// widened.
		SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> ret = new TreeMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>>(new LexicalComparator());		
		ret.putAll(x);		
		return Collections.unmodifiableSortedMap(ret);
	}
}
