/*
 * Compares two invariants and returns a list of at most one element, holding the one marked as
 * trivial. Greater-than and less-than pairs are decided only when both right-hand sides evaluate
 * to Integer constants, while an equality paired with an inequality needs no values. Any other
 * pairing, or two equal constants, gives an empty list.
 */
package it.welletor.dei.spy.invariantdetection.util;

import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.relations.EqualityRelation;
import it.welletor.dei.spy.model.relations.GreaterThanRelation;
import it.welletor.dei.spy.model.relations.InequalityRelation;
import it.welletor.dei.spy.model.relations.Invariant;
import it.welletor.dei.spy.model.relations.LessThanRelation;

import java.util.ArrayList;
import java.util.List;

public class TrivialInvariantUtil {

    private static final TrivialInvariantUtil v = new TrivialInvariantUtil();

    public static TrivialInvariantUtil v() {
        return v;
    }

    private TrivialInvariantUtil() {

    }

    /**
     * The unchecked casts to Constant<Integer> are guarded by the getBoxedType checks just before
     * them.
     */
    @SuppressWarnings("unchecked")
    public List<Invariant> checkImplication(final Invariant i1, final Invariant i2) {
        final List<Invariant> trivial = new ArrayList<Invariant>();

        // The right-hand sides are reduced with eval, and only pairs where both become a Constant
        // go further.
        if (i1.getRelation() instanceof GreaterThanRelation
                && i2.getRelation() instanceof GreaterThanRelation) {
            final Variable<?> v1 = i1.getRhs().eval();
            final Variable<?> v2 = i2.getRhs().eval();

            if (v1 instanceof Constant<?> && v2 instanceof Constant<?>) {
                if (v1.getBoxedType().equals(Integer.class)
                        && v2.getBoxedType().equals(Integer.class)) {
                    final Integer val1 = ((Constant<Integer>) v1).value();
                    final Integer val2 = ((Constant<Integer>) v2).value();
                    // For right-hand sides 3 and 5 the smaller bound, i1 with 3, is added, and the
                    // left-hand sides are never compared.
                    if (val1 < val2)
                        trivial.add(i1);
                    else if (val2 < val1)
                        trivial.add(i2);
                }
            }
        } else if (i1.getRelation() instanceof LessThanRelation
                && i2.getRelation() instanceof LessThanRelation) {
            final Variable<?> v1 = i1.getRhs().eval();
            final Variable<?> v2 = i2.getRhs().eval();

            if (v1 instanceof Constant<?> && v2 instanceof Constant<?>) {
                if (v1.getBoxedType().equals(Integer.class)
                        && v2.getBoxedType().equals(Integer.class)) {
                    final Integer val1 = ((Constant<Integer>) v1).value();
                    final Integer val2 = ((Constant<Integer>) v2).value();

                    // Mirror of the greater-than case: for right-hand sides 3 and 5 the larger
                    // bound, i2, is added.
                    if (val1 < val2)
                        trivial.add(i2);
                    else if (val2 < val1)
                        trivial.add(i1);
                }
            }
        } else if (i1.getRelation() instanceof EqualityRelation
                && i2.getRelation() instanceof InequalityRelation
                || ((i2.getRelation() instanceof EqualityRelation) && i1.getRelation() instanceof InequalityRelation)) {
            // Whichever of the pair is the inequality is the one returned.
            final boolean i1trivial = i1.getRelation() instanceof InequalityRelation;

            if (i1trivial)
                trivial.add(i1);
            else
                trivial.add(i2);

        }

        return trivial;
    }

}
