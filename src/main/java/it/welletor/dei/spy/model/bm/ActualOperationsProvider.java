package it.welletor.dei.spy.model.bm;

import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

/**
 * ActualOperationsProviders provide triads of operations
 *
 */
public interface ActualOperationsProvider extends
		OperationApplicationProvider<ActualModifierApplication, ActualObserverApplication> {

}
