/*
 * Declares an empty abstract base type with no fields or methods.
 */
package it.welletor.dei.spy.analysis.invariantdetection;

public abstract class RankBasedInvariantDetector {
}
