package it.welletor.dei.spy.analysis.test.oracle.impl;

import it.welletor.dei.spy.analysis.test.oracle.IOracle;
import it.welletor.dei.spy.analysis.test.oracle.InterpretationException;
import it.welletor.dei.spy.model.util.ArrayUtils;
import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

/**
 * This oracle is no more than a simple wrapper to the execution. The
 * predicted value is in fact the value obtained by running the program to be
 * tested.
 */
public class ExecutionOracle implements IOracle {

	public String getName() {
		return "ExecutionOracle";
	}

	/**
	 * If there are exceptions while executing the member to be invoked, 
	 * they are wrapped into an {@link ExceptionalValue}
	 */
	@SuppressWarnings("unchecked")
	public Object predict (AlgebraicTerm term, ActualObserverApplication obs)
			throws InterpretationException {
		
		// The observer is appended to the term, so executing it replays every modifier and then
		// observes.
		AlgebraicTerm observerTerm = obs.applyToTerm(term);
		Object oracleResult = null;
		
		try {
			oracleResult = observerTerm.execute();
		} catch (Throwable e) {
			// The cause is unwrapped, so a throwable without a cause fails here with a
			// NullPointerException.
			oracleResult = new ExceptionalValue (e.getCause().getClass(), e.getCause());
		}
		
		if (null == oracleResult)
			return null;
		
		// Arrays of reference or primitive types are wrapped as the model wraps them.
		if (oracleResult.getClass().isArray()) {
			oracleResult = ArrayUtils.produceHolder(oracleResult);
		}
		
		return oracleResult;
	}

}
