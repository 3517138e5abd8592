package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Map;

/**
 * This class represent an invariant that has a structure lhs rel rhs
 *
 * lhs is the left term of the relation rhs is the right term of the relation
 * relation is the Relation (<,<=...) that bond the two term
 *
 * @param <T> : type of the variable the relation is talking about
 */
public class Invariant<T> implements Serializable {

    private static final long serialVersionUID = 6462962409203494301L;

    private Function<T> lhs = null;
    private Function<T> rhs = null;
    private Relation<T> r = null;

    public Invariant(Function<T> lhs, Relation<T> r, Function<T> rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
        this.r = r;
    }

    public Function<T> getLhs() {
        return lhs;
    }

    public Function<T> getRhs() {
        return rhs;
    }

    public Relation<T> getRelation() {
        return r;
    }

    public String toString() {

        // An invariant whose right side is the boolean true is printed as its left side alone, so
        // "f == true" reads as "f".
        if (rhs.getBoxedType().equals(Boolean.class) && rhs.toString().equals("true"))
            return lhs.repr();

        return String.format(r.getFormatString(), lhs.repr(), rhs.repr());
    }

    /**
     * Hash and equality go through the printed form, so two invariants that print the same are
     * treated as equal whatever their objects are.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public boolean equals(Object o) {
        if (!(o instanceof Invariant))
            return false;
        Invariant oi = (Invariant) o;

        return toString().equals(oi.toString());
    }

    /**
     * Relations of any kind are compatible when their comparators are, so that merging them
     * widens the relation, e.g. < and = into <=.
     */
    public boolean isCompatibleWith(Invariant<T> j) {
        if (j.lhs.isCompatibleWith(lhs) && r.isCompatible(j.r) && j.rhs.isCompatibleWith(rhs))
            return true;
        return false;
    }

    public void mergeRelations(Invariant<T> j) {
        // Only checked when assertions are enabled; otherwise an incompatible relation reaches
        // merge, which may throw IllegalArgumentException.
        assert isCompatibleWith(j);
        r = r.merge(j.r);
    }

    /**
     * Evaluates both terms and checks the relation between them
     *
     * @return boolean representing the fact that the invariant is correct
     */
    public boolean holds() {
        boolean result = false;

        result = r.holds(lhs.eval(), rhs.eval());
        return result;
    }

    public boolean holds(Map<Variable<?>, Object> variableMap) {
        // Any runtime failure while evaluating either side is reported as the invariant not
        // holding.
        try {
            return r.holds(lhs.eval(variableMap), rhs.eval(variableMap));
        } catch (RuntimeException e) {
            return false;
        }
    }

    public int length() {
        return lhs.length() + rhs.length();
    }

}
