/*
 * Wraps a behavior state together with a canonical algebraic term for it and turns that term into
 * an extra observer entry in the abstraction. getCanonicalTermObserver uses reflection on
 * getCanonicalTerm to build an observer application tied to the accessor. buildAbstraction copies
 * the wrapped state's abstraction and maps that observer to an equality relation on the canonical
 * term. The wrapped state is kept apart, so representsBehaviorState compares against it rather
 * than against the extended abstraction.
 */
package it.welletor.dei.spy.model.states;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.java.SpecialJavaMethodAccessor;
import it.welletor.dei.spy.model.bm.abstraction.EqualsUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Represents an observable state plus the canonical form of one of the algebraic terms that
 * produced a concrete object mapping to that state.
 */
public final class CanonicalFormBehaviorState extends BehaviorState 
{
	private static final long serialVersionUID = -5007392936765706709L;

	/**
	 * Builds a new observer application on each call, pointing at this class's public no-argument
	 * getCanonicalTerm; a failed reflective lookup is rethrown as SpyException, and the empty
	 * argument list matches the method taking no parameters.
	 */
	public static ActualObserverApplication getCanonicalTermObserver(SoftwareArtifact accessor) 
	{
		ActualObserverApplication canonicalFormObserver = null;
		
		/*
		 * the getCanonicalTerm method does not need any parameter
		 */
		List<Term> el = Collections.emptyList();

		Method m = null;
		
		try {
			m = CanonicalFormBehaviorState.class.getMethod("getCanonicalTerm"); 											
		} 
		catch (SecurityException e) 
		{
			throw new SpyException("Unable to produce dummy getCanonicalTerm observer",e);
		} 
		catch (NoSuchMethodException e) 
		{
			throw new SpyException("Unable to produce dummy getCanonicalTerm observer", e);
		}
		
		canonicalFormObserver = new ActualObserverApplication(new SpecialJavaMethodAccessor(
				accessor, 
				CanonicalFormBehaviorState.class, 
				m),
				el);

		return canonicalFormObserver;
	}
		
	/*
	 * The initial (null) state does not carry any canonical form term  
	 */
	private AlgebraicTerm canonicalForm = null;
	/**
	 * The state this one was built from; the accessor-only constructor stores a fresh initial
	 * BehaviorState here.
	 */
	private BehaviorState behaviorState = null;

	
	/**
	 * Constructs a new canonical formed based behavioral state given a behavior state and a 
	 * an algebraic term that is the canonical form of at least one of the terms that termed 
	 * an object abstracted by the (behavior) state <var>state</var>.
	 * 
	 * @param state base state.
	 * @param canonicalForm canonical form algebraic term.
	 */
	public CanonicalFormBehaviorState(BehaviorState state, AlgebraicTerm canonicalForm) 
	{
		super(
				state.getSoftwareArtifact(), 
				buildAbstraction(state,canonicalForm) 
		);

		// The original state is kept, not the extended abstraction, so representsBehaviorState
		// compares without the canonical-form observer.
		behaviorState = state;
		
		/*
		 * store the canonical form only for non-initial states
		 */
		if (!state.isInitial())
			this.canonicalForm = canonicalForm;		
	}

	public CanonicalFormBehaviorState(SoftwareArtifact artifact) 
	{
		super(artifact);	
		
		// A fresh initial BehaviorState is stored so that representsBehaviorState can still
		// compare; canonicalForm stays null.
		behaviorState = new BehaviorState(artifact);
		
		/*
		 * no canonical form exist anywhere
		 */
	}

	
	/**
	 * Build an abstraction that contains also a special observer operation.
	 */
	private static SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> buildAbstraction(
			BehaviorState state, 
			AlgebraicTerm canonicalForm)
	{
		SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> abstraction = 
			new TreeMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>>(new LexicalComparator());
		
		abstraction.putAll(state.getAbstraction());
			
		// Initial states get no canonical observer, so their abstraction matches the wrapped one;
		// a non-initial state with two observers yields three observer entries, the third
		// requiring a result equal to canonicalForm.
		if (!state.isInitial()) 
		{
			/*
			 * Add the canonical term to the observer operation. The generated relation 
			 * has to be conformed to the EquivalenceUnaryRelation since this is a
			 * special observation
			 */
			EqualsUnaryRelation<Term> canonicalFormRel = new EqualsUnaryRelation<Term>(canonicalForm,Term.class); 
			abstraction.put(
					getCanonicalTermObserver(state.getSoftwareArtifact()), 
					canonicalFormRel
			);
		}
	
		
		return Collections.unmodifiableSortedMap(abstraction);
	}
	
	/**
	 * Checks if this canoncial terms represents the specified state. 
	 */
	public boolean representsBehaviorState(BehaviorState behaviorState)
	{		
		// Null on either side gives false rather than an exception; otherwise the answer is
		// BehaviorState.equals, that is, matching hash codes.
		if ((this.behaviorState==null) || (behaviorState==null)) return false;		
		return this.behaviorState.equals(behaviorState);					
	}
	
	public AlgebraicTerm getCanonicalTerm()
	{
		// Null for initial states and for instances built from an accessor alone.
		return canonicalForm;
	}	

	public BehaviorState getBehaviorState() 
	{
		return behaviorState;
	}
	
	public String toStringView() 
	{
		Map<OperationApplication, EquivalenceUnaryRelation<? extends Object>> abstraction = this.getAbstraction();
		
		// Renders as "*{ name: obs rel & obs rel }", listing only the non-modifier entries with
		// "&" between them, so discriminators are left out.
		String repr = "*{ "+this.getSoftwareArtifact().getShortName()+":";		
		
		Set<OperationApplication> observers = abstraction.keySet();
		
		if (!observers.isEmpty()) 
		{
			// Skips leading modifier entries to find the first observer, which is printed without
			// the "&" separator.
			Iterator<OperationApplication> observerIterator = observers.iterator();
			OperationApplication first = null;
			while(observerIterator.hasNext()) 
			{
				first = observerIterator.next();
				if (!(first instanceof ActualModifierApplication)) break;					
			}
			
			if (!(first instanceof ActualModifierApplication))
				repr += " "+first.toString()+abstraction.get(first)+" ";
			
			while(observerIterator.hasNext()) 
			{
				OperationApplication next = observerIterator.next();
				if (!(next instanceof ActualModifierApplication))
					repr += "& "+next.toString()+abstraction.get(next)+" ";
			}			
		}		
		
		repr +="}";
		
		return repr;			
	}
}
