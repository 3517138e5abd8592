/*
 * Marks operation applications that act as modifiers; it only forwards the method accessor upward.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.artifacts.MethodAccessor;

public abstract class ModifierApplication extends OperationApplication {

	private static final long serialVersionUID = 5808430013624604193L;

	protected ModifierApplication(MethodAccessor member) {
		super(member);
	}
}
