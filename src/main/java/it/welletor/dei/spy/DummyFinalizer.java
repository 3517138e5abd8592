/*
 * Analysis mapping any result to an exit code, 0 for non-null input and -1 for null, so a workflow
 * can end in an Integer.
 */
package it.welletor.dei.spy;

import it.welletor.dei.spy.analysis.Analysis;

public class DummyFinalizer extends Analysis<Object, Integer> {

    public DummyFinalizer() {
	super("Dummy Finalizer");
    }

    @Override
    public Class<? extends Object> getSource() {
	return Object.class;
    }

    @Override
    public Class<? extends Integer> getTarget() {
	return Integer.class;
    }

    @Override
    public Integer run(Object input) {
	if (input != null) {
	    return 0;
	}
	return -1;
    }
}
