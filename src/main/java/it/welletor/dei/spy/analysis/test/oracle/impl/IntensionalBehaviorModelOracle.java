package it.welletor.dei.spy.analysis.test.oracle.impl;

import it.welletor.dei.spy.analysis.test.oracle.IOracle;
import it.welletor.dei.spy.analysis.test.oracle.InterpretationException;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.bm.ActualOperationsProviderFromConfiguration;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.ExceptionalValueRelation;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;
import it.welletor.dei.spy.model.intensional.IntensionalRule;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.states.CanonicalFormBehaviorState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This oracle predicts the result of an observation to be performed on a term by
 * <ol>
 * 	<li>Interpreting the term w.r.t. an {@link IntensionalBehaviorModel}</li>
 * 	<li>Observing the state obtained by the previous step</li>
 * </ol>
 * 
 * The definition of interpretation is based on 
 * a) reusing the transition already present in the constructed model, if any
 * b) otherwise finding an appropriate intensional rule by matching the current
 *    state and the operation; states missing some observer relations are
 *    rebuilt by interpreting their canonical term
 * 
 * The oracle uses a {@link BehavioralEquivalenceModel} as internal
 * data store, which begins as the null state model and is evolved by subsequent
 * invocations. 
 */
public class IntensionalBehaviorModelOracle implements IOracle {

	private static Log log 					= LogFactory.getLog ("Spy.Test.Oracle.Intensional");

	private IntensionalBehaviorModel model 	= null;
	/**
	 * Starts from the initial state and grows a transition with every successfully interpreted
	 * modifier, so later predictions reuse earlier results.
	 */
	private BehavioralEquivalenceModel generatedModel 	= null;
	private BehaviorState nullState	= null;

	/**
	 * Members of source observers that never appear among the source modifiers; a modifier with no
	 * matching rule is tolerated only if its member is in this list.
	 */
	private List<MemberAccessor> likelyPureObservers;
	/**
	 * Observer count of the source model, compared with abstraction sizes to detect states with
	 * missing relations.
	 */
	private int numOfObservers 			= 0;
	
	/**
	 * Creates the internal {@link BehavioralEquivalenceModel}, by 
	 * duplicating the attributes of the {@link BehavioralEquivalenceModel}
	 * that generated the intensional model
	 */
	public IntensionalBehaviorModelOracle (IntensionalBehaviorModel intensionalBehaviorModel) {
		this.model = intensionalBehaviorModel;
		
		ActualOperationsProviderFromConfiguration opProvider = 
			new ActualOperationsProviderFromConfiguration (this.model.getSoftwareAccessor (), SoftwareArtifactConfigurationType.TESTING_CONFIGURATION);
		generatedModel = new BehavioralEquivalenceModel (this.model.getSoftwareAccessor (), opProvider);
		this.nullState = generatedModel.initialState ();
		this.likelyPureObservers = new ArrayList<MemberAccessor> ();
		
		BehavioralEquivalenceModel sourceModel = this.model.getSourceModel ();
		
		this.numOfObservers = sourceModel.getObservers ().size ();
	
		// find pure observers
		for (ActualObserverApplication pureObs : sourceModel.getObservers ()) {
			this.likelyPureObservers.add (pureObs.getMember ());
		}
		
		// remove from pure observers the impure observers
		for (ActualModifierApplication impureObs : sourceModel.getModifiers ()) {
			// List.remove drops only the first equal element, so it is repeated until no
			// occurrence of the member is left.
			while (this.likelyPureObservers.remove (impureObs.getMember ())) {
			}
		}
		
	}
	
	public String getName() {
		return "IntensionalBehaviorModelOracle";
	}
	
	public Object predict (AlgebraicTerm term, ActualObserverApplication obs) 
			throws InterpretationException {
		BehaviorState state = interpret (term);
		return getPredictionFromState (state,obs);
	}
	
