package it.welletor.dei.spy.analysis.test;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.analysis.test.oracle.TestPerformanceCollection;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;
import it.welletor.dei.spy.plugins.ISpyActivityPlugin;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;

/**
 * Intensional Behavior Model Reverse Testing Plugin Class
 * 
 * This class is an adapter between the command line interface and the testing of the model,
 * It is part of the reverse engineering plugins (producing models)
 * 
 * TODO Producing more than one oracle generator: based on classifier, and based on tester
 */
@PluginImplementation
public class PluginModelTesting extends Analysis<IntensionalBehaviorModel, TestPerformanceCollection> 
	implements ISpyActivityPlugin<IntensionalBehaviorModel, TestPerformanceCollection> {
	private static final String description = "Intensional Behavior Model Reverse Testing";

	private CommandLine cline;

	public PluginModelTesting() {
		super(description);
	}

	@Override
	public String getPluginName() {
		return getDescription();
	}

	@Override
	public OptionGroup getOptionGroupForArguments() {
		OptionGroup testingOptionGroup = new OptionGroup();

		// OptionBuilder keeps its settings in static state until create() is called, so these
		// calls must stay together and in this order.
		OptionBuilder.withDescription(" tests the recovered specification by generating N testcases ");
		OptionBuilder.withArgName("N");
		OptionBuilder.hasArg();
		OptionBuilder.withLongOpt("test");
		OptionBuilder.isRequired();
		testingOptionGroup.addOption(OptionBuilder.create("ti"));

		return testingOptionGroup;
	}

	@Override
	public boolean enabledByCommandLineOptions(CommandLine cline) {
		// Either "test" or "ti" turns the plugin on; the value N is read by run.
		if (cline.hasOption("test") || cline.hasOption("ti"))
			return true;
		else
			return false;
	}

	@Override
	public void configureCommandLineOptions(CommandLine cline) {
		this.cline = cline;
	}

	@Override
	public Class<? extends TestPerformanceCollection> getTarget() {
		return TestPerformanceCollection.class;
	}

	@Override
	public Class<? extends IntensionalBehaviorModel> getSource() {
		return IntensionalBehaviorModel.class;
	}

	@Override
	public TestPerformanceCollection run(IntensionalBehaviorModel s) {
		// Integer.decode throws NumberFormatException, an argument error, on a value that is not a
		// number.
		return new AOracleTesterProducer().compose(new AOracleTester(Integer.decode(cline.getOptionValue("ti")), 0.05))
				.compose(new AOracleTestOutput()).run(s);
	}
}
