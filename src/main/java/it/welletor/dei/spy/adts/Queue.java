/*
 * Implements a first-in first-out queue on a list whose head is index 0. enqueue appends at the
 * tail and dequeue removes from the head, while size, isEmpty and clear observe or reset the list.
 * dequeue and size are bound to the contained and size pools, and extendedObserverEquations is
 * turned off here.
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

import java.util.ArrayList;

@HeurekaConfig(maxSizeOfTerms = 7, maxSizeOfTestCases = 7,
        additionalSizeOfInequalityDemonstrators = 7,
        behaviorModel = BehaviorModelMiner.BehaviorModelTypes.BEHAVIORAL_EQUIVALENCE_MODEL,
        extendedObserverEquations=false)
@InstancePoolTypes({
    @Pool(type = Integer.class, values = { "0", "1", "2", "3", "4" }, name = "size"),
    @Pool(type = String.class, values = { "a", "b" }, name = "contained", random = false),
    @Pool(type = String.class, values = { "x", "y", "z", "w", "u" }, name = "testcontained", random = false)
})
public class Queue {

    /******** State declaration: sequence of objects, head to the left *************/
    ArrayList<Object> state = new ArrayList<Object>();

    /******* Constructor ****/
    @Test
    public Queue() {
    }

    /*** Transitions ****/
    @Test
    public void enqueue(@BindInstancePool("contained") @TestInstancePool("testcontained") Object o) {
        // Appends, so after enqueue(a) and enqueue(b), a is the next value dequeued.
        state.add(o);
    }

    @Test
    @BindAbstraction("contained")
    public Object dequeue() {

        // An empty queue yields null instead of an exception.
        if (state.size() == 0) {
            return null;
        }
        // remove(0) shifts each later element one place toward the head.
        return state.remove(0);

    }

    /** Access methods ****/
    @Test
    @BindAbstraction("size")
    public Integer size() {
        return new Integer(state.size());
    }

    @Test
    public Boolean isEmpty() {
        // True exactly when no element is held, for example after clear or after every enqueued
        // value was dequeued.
        Boolean b = new Boolean(state.isEmpty());
        return b;
    }

    @Test
    public void clear() {
        // Empties the queue; later dequeue calls return null until enqueue runs again.
        state.clear();
    }

    @Override
    public String toString() {
        return state.toString();
    }
}
