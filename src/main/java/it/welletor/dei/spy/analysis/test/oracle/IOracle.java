package it.welletor.dei.spy.analysis.test.oracle;

import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

/**
 * A predictor for a behavior model
 * 
 */
public interface IOracle {
	/**
	 * This method gives a classification of the result of the observation n the software represented by the given term
	 * In order to model non-total models, this method can even through exceptions, indicating
	 * that the result is unknown
	 * @param term
	 * @param observer
	 * @return the prediction
	 * @throws InterpretationException when the result is unknown
	 */
	public Object predict(AlgebraicTerm term, ActualObserverApplication observer) throws InterpretationException;
	
	/**
	 * @return the name of the oracle 
	 */
	public String getName();
}
