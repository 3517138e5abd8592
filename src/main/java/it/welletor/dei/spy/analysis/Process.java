package it.welletor.dei.spy.analysis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A linear chain of analyses run in insertion order, each taking the previous step's output.
 */
public final class Process<Source, Target> {

  /**
   * The logger used to write debugging informations.
   */
  private static Log log = LogFactory.getLog("Spy.Main");

  private Deque<Analysis<?, ?>> steps = null;

  public Process() {
    steps = new ArrayDeque<Analysis<?, ?>>();
  }

  public Process(Analysis<Source, ?> base) {
    this();
    steps.add(base);
  }

  public void appendAnalysis(Analysis<?, ?> step) {
    // Checks only with assertions on: the first step takes anything, and each later step must
    // accept the previous target (its source may be a supertype of it).
    assert steps.isEmpty() || step.getSource().isAssignableFrom(steps.peekLast().getTarget());
    steps.add(step);
  }

  public Target run(Source sourceObject) {
    log.info("(I) Running Workflow");
    int i = 1, size = steps.size();
    Object current = sourceObject;
    // The raw types give up compile-time checks; a mismatch between steps shows up as a
    // ClassCastException inside a step.
    for (Analysis step : steps) {
      log.info("(I) Step " + i + " (of " + size + "): " + step.getDescription());
      current = step.run(current);
      log.info("(I) Step " + i + " (of " + size + ") finished");
      i++;
    }
    // With no steps the source object itself is returned, cast to Target unchecked.
    return (Target) current;
  }

}
