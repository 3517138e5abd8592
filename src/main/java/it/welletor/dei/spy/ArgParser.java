/*
 * Builds a commons-cli option set once, from a help flag, one option group from each activity
 * plugin the plugin manager finds, and a java or jforge source choice; parse applies that set to
 * raw arguments with a POSIX parser, and printHelp shows it as usage for spy.
 */
package it.welletor.dei.spy;

import it.welletor.dei.spy.plugins.ISpyActivityPlugin;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.util.PluginManagerUtil;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

public class ArgParser {

    private final Options options;
    private HelpFormatter formatter = null;

    /**
     * The constructor method sets the options for the argument parser
     */
    public ArgParser(PluginManager pm) {
	this.options = new Options();

	options.addOption("h", "help", false,
		" display usage and exits");

	PluginManagerUtil pmUtil = new PluginManagerUtil(pm);
	for (ISpyActivityPlugin<?, ?> optionGroup : pmUtil
		.getPlugins(ISpyActivityPlugin.class)) {
	    options.addOptionGroup(optionGroup.getOptionGroupForArguments());
	}

	OptionGroup sourceGroup = new OptionGroup();
	OptionBuilder.withDescription(" mines models from a java class (DEFAULT)");
	OptionBuilder.withLongOpt("java");
	// OptionBuilder keeps the description and long name in static state until create consumes
	// them, so each with-call must stay just before its create.
	sourceGroup.addOption(OptionBuilder.create("j"));
	OptionBuilder.withDescription(" mine models from a JForge contract ");
	OptionBuilder.withLongOpt("jforge");
	sourceGroup.addOption(OptionBuilder.create("jf"));
	// Options in one group exclude each other, so giving both -j and -jf makes parse throw a
	// ParseException.
	options.addOptionGroup(sourceGroup);

	formatter = new HelpFormatter();
    }

    /**
     * Parses the String[] args and returns a CommandLine object
     *
     * @param args String[] args from the Main class
     * @return the CommandLine object from commons cli
     */
    public CommandLine parse(String[] args) throws ParseException {
	CommandLineParser parser = new PosixParser();
	CommandLine line = parser.parse(options, args);
	return line;
    }

    public void printHelp() {
	formatter.printHelp("spy", options);
    }
}
