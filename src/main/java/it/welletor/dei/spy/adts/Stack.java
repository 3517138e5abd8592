/*
 * Implements a last-in first-out stack over java.util.Stack. push adds on top, pop removes and
 * returns the top, size and isEmpty observe it, and clear empties it. pop and size are bound to
 * the contained and size pools, and the test pool holds the same values a and b as the contained
 * pool.
 */
package it.welletor.dei.spy.adts;

import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;

@HeurekaConfig(maxSizeOfTerms = 6, maxSizeOfTestCases = 6,
        additionalSizeOfInequalityDemonstrators = 8,
        behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,
        extendedObserverEquations=true)
@InstancePoolTypes({
    @Pool(type = Integer.class, values = { "0", "1", "2", "3", "4" }, name = "size"),
    @Pool(type = String.class, values = { "a", "b" }, name = "contained", random = false),
    @Pool(type = String.class, values = { "a", "b" }, name = "testcontained", random = false)
})
public class Stack {

    /******** State declaration *************/
    java.util.Stack<Object> state = new java.util.Stack<Object>();

    /******* Constructor ****/
    @Test
    public Stack() {
    }

    /******* Transitions ****/
    @Test
    public void push(@BindInstancePool("contained") @TestInstancePool("testcontained") Object o) {
        // Adds on top, so after push(a) and push(b), b is the next value popped.
        state.push(o);
    }

    @Test
    @BindAbstraction("contained")
    public Object pop() {
        // java.util.Stack.pop throws EmptyStackException on an empty stack.
        return (state.pop());
    }

    /******* Access methods ****/
    @Test
    @BindAbstraction("size")
    public Integer size() {
        return new Integer(state.size());
    }

    @Test
    public Boolean isEmpty() {
        // True exactly when no element is held.
        return new Boolean(state.isEmpty());
    }

    @Test
    public void clear() {
        // Removes every element, so a pop right after clear throws.
        state.clear();
    }

    @Override
    public String toString() {
        return state.toString();
    }

}
