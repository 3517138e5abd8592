/*
 * Fixed-capacity integer stack backed by an array and annotated so a test-generation tool can
 * drive it with pooled values. The constructor fixes the capacity, push fills slots upward from
 * index 0, and top, pop, isEmpty and size all read the element count. Pushing past capacity throws
 * FullStackException, and calling top or pop on an empty stack throws EmptyStackException.
 */
package it.welletor.dei.spy.advanced;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;

import java.io.Serializable;

@HeurekaConfig(maxSizeOfTerms = 6, maxSizeOfTestCases = 6, 
		additionalSizeOfInequalityDemonstrators = 6, 
		behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL, extendedObserverEquations = false)
@InstancePoolTypes({ 
    // The constructor's size parameter is bound to this pool, so stacks of capacity 0, 1 and 2 are
    // built; at capacity 0 every push throws.
    @Pool(name = "stackSize", type = Integer.class, values = {"0", "1", "2"}) ,
    @Pool(name = "elements", type = Integer.class, values = {"0","1","2","3","4"}) 
 })
public class Stack implements Serializable {
  
	private static final long serialVersionUID = 1L;

	class EmptyStackException extends Exception {  
        private static final long serialVersionUID = -1111080017009864314L;  
	};

        class FullStackException extends Exception {  
        private static final long serialVersionUID = -5417394236927678286L;  
	}; 
  
	private int[] baseArray;

	// Count of occupied slots, kept between 0 and the array length; the next push writes at this
	// index and the top element sits one below it.
	private int containedElements = 0;

	@Test
	public Stack(@BindInstancePool("stackSize") int size) {
		this.baseArray = new int[size];
	}

	@Test
	public void push(@BindInstancePool("elements") int value) throws FullStackException {
		if (this.containedElements == this.baseArray.length)
			throw new FullStackException();
		this.baseArray[containedElements] = value;
		this.containedElements++;
	}

	@Test
	public int pop() throws EmptyStackException {
		// Calling top first makes an empty stack throw before the count is decremented, so the
		// count never goes below zero.
		int top = this.top();
		this.containedElements--;
		return top;
	}

	@Test
	public int top() throws EmptyStackException {
		if (this.containedElements == 0)
			throw new EmptyStackException();
		return this.baseArray[containedElements - 1];
	}

	@Test
	public boolean isEmpty() {
		if (this.containedElements == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Test
	public int size() {
		return this.containedElements;
	}

}
