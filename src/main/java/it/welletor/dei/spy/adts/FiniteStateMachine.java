/*
 * Deterministic automaton that stores transitions as a map from state to symbol to next state,
 * plus an initial state and a sorted set of final states. addTransition creates a state's map on
 * demand and overwrites an existing symbol. delta throws ErrorStateException when the state or the
 * symbol is absent. remove deletes one symbol but keeps the state's map. numberOfStates counts the
 * map's keys and starts at 1, because the constructor registers the error state -1.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@HeurekaConfig(maxSizeOfTerms=6,maxSizeOfTestCases=6,additionalSizeOfInequalityDemonstrators=8,behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL, extendedObserverEquations = true)
@InstancePoolTypes({
	@Pool(name="alphabet",type=String.class,values={"a"}),
	@Pool(name="states",type=Integer.class, values={"5","7"})
})
public class FiniteStateMachine
{
	// Unchecked exception that delta throws for an undefined transition.
	static class ErrorStateException extends RuntimeException
	{
		private static final long serialVersionUID = 4571071526198419886L;
	}
	
	private final Map<Integer,Map<String,Integer>> representation;
	private int initialState;
	private final Set<Integer> finalStates;
	// Set before the constructor body runs, so the constructor can register it with an empty
	// transition map; delta(-1, x) therefore finds the state and throws on the missing symbol.
	private Integer errorState = -1;
	
	// The initial state is recorded but not added to representation, so a new machine reports one
	// state whatever initialState is.
	public @Test FiniteStateMachine(@BindInstancePool("states") int initialState)
	{
		representation = new HashMap<Integer, Map<String,Integer>>();
		representation.put(this.errorState, new HashMap<String,Integer>());
		this.initialState = initialState;
		this.finalStates = new TreeSet<Integer>();
	}
	
	public @Test int getInitialState() { return initialState; }
	
	public @Test void setInitialState(@BindInstancePool("states") int state) {  this.initialState = state;}
	
	// A read-only view backed by finalStates, so later setFinal and unsetFinal calls show through
	// it.
	public @Test Set<Integer> getFinalStates() { return Collections.unmodifiableSet(this.finalStates); }
	
	public @Test void setFinal(@BindInstancePool("states") int state) { this.finalStates.add(state); }
	
	public @Test void unsetFinal(@BindInstancePool("states") int state) { this.finalStates.remove(state);} 
	
	public @Test int delta(@BindInstancePool("states") int state, @BindInstancePool("alphabet") String value)
	{
		if (representation.containsKey(state))
		{
			Map<String,Integer> deltaFun = representation.get(state);
			if (deltaFun.containsKey(value)) return deltaFun.get(value);
		}
		throw new ErrorStateException();
	}
	
	public @Test void addTransition(@BindInstancePool("states") int state, @BindInstancePool("alphabet") String element, 
                                    @BindInstancePool("states") int nextState)
    {
		// Only the source state is registered; nextState is not. A new machine after
		// addTransition(5,"a",7) reports 2 states (-1 and 5), not 3.
		if (!representation.containsKey(state)) representation.put(state, new HashMap<String,Integer>());

	    Map<String, Integer> deltaFun = representation.get(state);
	 
	    deltaFun.put(element, nextState);
    }
	
	public @Test void remove(@BindInstancePool("states") int state, @BindInstancePool("alphabet") String value)
	{
		// Removing a state's last symbol keeps its empty map, so numberOfStates does not drop.
		if (representation.containsKey(state))
		{
			Map<String,Integer> deltaFun = representation.get(state);
			deltaFun.remove(value);
		}
	}
	
	public @Test int numberOfStates() { return representation.size(); }
}
