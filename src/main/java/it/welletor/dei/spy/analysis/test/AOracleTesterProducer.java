package it.welletor.dei.spy.analysis.test;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.analysis.test.oracle.OracleTester;
import it.welletor.dei.spy.analysis.test.oracle.impl.IntensionalBehaviorModelOracle;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;

/**
 * Testing factory
 * We get as input an {@link IntensionalBehaviorModel} and we output the corresponding {@link OracleTester}
 * 
 */
public class AOracleTesterProducer extends Analysis<IntensionalBehaviorModel, OracleTester> {

	public AOracleTesterProducer() {
		super("Oracle Tester producer");
	}

	@Override
	public Class<? extends IntensionalBehaviorModel> getSource() {
		return IntensionalBehaviorModel.class;
	}

	@Override
	public Class<? extends OracleTester> getTarget() {
		return OracleTester.class;
	}

	@Override
	public OracleTester run(IntensionalBehaviorModel ibm) {
		// The tester compares predictions against the model's software accessor, using the default
		// execution oracle as the reference.
		OracleTester tester = new OracleTester(ibm.getSoftwareAccessor());
		// TODO refactor
		IntensionalBehaviorModelOracle ibmoracle = new IntensionalBehaviorModelOracle(ibm);
		// TODO add classifiers
		
		tester.addPredictor(ibmoracle);
		return tester;
	}
}
