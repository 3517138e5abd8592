package it.welletor.dei.spy.analysis.test;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.analysis.test.oracle.OracleTester;
import it.welletor.dei.spy.analysis.test.oracle.TestPerformanceCollection;

/**
 * Testing
 * We get as input the {@link OracleTester} and we output a set of test results.
 * 
 * TODO Rewrite the tests to check if working
 */
public class AOracleTester extends Analysis<OracleTester, TestPerformanceCollection> {

	private final int maxNumberOfTests;
	private final double resultDisplayInterval;
	
	/**
	 * resultDisplayInterval is a fraction of maxNumberOfTests, not a count; e.g. 1000 tests and
	 * 0.1 print progress every 100 observations.
	 */
	public AOracleTester(int maxNumberOfTests, double resultDisplayInterval) {
		super("Oracle Testing");
		this.maxNumberOfTests = maxNumberOfTests;
		this.resultDisplayInterval = resultDisplayInterval;
	}

	@Override
	public Class<? extends OracleTester> getSource() {
		return OracleTester.class;
	}

	@Override
	public Class<? extends TestPerformanceCollection> getTarget() {
		return TestPerformanceCollection.class;
	}

	@Override
	public TestPerformanceCollection run(OracleTester input) {
		// The run is driven entirely by the tester; this analysis only supplies the two limits.
		return input.test(maxNumberOfTests, resultDisplayInterval);
	}

}
