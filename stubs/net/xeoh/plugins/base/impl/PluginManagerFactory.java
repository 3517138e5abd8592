/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Written for Spy from its own calls only.
 */
package net.xeoh.plugins.base.impl;

import net.xeoh.plugins.base.PluginManager;

/** Creates plugin managers. */
public class PluginManagerFactory {

	public static PluginManager createPluginManager() {
		return new PluginManagerImpl();
	}
}
