/*
 * Maps each term from the first operand to its removeLastOccurrenceOf result. The argument is the
 * concrete modifier application in the same iteration position of the list expanded from the
 * second operand. The two evaluation paths differ in binding: internalEval calls the operands'
 * no-argument eval, and eval(Map) passes one variable map to the term operand, the application
 * operand and the expansion. Structural compatibility, length and cloning are all computed from
 * the two operands.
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

public class AlgebraicTermRemoveLastOccurrence extends Function<AlgebraicTerm>
        implements Serializable {

    private static final long serialVersionUID = -1864681518140321323L;

    private Function<AlgebraicTerm> algebraicTerm = null;

    private Function<SymbolicModifierApplication> application = null;

    /**
     * The term operand's type is asserted only when assertions are enabled; nothing checks the
     * application operand.
     */
    public AlgebraicTermRemoveLastOccurrence(Function<AlgebraicTerm> termFn, Function<SymbolicModifierApplication> applicationFn) {
        super(AlgebraicTerm.class, AlgebraicTerm.class,
                SymbolicModifierApplication.class);
        assert (termFn.getType().equals(AlgebraicTerm.class));
        algebraicTerm = termFn;
        application = applicationFn;
    }

    @Override
    public String repr() {
        return new StringBuilder("removeLastOccurrenceOf(").append(algebraicTerm.toString()).append(", ").append(application).append(")").toString();
    }

    protected Variable<AlgebraicTerm> internalEval() {
        Variable<AlgebraicTerm> targ = algebraicTerm.eval();
        Variable<SymbolicModifierApplication> modvar = application.eval();
        // Only the domain set's first symbolic application is used.
        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();
        // The result takes the evaluated term variable's type and is built by its director.
        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(targ.getType()); //same type as term
        List<ActualModifierApplication> expandedSet = modifier.eval();
        Iterator<ActualModifierApplication> it1 = expandedSet.iterator();

        // One application per term, in order; extra applications stay unused, while a term with no
        // application left makes the list iterator's next() throw NoSuchElementException.
        for (AlgebraicTerm t : targ) {
            ActualModifierApplication op = it1.next();
            res.put(t.removeLastOccurrenceOf(op));
        }

        return res;
    }

    @SuppressWarnings("unchecked")
    public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
        Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);
        Variable<SymbolicModifierApplication> modvar = application.eval(variableMap);
        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();
        List<ActualModifierApplication> argList = modifier.eval(variableMap);
        // Created with AlgebraicTerm.class rather than the term variable's own type.
        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);
        Iterator<ActualModifierApplication> it1 = argList.iterator();

        for (AlgebraicTerm t : targ) {
            ActualModifierApplication app = it1.next();
            AlgebraicTerm resEl = t.removeLastOccurrenceOf(app);
            res.put(resEl);
        }
        return res;
    }

    /**
     * False unless the other function is this class and both its application and term operands are
     * compatible with these.
     */
    public boolean isCompatibleWith(Function<AlgebraicTerm> other) {
        if (!(other instanceof AlgebraicTermRemoveLastOccurrence)) {
            return false;
        }
        AlgebraicTermRemoveLastOccurrence otherCast = (AlgebraicTermRemoveLastOccurrence)other;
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
        // Sum of both operand lengths.
        return algebraicTerm.length() + application.length();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Function<AlgebraicTerm> clone(Map<Variable<?>, Variable<?>> variableMap) {
        // The same variable map is handed to both operand clones.
        return new AlgebraicTermRemoveLastOccurrence(
               algebraicTerm.clone(variableMap), application.clone(variableMap));
    }
    
    
}
