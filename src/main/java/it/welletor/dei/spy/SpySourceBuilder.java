package it.welletor.dei.spy;

import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.config.ConfigurationException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.java.JavaClassArtifact;

import java.util.List;

import org.apache.commons.cli.CommandLine;

/**
 * First analysis of the workflow. It turns the single positional argument, a class name, into a
 * software artifact.
 */
public class SpySourceBuilder extends Analysis<CommandLine, Object> {

    public SpySourceBuilder() {
	super("Spy Starter Analysis, retrieving Software Accessor");
    }

    @Override
    public Class<? extends CommandLine> getSource() {
	return CommandLine.class;
    }

    @Override
    public Class<? extends Object> getTarget() {
	return Object.class;
    }

    @Override
    public Object run(CommandLine cline) {

	List<String> remainingArgs = cline.getArgList();

	// Zero positional arguments and more than one both throw here, and SpyMainAnalysis reports it
	// as an argument error.
	if (remainingArgs.size() != 1)
	    throw new IllegalArgumentException("No argument specified");

	try {
	    // Retrieve the software accessor.
	    return deriveSoftwareAccessor(cline, remainingArgs.get(0));
	} catch (ClassNotFoundException e) {
	    throw new SpyException("Error retrieving Software Accessor", e);
	} catch (ConfigurationException e) {
	    throw new SpyException("Error retrieving Software Accessor", e);
	}

    }

    /**
     * This method derives the software accessor given the software accessor name.
     * 
     * @param cline
     *            The arguments from command line.
     * @param className
     *            The name of the software accessor.
     * @return The instance of the software artifact accessed using a software accessor.
     * @throws ClassNotFoundException
     * @throws ConfigurationException
     */
    private SoftwareArtifact deriveSoftwareAccessor(CommandLine cline,
	    String className) throws ClassNotFoundException,
	    ConfigurationException {

	// The class name must be fully qualified and loadable from the current classpath.
	Class<?> clazz = Class.forName(className);
	return JavaClassArtifact.getArtifact(clazz);
    }
}
