/*
 * Negates each value of a boolean operand, keeping null as null. At construction it refuses a
 * double negation or the negation of an Identity over a Constant, throwing
 * TrivialInvariantException. The plain evaluation path folds a constant operand into a new
 * constant, while eval(map) always negates value by value into a temporary variable.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Map;

/**
 * 
 * Implementa la funzione negazione.
 */
public class BooleanNegate extends Function<Boolean> implements Serializable {
	private static final long serialVersionUID = 9118724298722690408L;

	private Function<Boolean> arg = null;

	/**
	 * Costruisce una nuova negazione.
	 * 
	 * @param arg
	 *            operando
	 */
	public BooleanNegate(Function<Boolean> arg) {
		super(Boolean.class, Boolean.class);
		this.arg = arg;
		
		// Only a directly nested negation is caught; the check looks at the operand's own class,
		// not deeper.
		if(arg instanceof BooleanNegate) {
			throw new TrivialInvariantException("Trivial Invariant: Double Boolean Negation");
		}
		
		if(arg instanceof Identity) {
			Identity<Boolean> identity = (Identity<Boolean>)arg;
			if(identity.getVariable() instanceof Constant) {
				throw new TrivialInvariantException("Trivial Invariant: Boolean Negation of a constant");
			}
		}
		
	}

	@Override
	protected Variable<Boolean> internalEval() {
		Variable<Boolean> var = this.arg.eval();
		Variable<Boolean> res = var.getDirector().constructTemporaryVariable(
				var.getType());
		// A Constant operand yields a fresh constant holding the negated value, and the res built
		// above goes unused in that case.
		if (var instanceof Constant) {
			Constant<Boolean> constant = (Constant<Boolean>) var;
			return var.getDirector().constructConstant(Boolean.class,
					!constant.value());
		} else
			for (Boolean o : var) {
				Boolean i = o;
				// Negiamo il valore imponendolo sicuramente true o false
				// stando attenti al null.
				if (i == null)
					res.put(null);
				else
					res.put(!i);
			}
		return res;
	}

	@Override
	public Variable<Boolean> eval(Map<Variable<?>, Object> variableMap) {
		Variable<Boolean> t1 = this.arg.eval(variableMap);
		Variable<Boolean> res = t1.getDirector().constructTemporaryVariable(
				Boolean.class);
		// No constant shortcut is taken on this path: every value is negated into the temporary
		// result, with null kept as null.
		for (Boolean i : t1)
			if (i == null)
				res.put(null);
			else
				res.put(!i);
		return res;
	}

	@Override
	public String repr() {
		return new StringBuilder("!").append(this.arg.toString()).toString();
	}

	@Override
	public boolean isCompatibleWith(Function<Boolean> g) {
		if (!(g instanceof BooleanNegate)) {
			return false;
		}
		BooleanNegate gc = (BooleanNegate) g;
		if (!gc.arg.isCompatibleWith(this.arg)) {
			return false;
		}
		return true;
	}

	@Override
	public int arity() {
		return 1;
	}

	/**
	 * Ritorna l'argomento della negazione.
	 * 
	 * @return l'argomento
	 */
	public Function<Boolean> getArgument() {
		return this.arg;
	}

	@Override
	public int length() {
		// Length counts one for the negation on top of the operand's length.
		return this.arg.length() + 1;
	}

	@Override
	public Function<Boolean> clone(Map<Variable<?>, Variable<?>> variableMap) {
		return new BooleanNegate(this.arg.clone(variableMap));
	}

}
