/*
 * Outcomes that an update of the behavior automaton can report: a new transition, a behavior seen
 * again, a reached visit threshold, a found discriminator or an access error.
 */
package it.welletor.dei.spy.model.bm;

public enum TransitionFunctionUpdateResult {
	TRANSITION_ADDED, /*
					 * A new transition was added to the behavior automaton
					 */
	REOBSERVED_BEHAVIOR, /*
						 * The behavior was reobserved. The traversing path is
						 * different but has led the automaton to an already
						 * observed state from an already observed state
						 */
	COMPLETE_STATE_VISIT_THRESHOLD, /*
									 * A full-state visit threshold has been
									 * reached
									 */
	DISCRIMINATOR_FOUND, /* A discriminator is found */
	ACCESS_ERROR
}
