/*
 * Unchecked exception that carries the observer application it was raised for. The constructor
 * sets no message or cause, so getObserver is the only detail it holds.
 */
package it.welletor.dei.spy.model.artifacts;

import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

public class SideEffectAbsenceThresholdException extends RuntimeException {
	
	ActualObserverApplication observer;
	
	private static final long serialVersionUID = 2342019105503060510L;

	public SideEffectAbsenceThresholdException(ActualObserverApplication obs) {
		this.observer = obs;
	}
	
	public ActualObserverApplication getObserver() {
		return observer;
	}

}
