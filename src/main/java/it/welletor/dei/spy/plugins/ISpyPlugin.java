package it.welletor.dei.spy.plugins;

import net.xeoh.plugins.base.Plugin;

/**
 * A plugin of Spy, found on the class path by the plugin manager.
 */
public interface ISpyPlugin extends Plugin {

	String getPluginName();
}
