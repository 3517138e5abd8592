/*
 * Produces a term variable by calling remove on each term the first operand evaluates to. Each
 * term is matched one-to-one, in iteration order, with the concrete modifier applications that the
 * second operand's symbolic application expands to. The no-argument internalEval and eval(Map)
 * share that pairing. They differ only in whether a variable map is passed to the operands and the
 * expansion, and in the type given to the result variable.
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

public class AlgebraicTermRemove extends Function<AlgebraicTerm>
        implements Serializable {

    private static final long serialVersionUID = 8454477565067652945L;

    private Function<AlgebraicTerm> algebraicTerm = null;

    private Function<SymbolicModifierApplication> application = null;

    /**
     * The assert checks only the term operand's declared type and is skipped when assertions are
     * disabled; the application operand is not checked.
     */
    public AlgebraicTermRemove(Function<AlgebraicTerm> termFn, Function<SymbolicModifierApplication> applicationFn) {
        super(AlgebraicTerm.class, AlgebraicTerm.class,
                SymbolicModifierApplication.class);
        assert (termFn.getType().equals(AlgebraicTerm.class));
        algebraicTerm = termFn;
        application = applicationFn;
    }

    @Override
    public String repr() {
        return new StringBuilder("remove(").append(algebraicTerm.toString()).append(", ").append(application).append(")").toString();
    }

    protected Variable<AlgebraicTerm> internalEval() {

        Variable<AlgebraicTerm> targ = algebraicTerm.eval();

        // The temporary result comes from the director of the evaluated term variable and takes
        // that variable's type.
        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(targ.getType()); //same type as term

        Variable<SymbolicModifierApplication> modvar = application.eval();

        // Only the first symbolic application in the domain set is expanded into actual
        // applications.
        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();

        List<ActualModifierApplication> expandedSet = modifier.eval();

        Iterator<ActualModifierApplication> it1 = expandedSet.iterator();

        // The i-th term is paired with the i-th expanded application; surplus applications are
        // never used, and a shorter application list makes next() throw NoSuchElementException.
        for (AlgebraicTerm t : targ) {
            ActualModifierApplication op = it1.next();
            AlgebraicTerm term = (AlgebraicTerm) t;
            res.put(term.remove(op));
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
        Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);

        Variable<SymbolicModifierApplication> modvar = application.eval(variableMap);

        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();

        List<ActualModifierApplication> argList = modifier.eval(variableMap);

        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);

        Iterator<ActualModifierApplication> it1 = argList.iterator();

        for (AlgebraicTerm t : targ) {
            ActualModifierApplication app = it1.next();
            AlgebraicTerm resEl = ((AlgebraicTerm) t).remove(app);
            res.put(resEl);
        }
        return res;
    }

    /**
     * Requires the same class, then checks the application operands before the term operands,
     * returning false at the first mismatch.
     */
    public boolean isCompatibleWith(Function<AlgebraicTerm> other) {
        if (!(other instanceof AlgebraicTermRemove)) {
            return false;
        }
        AlgebraicTermRemove otherCast = (AlgebraicTermRemove)other;
        if (!otherCast.application.isCompatibleWith(application)) {
            return false;
        }
        if (!otherCast.algebraicTerm.isCompatibleWith(algebraicTerm)) {
            return false;
        }
        return true;
    }

    @Override
    public int arity() {
        return 2;
    }

    @Override
    public int length() {
        return algebraicTerm.length() + application.length();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Function<AlgebraicTerm> clone(Map<Variable<?>, Variable<?>> variableMap) {
        // The one variable map is passed to both operand clones, so both copies are built from the
        // same mapping.
        return new AlgebraicTermRemove(
                algebraicTerm.clone(variableMap), application.clone(variableMap));
    }
    
    
}
