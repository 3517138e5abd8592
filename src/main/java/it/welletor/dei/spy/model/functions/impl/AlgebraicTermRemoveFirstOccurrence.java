/*
 * Creates a term variable holding removeFirstOccurrenceOf applied to each term from the first
 * operand. Each call uses the concrete modifier application at the same iteration position in the
 * expansion of the second operand's first symbolic application. internalEval evaluates everything
 * without bindings, while eval(Map) forwards the map to both operands and to the expansion.
 * Compatibility requires the same class and compatible operands, and length and clone follow the
 * two operands.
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

public class AlgebraicTermRemoveFirstOccurrence extends Function<AlgebraicTerm>
        implements Serializable {

    private static final long serialVersionUID = -5155653395129135456L;

    private Function<AlgebraicTerm> algebraicTerm = null;

    private Function<SymbolicModifierApplication> application = null;

    public AlgebraicTermRemoveFirstOccurrence(Function<AlgebraicTerm> termFn, Function<SymbolicModifierApplication> applicationFn) {
        super(AlgebraicTerm.class, AlgebraicTerm.class,
                SymbolicModifierApplication.class);
        assert (termFn.getType().equals(AlgebraicTerm.class));
        algebraicTerm = termFn;
        application = applicationFn;
    }

    @Override
    public String repr() {
        return new StringBuilder("removeFirstOccurrenceOf(").append(algebraicTerm.toString()).append(", ").append(application).append(")").toString();
    }

    protected Variable<AlgebraicTerm> internalEval() {

        Variable<AlgebraicTerm> targ = algebraicTerm.eval();

        // Created before the application operand is evaluated, from the term variable's director
        // and with its type.
        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(targ.getType()); //same type as term

        Variable<SymbolicModifierApplication> modvar = application.eval();

        // Any further symbolic applications in the domain set are ignored.
        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();

        // Expanding the single symbolic application yields the ordered list of actual applications
        // consumed by the loop below.
        List<ActualModifierApplication> expandedSet = modifier.eval();

        Iterator<ActualModifierApplication> it1 = expandedSet.iterator();

        // Example: terms [t1, t2] and expansion [a1, a2] give removeFirstOccurrenceOf(a1) on t1
        // and removeFirstOccurrenceOf(a2) on t2; a three-term variable with this two-element list
        // would make the third next() throw NoSuchElementException.
        for (AlgebraicTerm t : targ) {
            ActualModifierApplication op = it1.next();
            AlgebraicTerm term = (AlgebraicTerm) t;
            res.put(term.removeFirstOccurrenceOf(op));
        }
        return res;
    }

    @SuppressWarnings("unchecked")
    public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
        Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);

        Variable<SymbolicModifierApplication> modvar = application.eval(variableMap);

        SymbolicModifierApplication modifier = modvar.domainSet().iterator().next();

        List<ActualModifierApplication> argList = modifier.eval(variableMap);

        // The result variable is typed AlgebraicTerm.class here, not with the evaluated term's
        // type.
        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);
        Iterator<ActualModifierApplication> it1 = argList.iterator();

        for (AlgebraicTerm t : targ) {
            ActualModifierApplication app = it1.next();
            AlgebraicTerm resEl = ((AlgebraicTerm) t).removeFirstOccurrenceOf(app);
            res.put(resEl);
        }
        return res;
    }

    /**
     * Application operands are compared first, then term operands; both must be compatible.
     */
    public boolean isCompatibleWith(Function<AlgebraicTerm> other) {
        if (!(other instanceof AlgebraicTermRemoveFirstOccurrence)) {
            return false;
        }
        AlgebraicTermRemoveFirstOccurrence otherCast = (AlgebraicTermRemoveFirstOccurrence)other;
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
        // Length adds only the operand lengths.
        return algebraicTerm.length() + application.length();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Function<AlgebraicTerm> clone(Map<Variable<?>, Variable<?>> variableMap) {
        // Both operands are cloned with the same map.
        return new AlgebraicTermRemoveFirstOccurrence(
                algebraicTerm.clone(variableMap), application.clone(variableMap));
    }
    
    
}
