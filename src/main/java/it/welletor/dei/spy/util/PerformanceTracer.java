/*
 * Keeps per-artifact counters of engine calls and method invocations for equality and inequality
 * checks, plus a separate running total of invocations. fromClass hands out one tracer per unique
 * artifact name from a static registry, so every caller asking about the same name updates the
 * same counters.
 */
package it.welletor.dei.spy.util;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;

import java.util.HashMap;

public class PerformanceTracer {
	private SoftwareArtifact algebra;
	
	private Integer equalityEngineCalls = 0;
	private Double equalityMethodInvocations = 0.0;
	
	private Integer inequalityEngineCalls = 0;
	private Double inequalityMethodInvocations = 0.0;
	
	private Double totalMethodInvocations = 0.0;
	
	private static final HashMap<String, PerformanceTracer> instances = new HashMap<>();

	private PerformanceTracer(SoftwareArtifact algebra) {
		this.algebra = algebra;		
	}
	
	public static PerformanceTracer fromClass(SoftwareArtifact clazz) {
		// The first artifact registered under a name stays as algebra, and later artifacts with
		// the same unique name get that same tracer back.
		if (instances.containsKey(clazz.getUniqueName()))
			return instances.get(clazz.getUniqueName());
		PerformanceTracer newPT = new PerformanceTracer(clazz);
		instances.put(clazz.getUniqueName(), newPT);
		return newPT;
	}
	
	/**
	 * Updates only equality calls
	 * */
	public void addValue(double diff) {
		equalityEngineCalls ++;
		equalityMethodInvocations += diff;
	}
	
	/**
	 * Updates equality or inequality calls depending on likelyEqual
	 * */
	public void addValue(double diff, boolean likelyEqual) {
		if(likelyEqual) {
			equalityEngineCalls ++;
			equalityMethodInvocations += diff;
		} else {
			inequalityEngineCalls ++;
			inequalityMethodInvocations += diff;
		}
	}

	public double getAverageForEquality() {
		// The Integer count is unboxed and the division is done in double: 10.0 invocations over 4
		// calls gives 2.5, and with no calls recorded 0.0 divided by 0 gives NaN.
		return equalityMethodInvocations/equalityEngineCalls;
	}
	
	public double getAverageForInequality() {
		return inequalityMethodInvocations/inequalityEngineCalls;
	}
	/** Increments the total of method invocations */
	public void incrementTotalInvocations() {
		totalMethodInvocations += 1;
	}
	
	public Integer getCallsForEquality() {
		return equalityEngineCalls;
	}
	
	public Integer getCallsForInequality() {
		return inequalityEngineCalls;
	}
	
	public Double getTotalInvocations() {
		return totalMethodInvocations;
	}
	
	public SoftwareArtifact getAlgebra() {
		return algebra;
	}
}
