/*
 * Produces a behavioral equivalence model for a software artifact, either by mining a new one or
 * by loading a saved one, depending on command-line options. The host registers the options from
 * getOptionGroupForArguments and asks enabledByCommandLineOptions whether to activate the plugin.
 * It must then pass the parsed command line to configureCommandLineOptions before calling run,
 * because run reads only the stored cline field.
 */
package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.plugins.ISpyActivityPlugin;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;

@PluginImplementation
public class PluginBehavioralEquivalenceModelInference extends
		Analysis<SoftwareArtifact, BehavioralEquivalenceModel> implements
		ISpyActivityPlugin<SoftwareArtifact, BehavioralEquivalenceModel> {

	private final static String description = "Behavioral Equivalence Model inference";

	private CommandLine cline;

	public PluginBehavioralEquivalenceModelInference() {
		super(description);
	}

	@Override
	public String getPluginName() {
		return getDescription();
	}

	@Override
	public OptionGroup getOptionGroupForArguments() {

		OptionGroup bemGroupOption = new OptionGroup();

		// OptionBuilder keeps static state between calls, and each create call consumes and resets
		// it, so an option's description, long name and argument settings must all come before its
		// create.
		OptionBuilder
				.withDescription(" mines a bem with a maximum number of states NSTATE for specified class");
		OptionBuilder.withLongOpt("mine-bem");
		OptionBuilder.withArgName("NSTATE");
		OptionBuilder.hasArg();
		// Because all three options sit in one OptionGroup, commons-cli lets only one of them be
		// selected on a command line.
		bemGroupOption.addOption(OptionBuilder.create("mb"));

		OptionBuilder
				.withDescription(" loads bem from default location for specified class");
		OptionBuilder.withLongOpt("load-bem");
		bemGroupOption.addOption(OptionBuilder.create("lb"));

		OptionBuilder.withDescription(" loads bem from FILE");
		OptionBuilder.withLongOpt("load-bem-file");
		OptionBuilder.withArgName("FILE");
		OptionBuilder.hasArg();
		bemGroupOption.addOption(OptionBuilder.create("lbf"));

		bemGroupOption.setRequired(false);

		return bemGroupOption;

	}

	@Override
	public Class<? extends BehavioralEquivalenceModel> getTarget() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public Class<? extends SoftwareArtifact> getSource() {
		return SoftwareArtifact.class;
	}

	@Override
	public BehavioralEquivalenceModel run(SoftwareArtifact input) {

		// Mining takes priority over loading when both options are present.
		if (cline.hasOption("mb")) {

			// Integer.decode also accepts hex and octal, so "0x10" gives 16 and "010" gives 8; a
			// non-numeric value throws NumberFormatException.
			int maxNumberOfStates = Integer.decode(cline.getOptionValue("mb"));

			BehavioralEquivalenceModelMiner generator = new BehavioralEquivalenceModelMiner(
					input);

			BehavioralEquivalenceModel model = generator
					.mine(maxNumberOfStates);

			return model;

		} else if (cline.hasOption("lb")) {

			BehavioralEquivalenceModelLoad loadActivity = new BehavioralEquivalenceModelLoad(
					SpyGeneralConfiguration.v().getModelDirectory());

			// This loads the model for the artifact from the configured default model directory,
			// while "lbf" below reads the explicit file path given on the command line.
			return loadActivity.run(input);

		} else if (cline.hasOption("lbf")) {

			return new BehavioralEquivalenceModelLoad(SpyGeneralConfiguration.v().getModelDirectory())
					.load(new java.io.File(cline.getOptionValue("lbf")));
		}
		// This is reached when the stored command line has none of the three options.
		throw new SpyException(
				"Unable to bind BEM step to any analysis activity");
	}

	@Override
	public void configureCommandLineOptions(CommandLine cline) {
		this.cline = cline;
	}

	@Override
	public boolean enabledByCommandLineOptions(CommandLine cline) {
		// The plugin is enabled if any of the three options appears, checked under both its long
		// and its short name.
		if (cline.hasOption("mine-bem") || cline.hasOption("load-bem")
				|| cline.hasOption("load-bem-file") || cline.hasOption("mb")
				|| cline.hasOption("lb") || cline.hasOption("lbf"))
			return true;
		return false;
	}

}
