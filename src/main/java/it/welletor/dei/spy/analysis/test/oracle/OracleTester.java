package it.welletor.dei.spy.analysis.test.oracle;

import it.welletor.dei.spy.analysis.test.oracle.impl.ExecutionOracle;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.bm.ActualOperationsProviderFromConfiguration;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.termgen.AlgebraicTermGenerator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tests a number of models against a software
 * 
 * 
 */
public class OracleTester {

	/**
	 * A single class-wide log named for intensional oracle testing.
	 */
	private static Log log = LogFactory.getLog("Spy.Test.Oracle.Intensional");
	
	/**
	 * Used to compute the observers' result on the software
	 */
	private SoftwareArtifact softwareToCheck = null;
	
	/**
	 * Will be used as proxy to execute the software
	 */
	private IOracle oracle = null;
	
	/**
	 * The list of model accuracy to check
	 */
	private List<IOracle> oracles = new ArrayList<IOracle>();
	
	/**
	 * Constructor
	 * @param softwareToCheck
	 * @param oracle
	 */
	public OracleTester(SoftwareArtifact softwareToCheck, IOracle oracle) {
		if(softwareToCheck == null){
			throw new IllegalArgumentException("OracleTester.<init>: softwareToCheck cannot be null");
		}
		if(oracle == null){
			throw new IllegalArgumentException("OracleTester.<init>: oracle cannot be null");
		}
		this.softwareToCheck = softwareToCheck;
		this.oracle = oracle;
	}
	
	/**
	 * Constructor
	 * Uses an {@link ExecutionOracle} which in turn uses 
	 * the reference bundle automatically specify.
	 * @param softwareToCheck
	 */
	public OracleTester(SoftwareArtifact softwareToCheck) {
		// With no reference oracle given, an ExecutionOracle computes the actual results.
		if(softwareToCheck == null){
			throw new IllegalArgumentException("OracleTester.<init>: softwareToCheck cannot be null");
		}
		this.softwareToCheck = softwareToCheck;
		this.oracle = new ExecutionOracle(); // TODO patch, we want a general solution
	}
	
	/**
	 * Adds a given predictor
	 * @param oracle
	 */
	public void addPredictor(IOracle oracle){
		if(oracle == null){
			throw new IllegalArgumentException("OracleTester.addPredictor: oracle cannot be null");
		}
		oracles.add(oracle);
	}
	
	/**
	 * Tests the generated models (and possibly other pre-setted models)
	 * 
	 * @param maxNumberOfTests maxNumberOfTests
	 * @param resultDisplayPercentageInterval a number between 0 and 1 that indicates how often to inform user on the tests
	 * @return the performance of each oracle
	 * TODO consider to report result as they are generated in a multithreaded fashion, while tests continue
	 */
	public TestPerformanceCollection test(int maxNumberOfTests, double resultDisplayPercentageInterval) {
		ActualOperationsProviderFromConfiguration provider;
		TestPerformanceCollection resultMap = new TestPerformanceCollection(oracles);
		// Interval in observations; e.g. 500 tests at 0.2 gives 100. A fraction small enough to
		// truncate to 0 turns off progress output.
		int resultDisplayInterval = (int) (maxNumberOfTests * resultDisplayPercentageInterval);
		
		// The check comes after the result map is built, but it still fails before any term is
		// generated.
		if (oracles.size() == 0){
			throw new RuntimeException("OracleTester.test: no oracle to check is set");
		}
		
		int total = 0;
		
		provider = new ActualOperationsProviderFromConfiguration(softwareToCheck, SoftwareArtifactConfigurationType.TESTING_CONFIGURATION);
		AlgebraicTermGenerator testCaseList = new AlgebraicTermGenerator(softwareToCheck, provider, maxNumberOfTests);
		
		// total counts term and observer pairs, not terms, and the check runs only between terms,
		// so the final count can go past maxNumberOfTests by up to one term's observers.
		for ( ; testCaseList.hasNext() && total <= maxNumberOfTests; ){
			AlgebraicTerm testCaseTerm = testCaseList.next();
			
			for (ActualObserverApplication observer : softwareToCheck.getActualObservers(SoftwareArtifactConfigurationType.TESTING_CONFIGURATION)) {
				
				total++;

				// The reference result is taken outside the try, so an InterpretationException
				// here ends the whole test run instead of counting as unknown.
				Object implementationResult = oracle.predict(testCaseTerm, observer);
				
				log.debug(testCaseTerm + "" + observer + " -> " + implementationResult);
				log.debug("Term " + testCaseTerm + "" + observer + " -> " + implementationResult);
				
				for (IOracle oracle : oracles) {
					try {
						
						// This loop variable shadows the reference oracle field.
						Object o = oracle.predict(testCaseTerm, observer);
						
						if(compareResult(implementationResult, o)){
							log.debug(testCaseTerm + "" + observer + " -> " + implementationResult);
							resultMap.incrementCorrect(oracle);
							log.debug(oracle.getName() + "*");
						} else{ // wrong result
							log.debug(oracle.getName() + "! for term " + testCaseTerm + "" + observer +  " : it was " + o + " instead of " + implementationResult);
							resultMap.incrementWrong(oracle);
						}
					} catch (InterpretationException e) {
						log.debug(oracle.getName() + "? for term " + testCaseTerm + "" + observer +  " : " + e.getCause());
						resultMap.incrementUnknown(oracle);
					}
				}
				
				// Progress is printed every resultDisplayInterval observations; the results go to
				// the log, not to the stream passed in.
				if(resultDisplayInterval > 0 && (total % resultDisplayInterval) == 0){
					resultMap.displayResults(System.out);
				}
			}
			
		}
		// The final summary is always produced, even if no term was generated.
		resultMap.displayResults(System.out);
		return resultMap;
	}

	/**
	 * Compares the actual result to the prediction, 
	 * taking into account maybe having exceptions too
	 * @param oracleResult the result computed on the actual software
	 * @param o the result computed by the model
	 * @return true when the prediction matches the actual result
	 */
	private boolean compareResult(Object oracleResult, Object o) {
		// Same reference, including both null, counts as a match.
		if (oracleResult == o){
			return true;
		}
		
		if(oracleResult == null || o == null){
			// Given that the first case was false, this means that
			// one of the two is null, while the other is not.
			return false;
		}
		
		// Expected exceptions match on exact class only, so a subclass or a different message
		// makes no difference to the outcome; an exception never equals a non-exception
		// prediction.
		if (oracleResult instanceof Throwable){
			// We check for type equivalence (this does not always work)
			return oracleResult.getClass().equals(o.getClass());
		}
		
		return oracleResult.equals(o);
	}
}
