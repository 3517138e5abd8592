package it.welletor.dei.spy;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.output.SpyOutput;
import it.welletor.dei.spy.plugins.ISpyPlugin;

import java.io.File;

import net.xeoh.plugins.base.PluginManager;
import net.xeoh.plugins.base.impl.PluginManagerFactory;
import net.xeoh.plugins.base.util.PluginManagerUtil;
import net.xeoh.plugins.base.util.uri.ClassURI;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.ParseException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * Top-level analysis: it parses arguments, builds the plugin workflow and runs it on the parsed
 * command line.
 */
public class SpyMainAnalysis extends Analysis<String[], Integer> {

    private final PluginManager pm;
    private final ArgParser argumentParser;

    private static Log log = LogFactory.getLog("Spy.Main");

    private File outputDirectory = null;

    private File modelDirectory = null;

    public SpyMainAnalysis() {
	super("Spy Main");

	// Plugins are found on the classpath before ArgParser is built, because ArgParser collects
	// their option groups.
	pm = PluginManagerFactory.createPluginManager();
	pm.addPluginsFrom(ClassURI.CLASSPATH);
	argumentParser = new ArgParser(pm);
    }

    @Override
    public Class<? extends String[]> getSource() {
	return String[].class;
    }

    @Override
    public Class<? extends Integer> getTarget() {
	return Integer.class;
    }

    @Override
    public Integer run(String[] args) {

	// Logging is set up first so that the welcome and plugin messages use the log4j configuration.
	try {

	    this.initLogger();

	    this.welcome();

	    // Check arguments
	    CommandLine cline = this.checkArgs(args);
	    if (cline.hasOption("h")) {
		argumentParser.printHelp();
		return 0;
	    }

	    // Greet
	    this.greet(cline);

	    // Init the output.
	    this.initOutput();

	    SpyWorkflowBuilder workflowBuilder = new SpyWorkflowBuilder(pm);
	    it.welletor.dei.spy.analysis.Process<Object, Integer> process = workflowBuilder
		    .run(cline);

	    // The workflow's Integer result is returned directly as the exit code.
	    return process.run(cline);

	} catch (ParseException pe) {
	    perror(SpyBasicErrors.ARGSERROR, pe);
	} catch (IllegalArgumentException iae) {
	    perror(SpyBasicErrors.ARGSERROR, iae);
	} catch (Exception e) {
	    perror(SpyBasicErrors.FATAL, e);
	}
	// Reached only after an error was reported.
	return 1;
    }

    private void initLogger() {
	// The path is relative, so the file is looked up in the working directory.
	PropertyConfigurator.configure("log4j.properties");
    }

    /**
     * This method prints a welcome message.
     */
    protected void welcome() {

	log.info("Welcome to Spy ~- SPecification recoverY -~");
	log.info("Version 2.0 alpha");
	log.info("--");
    }

    /**
     * This method parses the arguments.
     * 
     * @param args
     *            The argument list sent from the commandline.
     * @return The {@link CommandLine} that allows to retrieve the options.
     * @throws ParseException
     *             If the parsing is not successful.
     */
    public CommandLine checkArgs(String[] args) throws ParseException {
	// First, arguments are evaluated.
	return argumentParser.parse(args);
    }

    /**
     * This method prints an error message to standard error.
     * 
     * @param error
     *            The kind of error.
     * @param e
     *            The exception
     */
    protected void perror(SpyBasicErrors error, Exception e) {

	// A null exception prints only the header line.
	switch (error) {
	case ARGSERROR:
	    System.err.println("(E) Error in arguments: ");
	    if (e != null)
		e.printStackTrace(System.err);
	    argumentParser.printHelp();

	    break;
	case FATAL:
	    System.err.println("(E) Fatal Error: ");
	    if (e != null) {
		System.err.println(e.getLocalizedMessage());
		e.printStackTrace(System.err);
	    }
	    break;
	default:
	    break;
	}
    }

    /**
     * This method prints the plugins loaded.
     * 
     * @param cline
     *            The parsed command line (currently unused).
     */
    private void greet(CommandLine cline) {
	log.info("(I) Spy Plugins in Classpath:");
	PluginManagerUtil pmUtil = new PluginManagerUtil(pm);
	for (ISpyPlugin plugin : pmUtil.getPlugins(ISpyPlugin.class)) {
	    log.info("(I) " + plugin.getPluginName());
	}
	log.info("--");
    }

    /**
     * This method initializes the output system and its default values.
     */
    protected void initOutput() {

	// Set after the logger is already configured by initLogger.
	System.getProperties().setProperty("log4j.configuration",
		"log4j.properties");

	SpyOutput.v().setCommonDocumentAttribute("SPY", "1. BEM",
		"./bem.xhtml");
	SpyOutput.v().setCommonDocumentAttribute("SPY", "2. Canonical Form SPT",
		"./cfspt.xhtml");
	SpyOutput.v().setCommonDocumentAttribute("Tests", "1. Generated BEM",
		"./genbem.xhtml");
    }

    private void initOutputDirectories(String name) {
	// Both directories are relative to the working directory. mkdirs failures are not checked.
	outputDirectory = new File(new File("../output/site/specs"), name);
	if (!outputDirectory.exists()) {
	    outputDirectory.mkdirs();
	}
	modelDirectory = new File(new File("../output/models/"), name);
	if (!modelDirectory.exists()) {
	    modelDirectory.mkdirs();
	}
    }
}
