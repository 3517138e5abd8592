/*
 * Removes, from each term the first operand yields, the element at the position paired with it
 * from the integer operand's values, and collects the results in a temporary term variable. Terms
 * and positions are consumed side by side in iteration order. internalEval wraps any failure from
 * removeAt in IllegalArgumentException. eval(Map) evaluates with a variable map and lets such
 * exceptions pass through unchanged.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("serial")
public class AlgebraicTermRemoveAt extends Function<AlgebraicTerm>
        implements Serializable {

    private static final long serialVersionUID = -6929833561780933469L;
    
    private Function<AlgebraicTerm> algebraicTerm = null;

    private Function<Integer> position = null;

    @SuppressWarnings("unchecked")
	public AlgebraicTermRemoveAt(Function<AlgebraicTerm> termFn, Function<Integer> positionFn) {
        super(AlgebraicTerm.class, AlgebraicTerm.class, Integer.class);
        assert (termFn.getType().equals(AlgebraicTerm.class));
        algebraicTerm = termFn;
        position = positionFn;
    }

    @Override
    public String repr() {
        return new StringBuilder("remove_at(").append(algebraicTerm.toString()).append(", ").append(position).append(")").toString();

    }

    @SuppressWarnings("unchecked")
	protected Variable<AlgebraicTerm> internalEval() {
        Variable<AlgebraicTerm> targ = algebraicTerm.eval();

        Variable<AlgebraicTerm> res = (Variable<AlgebraicTerm>) targ.getDirector().constructTemporaryVariable(targ.getType()); //same type as term

        // The position variable is evaluated once and its iterator is advanced once per term, so
        // the k-th term uses the k-th position.
        Iterator<Integer> posIt = position.eval().iterator();

        for (AlgebraicTerm t : targ) {
            Integer p = posIt.next();
            // Both an IndexOutOfBoundsException and any other exception from removeAt become
            // IllegalArgumentException with the original as its cause, so callers see one
            // exception type.
            try{
                AlgebraicTerm result = t.removeAt(p);
                res.put(result);
            } catch (IndexOutOfBoundsException e){
                throw new IllegalArgumentException("Invalid RemoveAt function",e);
            } catch (Exception e) {
                throw new IllegalArgumentException("Invalid RemoveAt function", e);
            }
        }
        return res;
    }

    public Variable<AlgebraicTerm> eval(Map<Variable<?>, Object> variableMap) {
        Variable<AlgebraicTerm> targ = algebraicTerm.eval(variableMap);
        Variable<Integer> tpos = position.eval(variableMap);
        // Unlike internalEval, the result is typed AlgebraicTerm.class and removeAt failures are
        // not wrapped.
        Variable<AlgebraicTerm> res = targ.getDirector().constructTemporaryVariable(AlgebraicTerm.class);
        Iterator<Integer> posIt = tpos.iterator();

        for (AlgebraicTerm t : targ) {
            Integer p = posIt.next();
            AlgebraicTerm resEl = t.removeAt(p);
            res.put(resEl);
        }
        return res;
    }

    public boolean isCompatibleWith(Function<AlgebraicTerm> other){
        if (!(other instanceof AlgebraicTermRemoveAt)) {
            return false;
        }

        AlgebraicTermRemoveAt otherCast = (AlgebraicTermRemoveAt)other;

        // Positions are compared before terms; a mismatch in either makes the instances
        // incompatible.
        if (!otherCast.position.isCompatibleWith(position)) {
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
        // Sum of the term and position operand lengths.
        return algebraicTerm.length() + position.length();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Function<AlgebraicTerm> clone(Map<Variable<?>, Variable<?>> variableMap) {
        return new AlgebraicTermRemoveAt(
            algebraicTerm.clone(variableMap), position.clone(variableMap));
    }
}
