/*
 * Base for pipeline steps that map a Source to a Target, each with a description and reporting its
 * source and target classes. compose chains two steps into an anonymous step whose run passes the
 * first step's output straight into the second.
 */
package it.welletor.dei.spy.analysis;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An analysis is a computation from a given input to an output
 * 
 */
public abstract class Analysis<Source, Target> {

  /**
   * The logger used to write debugging informations.
   */
  protected static Log log = LogFactory.getLog("Spy.Main");
	
  private String description = null;

  public Analysis(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public abstract Class<? extends Target> getTarget();

  public abstract Class<? extends Source> getSource();

  public abstract Target run(Source input);

  /**
   * The result takes its source class from this step and its target class from secondStep. For
   * example, composing A→B with B→C gives an A→C step described as "Composition of X and Y".
   */
  public <NewTarget> Analysis<Source, NewTarget> compose(final Analysis<Target, NewTarget> secondStep) {
    final Analysis<Source, Target> firstStep = this;
    return new Analysis<Source, NewTarget>("Composition of " + description + " and " + secondStep.getDescription()) {
      public Class<? extends Source> getSource() {
        return firstStep.getSource();
      }
      public Class<? extends NewTarget> getTarget() {
        return secondStep.getTarget();
      }
      public NewTarget run(Source input) {
        Target target = firstStep.run(input);
        NewTarget result = secondStep.run(target);
        return result;
      }
    };

  }

}
