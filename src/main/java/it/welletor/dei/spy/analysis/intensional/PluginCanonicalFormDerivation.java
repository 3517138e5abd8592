/*
 * Plugin that ensures a behavioral equivalence model carries a canonical form shortest path tree,
 * deriving it through CfstDerivation only when it is absent. It registers the capability that the
 * intensional model synthesis plugin asks to have injected. It is enabled by either of the two
 * command-line options it contributes, and both its input and its output are a behavioral
 * equivalence model.
 */
package it.welletor.dei.spy.analysis.intensional;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.analysis.bm.CfstDerivation;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.plugins.ISpyActivityPlugin;

import net.xeoh.plugins.base.annotations.Capabilities;
import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;

@PluginImplementation
public class PluginCanonicalFormDerivation 
	extends Analysis<BehavioralEquivalenceModel, BehavioralEquivalenceModel>
	implements ISpyActivityPlugin<BehavioralEquivalenceModel, BehavioralEquivalenceModel>{

	private static final String description = "Canonical Form Derivation Plugin";
	
	@Capabilities
	public String[] capabilities(){
		// This string must match the requiredCapabilities of the injection in the synthesis
		// plugin, which declares that injection as not optional.
		return new String[] { "canonicalformderiver" };  
	}
	
	public PluginCanonicalFormDerivation() {
		super(description);
	}

	@Override
	public String getPluginName(){
		return getDescription();
	}

	@Override
	public OptionGroup getOptionGroupForArguments() {
		OptionGroup ibemOptionGroup = new OptionGroup();
		
		// OptionBuilder keeps its settings in static state, and create consumes and resets them,
		// so each description and long name must be set just before its own create call.
		OptionBuilder.withDescription(" derives canonical form spanning tree ");
		OptionBuilder.withLongOpt("mine-cfst");
		ibemOptionGroup.addOption(OptionBuilder.create("mc"));

		OptionBuilder.withDescription(" loads canonical form spanning tree from default location ");
		OptionBuilder.withLongOpt("load-cfst");
		ibemOptionGroup.addOption(OptionBuilder.create("lc"));

		ibemOptionGroup.setRequired(false);
		
		return ibemOptionGroup;
	}

	@Override
	public Class<? extends BehavioralEquivalenceModel> getTarget() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public Class<? extends BehavioralEquivalenceModel> getSource() {
		return BehavioralEquivalenceModel.class;
	}

	@Override
	public BehavioralEquivalenceModel run(BehavioralEquivalenceModel input) {
		
		// A tree that already exists is kept, so running this step twice does not derive it again.
		if(input.hasCanonicalFormShortestPathTree()){
			return input;
		}
		
		CfstDerivation cfstDerivation = new CfstDerivation();
		input = cfstDerivation.run(input);
		
		return input;
	}

	@Override
	public void configureCommandLineOptions(CommandLine cline) {
		
	}

	@Override
	public boolean enabledByCommandLineOptions(CommandLine cline) {
		if(cline.hasOption("mine-cfst") || 
				cline.hasOption("load-cfst") ||
					cline.hasOption("mc") ||
						cline.hasOption("lc")){
			return true;
		}
		
		return false;
	}

}
