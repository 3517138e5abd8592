package it.welletor.dei.spy.testing.instancePoolGenerator.slicer;

import de.pritelix.cs.st.javaslicer.slicing.SlicingCriterion;

import it.welletor.dei.spy.testing.instancePoolGenerator.instances.ComputedValue;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.ConstantValue;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Instance;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Reference;

import java.util.List;
import java.util.Set;

/**
 * A tool to remove the dead code from a program OR
 * a program to remove the dead code.
 * 
 *
 */
public interface ProgramSlicer {
   /**
   * Returns a list of slicing criterions.
   * 
   * @param instance
   *          The reference considered as starting point for the slicing
   *          operation
   * @return A list of slicing criterions to be applied to calculate the slice
   */
  List<SlicingCriterion> visit(Reference<?> instance, Object argument);

  /**
   * Returns a list of slicing criterions.
   * 
   * @param instance
   *          The reference considered as starting point for the slicing
   *          operation
   * @return A list of slicing criterions to be applied to calculate the slice
   */
  List<SlicingCriterion> visit(ComputedValue<?> instance, Object argument);

  /**
   * Returns a list of slicing criterions.
   * 
   * @param instance
   *          The reference considered as starting point for the slicing
   *          operation
   * @return A list of slicing criterions to be applied to calculate the slice
   */
  List<SlicingCriterion> visit(ConstantValue<?> instance, Object argument);
  
  /**
   * Returns the lines that must be kept to make the program executable and
   * syntactically-correct, starting from a fully-evaluated instance generated
   * using symbolic execution.
   *
   * @param instance
   *        The instance to consider as starting point
   * @return The list of lines to keep in the resulting program.
   */
  Set<Integer> getLinesToKeep(Instance<?> instance);
}
