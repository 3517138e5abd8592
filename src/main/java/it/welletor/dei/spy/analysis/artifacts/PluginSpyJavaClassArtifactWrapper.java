/*
 * Pipeline step and plugin that turns a parsed command line into a Java class artifact. It defines
 * the -j/--java and -w/--wrapper NAME options, and reports itself enabled when -j/--java or any
 * positional argument is present. When run, it loads the class named by the single positional
 * argument, optionally paired with a wrapper class named by -w.
 */
package it.welletor.dei.spy.analysis.artifacts;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.config.ConfigurationException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.java.JavaClassArtifact;
import it.welletor.dei.spy.plugins.ISpyActivityPlugin;

import java.util.List;

import net.xeoh.plugins.base.annotations.PluginImplementation;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;

@PluginImplementation
public class PluginSpyJavaClassArtifactWrapper extends Analysis<CommandLine, SoftwareArtifact> implements
  ISpyActivityPlugin<CommandLine, SoftwareArtifact> {

  private static final String description = "Java Class Software Artifact Wrapper plugin";
  private CommandLine cline;

  public PluginSpyJavaClassArtifactWrapper() {
    super(description);
  }

  @Override
  public String getPluginName() {
    return getDescription();
  }

  /**
   * OptionBuilder keeps static state, so each run of with… calls applies to the next create call
   * only. -j takes no value and -w takes one. The OptionGroup lets commons-cli accept only one of
   * the two on a command line.
   */
  @Override
  public OptionGroup getOptionGroupForArguments() {
    OptionGroup sourceGroup = new OptionGroup();
    OptionBuilder.withDescription(" mines models from a java class (DEFAULT)");
    OptionBuilder.withLongOpt("java");
    sourceGroup.addOption(OptionBuilder.create("j"));
    OptionBuilder.withDescription(" mines models from a java class with class NAME as Wrapper ");
    OptionBuilder.withLongOpt("wrapper");
    OptionBuilder.withArgName("NAME");
    OptionBuilder.hasArg();
    sourceGroup.addOption(OptionBuilder.create("w"));

    return sourceGroup;
  }

  @Override
  public Class<? extends SoftwareArtifact> getTarget() {
    return SoftwareArtifact.class;
  }

  @Override
  public Class<? extends CommandLine> getSource() {
    return CommandLine.class;
  }

  @Override
  public SoftwareArtifact run(CommandLine cline) {
    List<String> remainingArgs = cline.getArgList();
    // Exactly one positional argument is required; zero or two arguments both raise this exception
    // with the same message.
    if (remainingArgs.size() != 1) {
      throw new IllegalArgumentException("No argument specified");
    }
    // Both checked failures from class loading and artifact configuration are rethrown as the
    // unchecked SpyException.
    try {
      return buildJavaClassArtifact(cline, remainingArgs.get(0));
    } catch (ClassNotFoundException e) {
      throw new SpyException("Error retrieving Software Accessor", e);
    } catch (ConfigurationException e) {
      throw new SpyException("Error retrieving Software Accessor", e);
    }
  }

  @Override
  public void configureCommandLineOptions(CommandLine cline) {
    this.cline = cline;
  }

  @Override
  public boolean enabledByCommandLineOptions(CommandLine cline) {
    // A bare class name alone, such as "prog com.x.Foo", is enough to enable the plugin, even
    // without -j.
    if (cline.hasOption("java") || cline.hasOption("j") || cline.getArgList().size() > 0) {
      return true;
    }
    return false;
  }

  private SoftwareArtifact buildJavaClassArtifact(CommandLine cline, String className) throws ClassNotFoundException,
    ConfigurationException {
    Class<?> wrapperClass = null;
    // The wrapper class is loaded before the target class, so a bad -w name fails first with
    // ClassNotFoundException.
    if (cline.hasOption("w")) {
      String wrapperClassName = cline.getOptionValue("w");
      log.info("(I) Using class " + wrapperClassName + " as wrapper");
      wrapperClass = Class.forName(wrapperClassName);
    }
    Class<?> clazz = Class.forName(className);
    if (wrapperClass == null) {
      return JavaClassArtifact.getArtifact(clazz);
    } else {
      return JavaClassArtifact.getArtifact(clazz, wrapperClass);
    }
  }

}
