/*
 * Builds a table of distances between every pair of states of a behavioral equivalence model, and
 * answers lookups on it. The constructor orders the model's states with LexicalComparator and
 * fills every cell with positive infinity. It then overwrites only the cells from a state to the
 * first successor reached through each of its modifier transitions, taking the value from
 * computeDelta. computeDelta compares two states operation by operation and folds the differences
 * into one number. getDelta only reads the table built at construction, so later changes to the
 * model's states are not reflected.
 */
package it.welletor.dei.spy.model.util;

import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.bm.abstraction.BelongsToBehaviorStateRelation;
import it.welletor.dei.spy.model.bm.abstraction.ExceptionalValueRelation;
import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.Serializable;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class DeltaMatrix implements Serializable
{
        private static final long serialVersionUID = 1L;

        /**
         * The outer key is the source state and the inner key the target state. Both maps are
         * TreeMaps ordered by LexicalComparator, so lookups match states through that comparator
         * rather than through equals.
         */
        private Map<BehaviorState, Map<BehaviorState, Double>> deltaMatrix = null;
        /**
         * Copy of the model's states that getDelta checks membership against; as a TreeSet it also
         * judges membership by its comparator.
         */
        private SortedSet<BehaviorState> states = null;
        private BehavioralEquivalenceModel model = null;

        /**
         * Allocates a full square table, so size grows with the square of the state count, plus
         * one computeDelta call for each modifier that has a successor.
         */
        public DeltaMatrix(BehavioralEquivalenceModel model)
        {
                this.model = model;
                SortedSet<BehaviorState> states = model.getStates();

                // sort them alphabetically
                SortedSet<BehaviorState> bStates = new TreeSet<BehaviorState>(new LexicalComparator());
                for (BehaviorState s : states)
                        bStates.add(s);

                // actual computation of deltas
                deltaMatrix = new TreeMap<BehaviorState, Map<BehaviorState, Double>>(new LexicalComparator());
                // The TreeSet copy constructor, given a SortedSet, keeps that set's comparator, so
                // this set stays in LexicalComparator order.
                this.states = new TreeSet<BehaviorState>(bStates);
                for (BehaviorState s1 : this.states)
                {
                        Map<BehaviorState, Double> deltaSubMatrix =
                                        new TreeMap<BehaviorState, Double>(new LexicalComparator());

                        deltaMatrix.put(s1, deltaSubMatrix);
                        // Every pair starts at positive infinity, so a pair with no modifier
                        // transition between them reads as unreachable; this includes a state
                        // paired with itself.
                        for (BehaviorState s2 : this.states)
                                deltaSubMatrix.put(s2, Double.POSITIVE_INFINITY);

                        // Only modifiers the model lists for s1 are visited. Two modifiers that
                        // reach the same state write the same value, since computeDelta depends
                        // only on the pair.
                        for (ActualModifierApplication op : this.model.delta(s1))
                        {
                                if (this.model.delta(s1, op).size() > 0)
                                {
                                        // Only the first successor from the iterator is used. For
                                        // a self-loop that successor equals s1, so computeDelta
                                        // returns 1e9; a transition from or to an initial state
                                        // also yields 1e9.
                                        Double observerDelta =
                                                        computeDelta(s1, this.model.delta(s1, op).iterator().next());
                                        if (observerDelta == 0.0)
                                        {
                                                // A delta of 0 between a state and its successor cannot be told
                                                // apart from "no distance", so it is replaced by a very large
                                                // finite value (2e21).
                                                observerDelta = 2e21;
                                        }
                                        // The key is the same first successor that was passed to
                                        // computeDelta just above.
                                        deltaSubMatrix
                                                        .put(this.model.delta(s1, op).iterator().next(), observerDelta);
                                }
                        }
                }
        }

        /**
         * Returns positive infinity for pairs with no recorded transition. Both states must be in
         * the set captured at construction; otherwise an IllegalArgumentException is thrown before
         * the map is read.
         */
        public Double getDelta(BehaviorState s1, BehaviorState s2)
        {
                if ((!states.contains(s1)) || (!states.contains(s2)))
                        throw new IllegalArgumentException("DeltaMatrix: Some states are not contained");
                return deltaMatrix.get(s1).get(s2);
        }

        @Deprecated
        private void uglyPrint()
        {
                // Prints one bracketed row per source state to standard error, in the order of the
                // states set, and writes Inf for unreachable pairs.
                for (BehaviorState s1 : states)
                {
                        System.err.print("[");
                        for (BehaviorState s2 : states)
                        {
                                Double val = getDelta(s1, s2);
                                System.err.print((val == Double.POSITIVE_INFINITY ? "Inf" : val) + ", ");
                        }
                        System.err.println("]");
                }
        }

        /**
         * Also the delta function can be computed on behavior states (outside of a model
         * where it is already contained) In order to maintain uniformity with computation
         * of other functions, the result is a Double
         * @param s1 one of the behavior states for which the delta has to be computed
         * @param s2 the other behavior state, delta from s1 is computed
         * @return the result of the delta as a Double
         */
        public Double computeDelta(
                        BehaviorState s1,
                        BehaviorState s2)
        {
                s1.getSoftwareArtifact();
                Double delta = 0.0;

                // Take a look at the definition of delta on two equal states 
                if (s1.equals(s2))
                        return 1e9;

                // Initial states are kept at a large fixed distance.
                if (s1.isInitial())
                        return 1e9;
                if (s2.isInitial())
                        return 1e9;

                // One slot per operation in the abstraction of s1's observable. The loop fills the
                // slots in key-set order, and s2 is read with the same keys.
                Double[] components = new Double[s1.getObservable().getAbstraction().size()];
                int compCounter = 0;
                for (OperationApplication op : s1.getObservable().getAbstraction().keySet())
                {
                        components[compCounter] = 0.0;

                        if (op instanceof ActualModifierApplication)
                        {
                                BelongsToBehaviorStateRelation r1 =
                                                (BelongsToBehaviorStateRelation) s1.getAbstraction().get(op);
                                BelongsToBehaviorStateRelation r2 =
                                                (BelongsToBehaviorStateRelation) s2.getAbstraction().get(op);
                                BehaviorState sr1 = (r1 == null ? null : r1.getState());
                                BehaviorState sr2 = (r2 == null ? null : r2.getState());

                                if (sr1 == null ^ sr2 == null)
                                        delta = 1.0;
                                else if (sr1 == null & sr2 == null)
                                        delta = 0.0;
                                else if (sr1.equals(sr2))
                                        delta = 0.0;
                                else
                                        delta += 1.0;

                                // Modifier components do not contribute to the distance.
                                delta = 0.0;
                        }
                        // An operation that is neither a modifier nor an observer keeps the 0 left
                        // by the initial value or by the reset at the end of the previous
                        // iteration.
                        if (op instanceof ActualObserverApplication)
                        {
                                UnaryRelation<? extends Object> r1 =
                                                (UnaryRelation<? extends Object>) s1.getAbstraction().get(op);
                                UnaryRelation<? extends Object> r2 =
                                                (UnaryRelation<? extends Object>) s2.getAbstraction().get(op);

                                Object obj1 = null;
                                Object obj2 = null;
                                // If exactly one side is exceptional, the difference counts as 1.
                                // If both are exceptional, it is 1 only when their exceptions are
                                // not equal, and 0 otherwise.
                                if (r1 instanceof ExceptionalValueRelation ^ r2 instanceof ExceptionalValueRelation)
                                        delta = 1.0;
                                else
                                {
                                        if ((r1 instanceof ExceptionalValueRelation)
                                                        && (r2 instanceof ExceptionalValueRelation))
                                        {
                                                obj1 = ((ExceptionalValueRelation) r1).getException();
                                                obj2 = ((ExceptionalValueRelation) r2).getException();
                                                if (!obj1.equals(obj2))
                                                        delta = 1.0;
                                        }
                                        else
                                        {
                                                // Neither exceptional value relations, nor state relations.
                                                // Are constants, simply retrieve and compare them.
                                                obj1 = r1.retrieveConstant().get(0);
                                                obj2 = r2.retrieveConstant().get(0);

                                                // Constants are checked in this order: one null side
                                                // gives 1, two nulls give 0, two Numbers give the
                                                // absolute difference of their double values (3 and
                                                // 5 give 2.0), and any other unequal pair gives 1.
                                                if (obj1 == null ^ obj2 == null)
                                                        delta = 1.0;
                                                else if (obj1 == null && obj2 == null)
                                                        delta = 0.0;
                                                else if ((obj1 instanceof Number) && (obj2 instanceof Number))
                                                {
                                                        Number n1 = (Number) obj1;
                                                        Number n2 = (Number) obj2;
                                                        delta = Math.abs(n2.doubleValue() - n1.doubleValue());
                                                }
                                                else if (!obj1.equals(obj2))
                                                        delta = 1.0;

                                        }

                                }

                        }

                        // delta is reset right after it is stored, so the next operation starts
                        // from 0.
                        components[compCounter] = delta;
                        compCounter++;
                        delta = 0.0;
                }

                delta = 0.0;
                for (Double d : components)
                        delta += d;
                // The components are folded into the n-th root of their sum, where n is the
                // component count; components 4 and 0 give a sum of 4 and a result of 2.0. All
                // components are non-negative, so the result is too. With no components, the
                // exponent 1.0/0 is infinity and Math.pow(0, infinity) is 0.0, which the
                // constructor turns into 2e21.
                delta = Math.pow(delta, 1.0 / components.length);

                return delta;
        }
}
