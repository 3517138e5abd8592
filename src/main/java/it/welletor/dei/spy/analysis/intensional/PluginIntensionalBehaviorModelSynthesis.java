/*
 * Plugin that turns a behavioral equivalence model into an intensional behavior model, either by
 * loading a serialized one or by mining it. The command line picks the path: it is handed in
 * through configureCommandLineOptions and kept in a field that run reads, so that call must come
 * first. When mining, the injected canonical-form plugin first supplies the shortest path tree if
 * the input lacks one. The same three refinement steps as the derivation analysis then run on a
 * new model.
 */
package it.welletor.dei.spy.analysis.intensional;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.intensional.IntensionalBehaviorModel;
import it.welletor.dei.spy.plugins.ISpyActivityPlugin;

import java.io.File;

import net.xeoh.plugins.base.annotations.PluginImplementation;
import net.xeoh.plugins.base.annotations.injections.InjectPlugin;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;

@PluginImplementation
public class PluginIntensionalBehaviorModelSynthesis 
	extends Analysis<BehavioralEquivalenceModel, IntensionalBehaviorModel>
	implements ISpyActivityPlugin<BehavioralEquivalenceModel, IntensionalBehaviorModel>	{

	/**
	 * Filled by the plugin framework with the plugin that declares the canonicalformderiver
	 * capability; run uses it only when the input has no canonical form shortest path tree.
	 */
	@InjectPlugin (requiredCapabilities={"canonicalformderiver"}, isOptional=false)
	public ISpyActivityPlugin<BehavioralEquivalenceModel, BehavioralEquivalenceModel> cfdPlugin;
	
	private static final String description = "Intensional Behavior Model Synthesis";

	private CommandLine cline;
	
	public PluginIntensionalBehaviorModelSynthesis() {
		super(description);
	}

	@Override
	public String getPluginName(){
		return getDescription();
	}
	
	@SuppressWarnings("static-access")
	@Override
	public OptionGroup getOptionGroupForArguments() {
		// The three options share one OptionGroup, so the parser accepts at most one of them on a
		// command line.
		OptionGroup ibemOptionGroup = new OptionGroup();
		
		OptionBuilder.withDescription(" infer intensional model");
		OptionBuilder.withLongOpt("mine-ibem");
		ibemOptionGroup.addOption(OptionBuilder.create("mi"));
		
		OptionBuilder.withDescription(" loads intensional model from default location");
		OptionBuilder.withLongOpt("load-ibem");
		ibemOptionGroup.addOption(OptionBuilder.create("li"));
		
		OptionBuilder.withDescription(" loads intensional model from FILE");
		OptionBuilder.withArgName("FILE");
		OptionBuilder.hasArg();
		OptionBuilder.withLongOpt("load-ibem-file");
		ibemOptionGroup.addOption(OptionBuilder.create("lif"));
		
		ibemOptionGroup.setRequired(false);
		
		return ibemOptionGroup;
	}
	
	@Override
	public Class<? extends IntensionalBehaviorModel> getTarget() {
		return IntensionalBehaviorModel.class;
	}

	@Override
	public Class<? extends BehavioralEquivalenceModel> getSource() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public IntensionalBehaviorModel run(BehavioralEquivalenceModel input) {
		
		// -li and -lif load a saved model; only -mi mines one.
		if (cline.hasOption("li"))
			return new AIntensionalBehaviorModelLoad(SpyGeneralConfiguration.v().getModelDirectory()).run(input);
		// load-ibem-file reads exactly the path it is given, so the loader's directory is never
		// used and null is passed.
		if (cline.hasOption("lif"))
			return new AIntensionalBehaviorModelLoad(null).load(new File(cline.getOptionValue("lif")));

		// Reached with -mi or --mine-ibem; the input is replaced by the plugin's result only when
		// its tree is missing.
		if(!input.hasCanonicalFormShortestPathTree()){
			input = this.cfdPlugin.run(input);
		}
		
		IntensionalBehaviorModel gts = new IntensionalBehaviorModel(input);
		gts.inferTargetStateInvariants();
		gts.canonifyTargetStateInvariants();
		gts.inferLikelyApplicationConditions();

		return gts;	
	}

	@Override
	public void configureCommandLineOptions(CommandLine cline) {
		this.cline = cline;
	}

	/**
	 * Any long or short spelling of the three options enables this plugin; run mines with -mi and
	 * loads with -li or -lif.
	 */
	@Override
	public boolean enabledByCommandLineOptions(CommandLine cline) {
		if(cline.hasOption("mine-ibem") || cline.hasOption("load-ibem") ||
				cline.hasOption("load-ibem-file") || cline.hasOption("mi") ||
					cline.hasOption("li") || cline.hasOption("lif")){
			return true;
		}
		return false;
	}
}
