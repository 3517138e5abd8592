/*
 * Builds a term variable by calling popToLastOccurrenceOf on each term the first operand yields.
 * Terms are paired, in iteration order, with the concrete modifier applications expanded from the
 * second operand. internalEval evaluates both operands without bindings, while eval(Map) passes
 * one variable map to both operands and to the expansion. Compatibility, length and cloning are
 * defined over the two operand functions.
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

public class AlgebraicTermPopToLastOccurrence extends Function<AlgebraicTerm>
        implements Serializable {

    private static final long serialVersionUID = 6963919559782333678L;

    private Function<AlgebraicTerm> algebraicTerm = null;

    private Function<SymbolicModifierApplication> application = null;

    /**
     * After the first class, the classes handed to super follow this constructor's operand order;
     * the assert runs only when assertions are enabled.
     */
    public AlgebraicTermPopToLastOccurrence(Function<AlgebraicTerm> termFn, Function<SymbolicModifierApplication> applicationFn) {
        super(AlgebraicTerm.class, AlgebraicTerm.class,
                SymbolicModifierApplication.class);
        assert (termFn.getType().equals(AlgebraicTerm.class));
        algebraicTerm = termFn;
        application = applicationFn;
    }

    @Override
    public String repr() {
        return new StringBuilder("popToLastOccurrenceOf(").append(algebraicTerm.toString()).append(", ").append(application).append(")").toString();
    }

    protected Variable<AlgebraicTerm> internalEval() {

        Variable<AlgebraicTerm> targ = algebraicTerm.eval();

        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(targ.getType()); //same type as term

        Variable<SymbolicModifierApplication> modvar = application.eval();

        // Only the first value of the application variable's domain set is expanded; any other
        // values are ignored.
        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();

        List<ActualModifierApplication> expandedSet = modifier.eval();

        Iterator<ActualModifierApplication> it1 = expandedSet.iterator();

        // Terms and applications advance together: terms t1, t2 with expansion [a1, a2, a3] give
        // t1 popped to a1 and t2 popped to a2, leaving a3 unread; more terms than applications
        // makes the list iterator's next() throw NoSuchElementException.
        for (AlgebraicTerm t : targ) {
            ActualModifierApplication op = it1.next();
            AlgebraicTerm term = (AlgebraicTerm) t;
            AlgebraicTerm resVal = term.popToLastOccurrenceOf(op);
            res.put(resVal);
        }
        return res;
    }

    /**
     * Same pairing as internalEval, but bound through variableMap, and the result variable is
     * typed AlgebraicTerm.class instead of the evaluated term's type.
     */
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
            AlgebraicTerm resEl = ((AlgebraicTerm) t).popToLastOccurrenceOf(app);
            res.put(resEl);
        }
        return res;
    }

    /**
     * Compatible only with another instance of this class whose application and term operands are
     * each compatible with the matching operands here.
     */
    public boolean isCompatibleWith(Function<AlgebraicTerm> other) {
        if (!(other instanceof AlgebraicTermPopToLastOccurrence)) {
            return false;
        }
        AlgebraicTermPopToLastOccurrence otherCast = (AlgebraicTermPopToLastOccurrence)other;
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
        // The sum of the operand lengths, with nothing added for this node.
        return algebraicTerm.length() + application.length();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Function<AlgebraicTerm> clone(Map<Variable<?>, Variable<?>> variableMap) {
        // Both operands are cloned through the same variable map.
        return new AlgebraicTermPopToLastOccurrence(
                algebraicTerm.clone(variableMap), application.clone(variableMap));
    }
    
    
}
