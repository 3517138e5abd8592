/*
 * Lets callers of the structural MD5 choose which objects are also identified by their identity
 * hash code.
 */
package it.welletor.dei.spy.util;

interface StaticObjectIndicator {
	/** 
	 * "static" objects are additionally identified by their identity hash code, 
	 * while all objects are referred to by a sequence index.
	 *  */
	public boolean isStaticObject(Object o);
}
