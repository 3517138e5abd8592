package it.welletor.dei.spy.plugins;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionGroup;

/**
 * A step of the workflow from S to T, enabled and configured by its own command line options.
 */
public interface ISpyActivityPlugin<S, T> extends ISpyPlugin {

	OptionGroup getOptionGroupForArguments();

	boolean enabledByCommandLineOptions(CommandLine cline);

	void configureCommandLineOptions(CommandLine cline);

	Class<? extends S> getSource();

	Class<? extends T> getTarget();

	T run(S input);
}
