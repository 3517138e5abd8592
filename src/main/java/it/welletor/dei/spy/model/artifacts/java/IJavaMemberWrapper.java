package it.welletor.dei.spy.model.artifacts.java;

import java.lang.reflect.Member;

/**
 * Exposes the reflective member behind a wrapper so callers can reach the underlying Java element.
 */
public interface IJavaMemberWrapper {
	/**
	 * Retrieves the underlying member.
	 * 
	 * @return The member wrapped by this wrapper.
	 */
	public Member getMember();
}
