/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Written for Spy from its own calls only.
 */
package net.xeoh.plugins.base.util;

import java.util.ArrayList;
import java.util.Collection;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerImpl;
import net.xeoh.plugins.base.options.getplugin.PluginSelector;

/** Lists the plugins of a manager by type, in the manager's stable order. */
public class PluginManagerUtil {

	private final PluginManagerImpl pm;

	public PluginManagerUtil(PluginManager pm) {
		this.pm = (PluginManagerImpl) pm;
	}

	public <P> Collection<P> getPlugins(Class<P> type) {
		return getPlugins(type, null);
	}

	public <P> Collection<P> getPlugins(Class<P> type, PluginSelector<P> selector) {
		Collection<P> result = new ArrayList<P>();
		for (Object plugin : pm.getPlugins()) {
			if (type.isInstance(plugin) && (selector == null || selector.selectPlugin(type.cast(plugin))))
				result.add(type.cast(plugin));
		}
		return result;
	}
}
