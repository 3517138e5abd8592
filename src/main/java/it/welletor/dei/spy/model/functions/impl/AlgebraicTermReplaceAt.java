/*
 * Replaces, at an integer position, an element of each term from the first operand with a concrete
 * modifier application expanded from the second operand's first symbolic application. Terms are
 * paired with positions in iteration order. Both evaluation paths reject a position variable with
 * exceptional values before replacing anything. internalEval applies every expanded application to
 * each term at its paired position, whereas eval(Map) pairs term, position and application
 * one-to-one.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlgebraicTermReplaceAt extends Function<AlgebraicTerm>
        implements Serializable {

    private static final long serialVersionUID = 1L;

    private Function<AlgebraicTerm> algebraicTerm = null;

    private Function<SymbolicModifierApplication> application = null;

    private Function<Integer> pos;

    /**
     * Three operands, so super receives AlgebraicTerm.class followed by the term, application and
     * integer classes in constructor order.
     */
    public AlgebraicTermReplaceAt(Function<AlgebraicTerm> termFn, Function<SymbolicModifierApplication> applicationFn, Function<Integer> pos) {
        super(AlgebraicTerm.class, AlgebraicTerm.class,
                SymbolicModifierApplication.class, Integer.class);
        assert(termFn.getType().equals(AlgebraicTerm.class));
        this.algebraicTerm = termFn;
        this.application = applicationFn;
        this.pos = pos;
    }

    @Override
    public String repr() {
        return new StringBuilder("replace_at(").
                append(algebraicTerm.toString()).append(", ").
                append(application).append(", ").append(pos).append(")").toString();
    }

    protected Variable<AlgebraicTerm> internalEval() {

        Variable<AlgebraicTerm> targ = algebraicTerm.eval();

        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(targ.getType()); //same type as term

        Variable<Integer> pos2 = pos.eval();

        // Exceptional position values stop evaluation with IllegalArgumentException before the
        // application operand is evaluated or any term is touched.
        if (pos2.containsExceptionalValues()) {
            throw new IllegalArgumentException("AlgebraicTermReplaceAt: positon contains exceptional values");
        }

        Variable<SymbolicModifierApplication> modvar = application.eval();
        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();

        Iterator<Integer> posIt = pos2.iterator();


        //Terms and positions are paired; if |term| = n and |op| = m, the result has cardinality n*m
        //first loop on the terms
        for (AlgebraicTerm to_add : targ) {
            // Each term consumes exactly one position, and the expansion below is recomputed for
            // every term.
            Integer p = posIt.next();
            //expand the modifier application
            List<ActualModifierApplication> expandedSet = modifier.eval();
            //second loop on the operators
            for (ActualModifierApplication arg : expandedSet) {
                // Example: terms t1, t2 with positions 1, 3 and expansion [a, b] give replaceAt(a,
                // 1) and replaceAt(b, 1) on t1, then replaceAt(a, 3) and replaceAt(b, 3) on t2,
                // four puts in all.
                res.put(to_add.replaceAt(arg, p));
            }

        }

        return res;
    }

    /**
     * All three operands must be compatible: application, then term, then position, stopping at
     * the first mismatch.
     */
    public boolean isCompatibleWith(Function<AlgebraicTerm> other) {
        if (!(other instanceof AlgebraicTermReplaceAt)) {
            return false;
        }
        AlgebraicTermReplaceAt otherCast = (AlgebraicTermReplaceAt) other;
        if (!otherCast.application.isCompatibleWith(application)) {
            return false;
        }
        if (!otherCast.algebraicTerm.isCompatibleWith(algebraicTerm)) {
            return false;
        }
        if (!otherCast.pos.isCompatibleWith(pos)) {
            return false;
        }
        return true;
    }

    public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
        Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);

        Variable<SymbolicModifierApplication> modvar = application.eval(variableMap);

        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();

        // In this path the expansion happens once, and its iterator advances in step with the
        // terms and positions.
        List<ActualModifierApplication> argList = modifier.eval(variableMap);

        Iterator<ActualModifierApplication> it1 = argList.iterator();

        Variable<Integer> pos2 = pos.eval(variableMap);

        if (pos2.containsExceptionalValues()) {
            throw new IllegalArgumentException("AlgebraicTermAppendAt: positon contains exceptional values");
        }

        Iterator<Integer> posIt = pos2.iterator();

        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);

        // Example: terms t1, t2, positions 1, 3 and expansion [a, b] give t1.replaceAt(a, 1) and
        // t2.replaceAt(b, 3); a shorter expansion list makes it1.next() throw
        // NoSuchElementException.
        for (AlgebraicTerm t : targ) {
            Integer p = posIt.next();
            AlgebraicTerm resEl = t.replaceAt(it1.next(), p);
            res.put(resEl);
        }

        return res;
    }

    @Override
    public int arity() {
        return 3;
    }

    @Override
    public int length() {
        // Counts the position operand as 1, regardless of its own length.
        return algebraicTerm.length() + application.length() + 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Function<AlgebraicTerm> clone(Map<Variable<?>, Variable<?>> variableMap) {
        // Each of the three operands is cloned with the same variable map.
        return new AlgebraicTermReplaceAt(algebraicTerm.clone(variableMap), application.clone(variableMap), pos.clone(variableMap));
    }

}
