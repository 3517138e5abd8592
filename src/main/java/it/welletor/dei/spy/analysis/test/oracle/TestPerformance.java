package it.welletor.dei.spy.analysis.test.oracle;

import java.text.NumberFormat;

/**
 * Indicates the performance of an oracle on a test suite
 */
public class TestPerformance {
	/**
	 * Shared across instances; NumberFormat is not thread-safe, so toString must not run
	 * concurrently.
	 */
	private final static NumberFormat nf = NumberFormat.getInstance();
	
	private String name = null;
	private long correct = 0;
	private long wrong = 0;
	private long unknown = 0;
	/**
	 * Kept in step with the other three counters by every increment.
	 */
	private long total = 0;
	
	public TestPerformance(String name) {
		this.name = name;
	}
	/** register a correct result */
	public long incrementCorrect() {
		total++;
		return ++correct;
	}

	/** register a wrong result */
	public long incrementWrong() {
		total++;
		return ++wrong;
	}

	/** register an unknown result */
	public long incrementUnknown() {
		total++;
		return ++unknown;
	}
	
	/** total number of tests
	 * @return the number of test performed
	 */
	public long getTotalTestNumber() {
		// Always equal to total, since each increment also raises total.
		return correct + wrong + unknown;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// With total 0 each percentage is 0.0/0.0, which prints as NaN.
		return String.format(
				"Test Result for %s: " +
				"among %s tests, \n" +
				"\t%.2f %% are correct,\n" +
				"\t%.2f %% are wrong (%s),\n" +
				"\t%.2f %% are unknown (%s)",
				name, nf.format(total), 
				100.0*correct/(total*1.0), 
				100.0*wrong/(total*1.0), nf.format(wrong),
				100.0*unknown/(total*1.0), nf.format(unknown));
	}
}
