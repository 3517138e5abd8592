/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Written for Spy from its own calls only.
 */
package net.xeoh.plugins.base;

import java.net.URI;

/** Holds the plugins found at the places it is given. */
public interface PluginManager {

	void addPluginsFrom(URI uri);
}
