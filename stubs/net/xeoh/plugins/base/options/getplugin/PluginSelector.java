/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Written for Spy from its own calls only.
 */
package net.xeoh.plugins.base.options.getplugin;

/** Chooses which plugins of a type are wanted. */
public interface PluginSelector<P> {

	boolean selectPlugin(P plugin);
}
