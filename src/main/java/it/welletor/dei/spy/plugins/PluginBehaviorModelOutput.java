package it.welletor.dei.spy.plugins;

/**
 * A plugin that writes out the models of class T; the workflow puts it after the step producing T.
 */
public interface PluginBehaviorModelOutput<T> extends ISpyPlugin {

	Class<T> getBehaviorModelClass();
}
