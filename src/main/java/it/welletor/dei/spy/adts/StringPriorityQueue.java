/*
 * A priority queue of strings in natural string order that hands every operation to one
 * java.util.PriorityQueue field. Strings go in through enqueue or offer and come out smallest
 * first through dequeue. peek reads the head without removing it. The annotations tie parameters
 * and results to the pools named above.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;

import java.util.PriorityQueue;

@HeurekaConfig(
		maxSizeOfTerms=7,
		maxSizeOfTestCases=7,
		additionalSizeOfInequalityDemonstrators=7,
		behaviorModel=BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,
		extendedObserverEquations=false
		)
@InstancePoolTypes( {
			@Pool( name="size", type=Integer.class, values={"0","1","2"}),
			@Pool( name="contained", type=String.class, values={"a","b","c"})
		})
public class StringPriorityQueue {

	PriorityQueue<String> state = new PriorityQueue<String>();
	
	public @Test StringPriorityQueue() {
		
	}
	
	public @Test void enqueue(@BindInstancePool("contained") String o) {
		state.add(o);
	}
	
	public @Test void offer(@BindInstancePool("contained") String o) {
		// On this unbounded queue, offer behaves like the add call in enqueue, so both insert the
		// same way.
		state.offer(o);
	}
	
	public @Test @BindAbstraction("contained") String dequeue() {
		// Returns null on an empty queue. After enqueuing b, a and c, successive calls return a,
		// then b, then c.
		return state.poll();
	}
	
	public @Test @BindAbstraction("contained") String peek() {
		return state.peek();
	}
	
	public @Test @BindAbstraction("size") Integer size() {
		return new Integer(state.size());
	}
	
	public @Test Boolean isEmpty() {
		return new Boolean(state.isEmpty());
	}

	public @Test void clear() {
		state.clear();
	}
	
	@Override
	public String toString() {
		return state.toString();
	}

	
}
