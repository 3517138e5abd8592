/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Written for Spy from its own calls only.
 */
package net.xeoh.plugins.base;

/** Marker of the types that the plugin manager hands out. */
public interface Plugin {
}
