/*
 * Stand-in for the JSPF plugin framework (net.xeoh.plugins), which no package registry serves.
 * Written for Spy from its own calls only.
 */
package net.xeoh.plugins.base.util.uri;

import java.net.URI;

/** Places where plugins are looked for. */
public class ClassURI {

	/** Every directory and jar of the class path. */
	public static final URI CLASSPATH = URI.create("classpath://*");
}