	/**
	 * 
	 * @param term		the term to be interpreted
	 * @return			the state of the generated model produced by the following term
	 * @throws InterpretationException
	 */
	private BehaviorState interpret (AlgebraicTerm term) {
		// Every interpretation starts again from the initial state; an empty term yields that
		// state unchanged.
		BehaviorState currentState = nullState;
		
		for (OperationApplication gop : term) {
			// The cast assumes every operation of the term is a modifier; an observer application
			// here throws ClassCastException.
			ActualModifierApplication operation = (ActualModifierApplication) gop;
			
			// flag, if no applicable rule produces successor of current
			// state we fail in the examined case
			boolean found = false;
			
			// firstly check whether state and modifier are already linked
			SortedSet<BehaviorState> delta = generatedModel.delta (currentState, operation);
			// An existing transition wins over all rules; with several successors the first in
			// sort order is taken.
			if (delta.size() > 0) {
				currentState = delta.first();
				continue;
			}
			
			BehaviorState firstMatchingState = null;
			IntensionalRule firstMatchingRule = null;
			
			// find matching state
			for (IntensionalRule rule : model) {
				BehaviorState matchingState = null;
				try {
					matchingState = rule.matches (currentState, operation);
				} catch (Exception e) {
					// The unchecked exception propagates out of predict even though interpret
					// declares nothing.
					throw new InterpretationException ("rule postcondition evaluation threw an exception ", e);
				}

				// do not call interpretation on canonical form rules
				// check if the rule is a canonical form rule
				if (!rule.isCanonicalFormRule() && matchingState != null) {

					SortedMap<OperationApplication, EquivalenceUnaryRelation<? extends Object>> matchingStateAbstraction = matchingState.getAbstraction();
					
					// if we miss some relations, add them by calling the interpret 
					// of the state abstraction
					if ((matchingStateAbstraction.size() - 1) < this.numOfObservers) {
						ActualObserverApplication canonicalTermObserver = CanonicalFormBehaviorState.getCanonicalTermObserver(generatedModel.getSoftwareArtifact());
						EquivalenceUnaryRelation<? extends Object> canonicalTermObserverRelation = matchingStateAbstraction.get(canonicalTermObserver);
						// The canonical term is the first constant of that relation; interpreting
						// it recursively rebuilds a complete state.
						AlgebraicTerm canonicalTerm = (AlgebraicTerm) canonicalTermObserverRelation.retrieveConstant().get(0);
						matchingState = interpret (canonicalTerm);
					}
				}
				
				if (!found && matchingState != null) {
					// if we found no previous match, and the current
					// match produces a valid state we update search status
					if (log.isDebugEnabled()) {
						log.debug (new StringBuilder("Intensional BM prediction, generating state with ")
								.append(operation)
								.append (rule.isCanonicalFormRule() ? "!" : "")
								.append (" : ")
								.append (matchingState).toString());
						log.debug (new StringBuilder("Intensional BM prediction for term: ")
										.append(term)
										.append(" : ")
										.append(matchingState).toString());
					}
					
					found = true;
					
					firstMatchingState	= matchingState;
					firstMatchingRule	= rule;
				} else if (found && matchingState != null) {
					// if this is not the first matching rule, there is
					// a nondeterminism in the interpretation
					if (matchingState.toString().equals(firstMatchingState.toString())) {
						log.debug ("Interpretation warning: more than one rule is applicable, but result is the same!");
						
					} else {
						log.info ("Interpretation error: nondeterminism found");
						
						log.debug (new StringBuilder("\t").append(currentState).toString());
						log.debug ("***");
						log.debug (firstMatchingRule.uglyRep());
						log.debug (new StringBuilder("\t").append(firstMatchingState).toString());
						log.debug ("---");
						log.debug (rule.uglyRep());
						log.debug (new StringBuilder("\t").append(matchingState).toString());
						log.debug ("***");
						
						throw new InterpretationException ("No transition exists or can be generated for term");
					}
				}
			}
			
			// pure observers must remain interpretable on states even when the
			// intensional BM has no rule addressing them: in that case the
			// current state is kept and the next operation is interpreted
			if (!found && !likelyPureObservers.contains(operation.getMember())) {
				// there is a problem, no way to find a matching intensional rule
				log.debug (new StringBuilder ("From ")
					.append (currentState)
					.append (" with ")
					.append (operation)
					.append (" there's no matching rule").toString ());

				throw new InterpretationException ("No transition exists or can be generated for term");
			}
			
			if (found) {
				// we have to remember to set the current state in the model generated by the oracle
				generatedModel.addTransition (currentState, operation, firstMatchingState, null);
				
				currentState = firstMatchingState;
			}
		}
		
		return currentState;
	}
	
	/**
	 * The value that the state's abstraction gives the observer: the exceptional value for an
	 * exceptional relation, else the relation's constant. A rule's state holds an observer with
	 * parameters once for its member, as the finite mapping from arguments to values.
	 */
	private Object getPredictionFromState (BehaviorState state, ActualObserverApplication obs) {
		EquivalenceUnaryRelation<? extends Object> relation = state.getAbstraction().get(obs);
		for (OperationApplication op : state.getAbstraction().keySet()) {
			if (relation == null && op.getMember().equals(obs.getMember())) {
				relation = state.getAbstraction().get(op);
			}
		}
		if (relation instanceof ExceptionalValueRelation) {
			return ((ExceptionalValueRelation<?>) relation).getExceptionalValue();
		}
		if (relation == null || relation.retrieveConstant().isEmpty()) {
			throw new InterpretationException (new StringBuilder("No value of ").append(obs)
					.append(" in state ").append(state).toString());
		}
		Object value = relation.retrieveConstant().get(0);
		if (value instanceof FiniteMapping) {
			try {
				return ((FiniteMapping<?>) value).f(obs.getObjectParams().toArray());
			} catch (IllegalArgumentException e) {
				throw new InterpretationException ("Arguments out of the mapping's domain", e);
			}
		}
		return value;
	}
	
	/**
	 * Accessor to the generated behavioral equivalence model
	 */
	public BehavioralEquivalenceModel getGeneratedModel () {
		return this.generatedModel;
	}

}
