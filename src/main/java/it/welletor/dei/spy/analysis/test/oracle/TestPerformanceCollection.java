/*
 * Holds one TestPerformance counter per oracle, keyed by the oracle object. All counters are
 * created up front from the constructor's collection. The increment methods route each result to
 * that oracle's counter, and displayResults logs every counter in insertion order.
 */
package it.welletor.dei.spy.analysis.test.oracle;

import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The result of the tests
 */
public class TestPerformanceCollection {
	private static Log log = LogFactory.getLog("Spy.Test");
	
	private Map<IOracle, TestPerformance> results = null;

	public TestPerformanceCollection(Collection<? extends IOracle> oracles) {
		// Oracles that are equal as map keys collapse into one entry, and an empty collection
		// gives an empty map.
		results = new LinkedHashMap<IOracle, TestPerformance>(); // linked provides ordering too
		for (IOracle o : oracles) {
			results.put(o, new TestPerformance(o.getName()));
		}
	}
	
	public void incrementCorrect(IOracle oracle){
		// The assert runs only when assertions are enabled. Without them, an oracle not given to
		// the constructor makes get return null, and the call then throws NullPointerException.
		assert(results.keySet().contains(oracle));
		results.get(oracle).incrementCorrect();
	}
	
	public void incrementWrong(IOracle oracle){
		assert(results.keySet().contains(oracle));
		results.get(oracle).incrementWrong();
	}

	public void incrementUnknown(IOracle oracle){
		assert(results.keySet().contains(oracle));
		results.get(oracle).incrementUnknown();
	}
	
	public TestPerformance getTestResult(IOracle oracle){
		assert(results.keySet().contains(oracle));
		return results.get(oracle);
	}
	
	public void displayResults(PrintStream out) {
		for (Map.Entry<IOracle, TestPerformance> entry : results.entrySet()) {
			// Each counter is logged at info level through its toString.
			log.info(entry.getValue());
		}
	}

	public Collection<? extends IOracle> getOracles() {
		// Returns the map's key set view, in constructor order.
		return results.keySet();
	}
}
