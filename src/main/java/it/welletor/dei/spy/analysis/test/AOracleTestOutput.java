/*
 * Passes a TestPerformanceCollection through unchanged, writing out the behavioral equivalence
 * model generated by each oracle it holds that is an IntensionalBehaviorModelOracle. run walks the
 * oracles in order and hands each to dispatchOutput, which picks the case.
 */
package it.welletor.dei.spy.analysis.test;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.analysis.test.oracle.IOracle;
import it.welletor.dei.spy.analysis.test.oracle.TestPerformanceCollection;
import it.welletor.dei.spy.analysis.test.oracle.impl.IntensionalBehaviorModelOracle;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.output.PluginBehavioralEquivalenceModelOutput;

import java.util.Collection;

/**
 * Outputing test results
 * 
 */
public class AOracleTestOutput extends Analysis<TestPerformanceCollection, TestPerformanceCollection> {
	
	public AOracleTestOutput() {
		super("Testing result output");
	}

	@Override
	public Class<? extends TestPerformanceCollection> getSource() {
		return TestPerformanceCollection.class;
	}

	/**
	 * Source and target are the same type, so this step can close a composed chain without
	 * changing the data.
	 */
	@Override
	public Class<? extends TestPerformanceCollection> getTarget() {
		return TestPerformanceCollection.class;
	}

	@Override
	public TestPerformanceCollection run(TestPerformanceCollection input) {
		
		Collection<? extends IOracle> oracles = input.getOracles();
		
		// dispatch visitor to oracles
		for (IOracle oracle : oracles) {
			dispatchOutput(oracle);
		}
		
		// The same instance is returned, so the counts reach any later step as they were.
		return input;
	}

	private void dispatchOutput(IOracle oracle) {
		// Oracles of any other type produce no output and are skipped.
		if(oracle instanceof IntensionalBehaviorModelOracle){
			IntensionalBehaviorModelOracle concreteOracle = (IntensionalBehaviorModelOracle)oracle;
			
			BehavioralEquivalenceModel generatedModel = concreteOracle.getGeneratedModel();
			
			PluginBehavioralEquivalenceModelOutput outputPlugin = new PluginBehavioralEquivalenceModelOutput();
			// A new output plugin is built per oracle, always with the "genbem" prefix, so every
			// matching oracle writes under that same prefix.
			outputPlugin.setPrefix("genbem");
			outputPlugin.run(generatedModel);
		}
	}
}
