/*
 * Turns the parsed command line into a Process by chaining the activity plugins the options
 * enable, starting from CommandLine, with each plugin's source type equal to the previous plugin's
 * target. After each plugin it appends the output plugin registered for that target type, if any,
 * and it closes the chain with a DummyFinalizer so the process yields an Integer. Enabled plugins
 * left unchained cause an IllegalArgumentException. The workflow field is shared with the
 * deprecated step helpers, which append to the process the latest run built.
 */
package it.welletor.dei.spy;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.analysis.bm.CfstDerivation;
import it.welletor.dei.spy.analysis.intensional.AIntensionalBehaviorModelDerivation;
import it.welletor.dei.spy.analysis.intensional.AIntensionalBehaviorModelLoad;
import it.welletor.dei.spy.analysis.intensional.AIntensionalBehaviorModelOutput;
import it.welletor.dei.spy.analysis.test.AOracleTestOutput;
import it.welletor.dei.spy.analysis.test.AOracleTester;
import it.welletor.dei.spy.analysis.test.AOracleTesterProducer;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.plugins.ISpyActivityPlugin;
import it.welletor.dei.spy.plugins.PluginBehaviorModelOutput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.options.getplugin.PluginSelector;
import net.xeoh.plugins.base.util.PluginManagerUtil;

import org.apache.commons.cli.CommandLine;

