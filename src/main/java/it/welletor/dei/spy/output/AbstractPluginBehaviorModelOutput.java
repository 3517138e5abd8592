/*
 * Base class for output plugins that render a behavior model and then store it. run checks the
 * model and creates per-artifact subdirectories under the configured output and model directories.
 * It asks the subclass for a view through buildView, has that view write the dot/SVG graph and
 * then the XHTML page, both named by getPrefix. Finally it stores the model with Java object
 * serialization. The plugin name and toString both return the description given to the
 * constructor.
 */
package it.welletor.dei.spy.output;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.Analysis;
import it.welletor.dei.spy.config.SpyGeneralConfiguration;
import it.welletor.dei.spy.model.bm.BehaviorModel;
import it.welletor.dei.spy.plugins.PluginBehaviorModelOutput;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * This class takes as input the intermediate representation behaviour model representing the 
 * observed and abstract behaviour of a software artifact and produces the code artifacts 
 * emitted by SPY.  The abstract behaviour model internal 
 * representation is stored in
 * <model directory>/<artifact name>/<artifact name>.<prefix>.bm
 * And the produced views are stored in 
 *   <output directory>/<artifact name>
 */
public abstract class AbstractPluginBehaviorModelOutput<T extends BehaviorModel<?, ?, ?> > extends Analysis<T, T> implements
                PluginBehaviorModelOutput<T>
{

        public AbstractPluginBehaviorModelOutput(String description)
        {
                super(description);
        }

        @Override
        public String getPluginName()
        {
                return getDescription();
        }

        @Override
        public String toString()
        {
                return this.getDescription();
        }

        /**
         * Used in every produced file name (the view files and the serialized model), so plugins
         * that share a prefix overwrite each other's files for the same artifact.
         */
        public abstract String getPrefix();

        public T run(T model)
        {
                if (model == null)
                        throw new SpyException("Unable to perform behavior model output", new IllegalArgumentException(
                                        "model cannot be null"));

                //---- Prepare environment
                // Create output dir if not existing
                File outputDirectory = SpyGeneralConfiguration.v().getOutputDirectory();
                // Both directories are keyed by the artifact's unique name; mkdirs also creates
                // any missing parent directories.
                File localOutputDirectory = new File(outputDirectory, model.getSoftwareArtifact().getUniqueName());
                if (!localOutputDirectory.exists())
                        localOutputDirectory.mkdirs();
                // Create model dir if not existing
                File modelDirectory = SpyGeneralConfiguration.v().getModelDirectory();
                File localModelDirectory = new File(modelDirectory, model.getSoftwareArtifact().getUniqueName());
                if (!localModelDirectory.exists())
                        localModelDirectory.mkdirs();

                //---- Build dot source of model
                BehaviorModelView<?, ?, ?>  view = buildView(model);
                // The graph has to be built before buildXHTML, because buildXHTML reads the SVG
                // file this step produces.
                view.buildAutomatonRepresentation(localOutputDirectory, this.getPrefix());
                view.buildXHTML(localOutputDirectory, this.getPrefix(), "Behavior Model");

                //---- Emit model to model dir
                FileOutputStream fos = null;
                ObjectOutputStream out = null;
                try
                {
                        File bemFile =
                                        new File(
                                                        localModelDirectory,
                                                        model.getSoftwareArtifact().getUniqueName() + "."
                                                                        + this.getPrefix() + ".bm");
                        fos = new FileOutputStream(bemFile);
                        out = new ObjectOutputStream(fos);

                        // Writes the whole object graph reachable from the model, so every object
                        // it reaches must be Serializable. Otherwise writeObject throws an
                        // IOException, which is reported as a SpyException.
                        out.writeObject(model);
                        out.close();
                }
                catch (IOException ex)
                {
                        throw new SpyException("Error emitting model", ex);
                }
                finally
                {
                        try
                        {
                                // Closing the ObjectOutputStream also closes fos, so fos is closed
                                // directly only when the ObjectOutputStream constructor failed.
                                // Errors while closing are ignored.
                                if (out != null)
                                        out.close();
                                else if (fos != null)
                                        fos.close();
                        }
                        catch (IOException ex)
                        {
                        }
                }

                // Returns the same instance it was given, without changes.
                return model;
        }

        /**
         * Subclasses build the view whose dot text, transition colors and state names run then
         * writes out.
         */
        public abstract BehaviorModelView<?, ?, ?> buildView(T model);
}
