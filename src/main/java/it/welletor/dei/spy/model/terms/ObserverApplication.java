/*
 * Marks operation applications that act as observers; it adds no state and forwards the method
 * accessor to OperationApplication.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.artifacts.MethodAccessor;

import java.io.Serializable;

public abstract class ObserverApplication extends OperationApplication implements Serializable {
	private static final long serialVersionUID = 6566365171254561961L;

	protected ObserverApplication(MethodAccessor member) {
		super(member);
	}
}