public class SpyWorkflowBuilder
	extends
	Analysis<CommandLine, it.welletor.dei.spy.analysis.Process<Object, Integer>> {

    /**
     * Null until run is called and replaced by each call, so the helpers below need run first.
     */
    private it.welletor.dei.spy.analysis.Process<Object, Integer> workflow = null;

    private final PluginManager pm;

    public SpyWorkflowBuilder(PluginManager pm) {
	super("Spy Workflow Builder");
	this.pm = pm;
    }

    @Override
    public Class<? extends CommandLine> getSource() {
	return CommandLine.class;
    }

    @Override
    public Class<? extends it.welletor.dei.spy.analysis.Process<Object, Integer>> getTarget() {
	// Class literals carry no type arguments, hence the raw cast.
	return (Class) it.welletor.dei.spy.analysis.Process.class;
    }

    @Override
    public it.welletor.dei.spy.analysis.Process<Object, Integer> run(
	    final CommandLine input) {

	workflow = new it.welletor.dei.spy.analysis.Process<Object, Integer>();

	PluginManagerUtil pmUtil = new PluginManagerUtil(pm);
	PluginSelector<ISpyActivityPlugin> enabledPluginSelector = new PluginSelector<ISpyActivityPlugin>() {
	    @Override
	    public boolean selectPlugin(ISpyActivityPlugin plugin) {
		// Each plugin decides from the parsed options whether it is enabled; input must be final
		// for this inner class to capture it.
		return plugin.enabledByCommandLineOptions(input);
	    }
	};

	// Find the output plugins available.
	Collection<PluginBehaviorModelOutput> outputPlugins = pmUtil
		.getPlugins(PluginBehaviorModelOutput.class);
	Map<Class<?>, PluginBehaviorModelOutput> outputPluginMap = new HashMap<Class<?>, PluginBehaviorModelOutput>();

	log.info("(I) Output plugins found:");
	for (PluginBehaviorModelOutput<?> outputPlugin : outputPlugins) {

	    log.info("(I) Output plugin for "
		    + outputPlugin.getBehaviorModelClass() + " is "
		    + outputPlugin);
	    // Keyed by model class, so a later output plugin for the same class replaces the earlier
	    // one.
	    outputPluginMap.put(outputPlugin.getBehaviorModelClass(),
		    outputPlugin);
	}
	log.info("--");

	// The chain starts at CommandLine because SpyMainAnalysis runs the process with the parsed
	// command line.
	Class<?> currentClass = CommandLine.class;

	// Chain the enabled plugins, matching each plugin's source to the previous target.
	List<ISpyActivityPlugin> enabledPlugins = new ArrayList<ISpyActivityPlugin>(
		pmUtil.getPlugins(ISpyActivityPlugin.class, enabledPluginSelector));
	// Example: with A taking CommandLine to X, B taking X to Y and C taking Z, the passes chain A
	// then B, find nothing taking Y, and throw for C.
	log.info("(I) Enabled plugins from command line:");
	// Each pass appends the first remaining plugin whose source equals the current type and
	// removes it from the list, so every enabled plugin is chained at most once.
	while (enabledPlugins.size() > 0) {

	    boolean found = false;
	    for (ISpyActivityPlugin<?, ?> plugin : enabledPlugins) {

		if (currentClass.equals(plugin.getSource())) {

		    log.info("(I) " + plugin.getPluginName());
		    plugin.configureCommandLineOptions(input);
		    workflow.appendAnalysis((Analysis) plugin);
		    // Removing during the for-each is fine only because the loop breaks right after;
		    // continuing would throw ConcurrentModificationException.
		    enabledPlugins.remove(plugin);
		    // Matching uses equals, so a plugin whose source is a supertype of this target is not
		    // chained.
		    currentClass = plugin.getTarget();

		    PluginBehaviorModelOutput<?> outputPlugin = outputPluginMap
			    .get(currentClass);

		    if (outputPlugin != null) {
			log.info("(I) Appending Output plugin: "
				+ outputPlugin.getPluginName());
			// The output plugin sits directly after its producer, so it receives that model.
			workflow.appendAnalysis((Analysis) outputPlugin);
		    }

		    found = true;
		}
		if (found)
		    break;
	    }
	    // Stops when no plugin accepts the current type.
	    if (!found)
		break;
	}
	// An enabled plugin that cannot be linked lacks its input on the command line.
	if (!enabledPlugins.isEmpty())
	    throw new IllegalArgumentException("(E) Nothing to run "
		    + enabledPlugins.get(0).getPluginName() + " on");
	log.info("--");

	// Its Object source accepts whatever the last plugin produced.
	workflow.appendAnalysis(new DummyFinalizer());

	return workflow;

    }

    @Deprecated
    private void cfstStep(CommandLine cline) {
	CfstDerivation cfstDerivation = new CfstDerivation();
	workflow.appendAnalysis(cfstDerivation);
    }

    @Deprecated
    private void ibemStep(CommandLine cline) {
	// If both mi and li are present only the mi branch runs, and it appends the canonical-form
	// step ahead of the derivation and its output.
	if (cline.hasOption("mi")) {
	    cfstStep(cline);

	    AIntensionalBehaviorModelDerivation ibemDerivation = new AIntensionalBehaviorModelDerivation();
	    workflow.appendAnalysis(ibemDerivation);

	    AIntensionalBehaviorModelOutput output = new AIntensionalBehaviorModelOutput();
	    workflow.appendAnalysis(output);
	} else if (cline.hasOption("li")) {
	    AIntensionalBehaviorModelLoad input = new AIntensionalBehaviorModelLoad(
		    SpyGeneralConfiguration.v().getModelDirectory());
	    workflow.appendAnalysis(input);
	}
    }

    @Deprecated
    private void testStep(CommandLine cline) {
	// Oracle testing
	if (cline.hasOption("ti")) {
	    AOracleTesterProducer testerProducerActivity = new AOracleTesterProducer();
	    workflow.appendAnalysis(testerProducerActivity);

	    // The iteration count goes through Integer.decode, so "0x10" means 16.
	    AOracleTester testingActivity = new AOracleTester(Integer
		    .decode(cline.getOptionValue("ti")), 0.05);
	    workflow.appendAnalysis(testingActivity);

	    AOracleTestOutput outputTestActivity = new AOracleTestOutput();
	    workflow.appendAnalysis(outputTestActivity);
	}
    }
}
