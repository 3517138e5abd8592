package it.welletor.dei.spy.testing.instancePoolGenerator.slicer;

import de.pritelix.cs.st.javaslicer.common.classRepresentation.Instruction;
import de.pritelix.cs.st.javaslicer.slicing.SliceInstructionsCollector;
import de.pritelix.cs.st.javaslicer.slicing.Slicer;
import de.pritelix.cs.st.javaslicer.slicing.SlicingCriterion;
import de.pritelix.cs.st.javaslicer.slicing.StaticSlicingCriterion;
import de.pritelix.cs.st.javaslicer.traceResult.ThreadId;
import de.pritelix.cs.st.javaslicer.traceResult.TraceResult;

import it.welletor.dei.spy.testing.instancePoolGenerator.instances.ComputedValue;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.ConstantValue;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Instance;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.InstanceVisitor;
import it.welletor.dei.spy.testing.instancePoolGenerator.instances.Reference;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A wrapper for the JavaSlicer tool to make it understandable by this project.
 *
 */
public class JavaSlicerWrapper implements InstanceVisitor<List<SlicingCriterion>, Object>, ProgramSlicer {
  
  /**
   * The name of the test suite.
   */
  private String testSuiteName;
  
  /**
   * The execution trace obtained transforming the binary log file.
   */
  private TraceResult trace;
  
  /**
   * Creation.
   * 
   * @param testSuiteName
   *          The fully qualified name of the class of the test suite
   * @param trace
   *          The TraceResult read by the JavaSlicer APIs starting from the
   *          binary log file
   */
  public JavaSlicerWrapper(String testSuiteName, TraceResult trace) {
    this.testSuiteName = testSuiteName;
    this.trace = trace;
  }
  
  /**
   * Builds the criterion expression for a slicer criterion corresponding to the parameter instance.
   * 
   * @param instance
   *          Instance referenced in the criterion
   * @return
   *         The expression for the criterion
   */
  private String buildCriterionString(Reference<?> instance) {
    // The criterion has the form scope:line:{identifier} for a local reference, e.g.
    // "Foo.test:42:{x}", and scope:line:* for a field reference.
    String criterion = instance.getScopeOfUsage() + ":" + instance.getLineOfUsage();
    if(!instance.isFieldReference()) {
      criterion += ":{" + instance.getIdentifier() + "}";
    } else {
      criterion += ":*";
    }
    return criterion;
  }

  /**
   * Returns the main thread among the different threads of execution.
   */
  private ThreadId getMainThreadId() {
    ThreadId threadId = null;
    // When several threads are named "main", the one with the lowest Java thread id wins, so the
    // choice is repeatable.
    for (ThreadId t : this.trace.getThreads())
      if ("main".equals(t.getThreadName())
          && (threadId == null || t.getJavaThreadId() < threadId.getJavaThreadId()))
        threadId = t;
    
    // This is null when no thread in the trace is named "main".
    return threadId;
  }
  
  @Override
  public List<SlicingCriterion> visit(Reference<?> instance, Object argument) {
    List<SlicingCriterion> criterions = new ArrayList<SlicingCriterion>();
    // The criterion is parsed against the classes read from the trace, so the scope must name a
    // class that appears in that trace.
    StaticSlicingCriterion criterion = StaticSlicingCriterion.parse(buildCriterionString(instance), this.trace.getReadClasses());
    criterions.add(criterion);
    return criterions;
  }

  @Override
  public List<SlicingCriterion> visit(ComputedValue<?> instance, Object argument) {
    List<SlicingCriterion> criterions = new ArrayList<SlicingCriterion>();
    // Each referenced instance is visited recursively and its criteria are merged, so nested
    // computed values reduce to the references they are built from.
    for(Instance<?> referencedInstance : instance.getReferencedInstances()) {
      criterions.addAll(referencedInstance.accept(this, null));
    }
    return criterions;
  }

  @Override
  public List<SlicingCriterion> visit(ConstantValue<?> instance, Object argument) {
    // A constant depends on no executed code, so it yields no criterion and slicing is skipped for
    // it.
    return new ArrayList<SlicingCriterion>();
  } 
  
  /**
   *{@inheritDoc}
   */
  @Override
  public Set<Integer> getLinesToKeep(Instance<?> instance) {
    // A TreeSet keeps the line numbers sorted ascending and removes duplicates when several
    // instructions share a line.
    Set<Integer> linesToKeep = new TreeSet<Integer>();
    List<SlicingCriterion> criterions = instance.accept(this, null);
    
    // With no criteria the slicer never runs and an empty set is returned.
    if(!criterions.isEmpty()) {
      Slicer slicer = new Slicer(this.trace);
      SliceInstructionsCollector collector = new SliceInstructionsCollector();
      slicer.addSliceVisitor(collector);
      try {
        // Only the main thread is sliced; instructions run on other threads never reach the slice.
        slicer.process(getMainThreadId(), criterions, false);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      
      Set<Instruction> slice = collector.getDynamicSlice();
      
      for(Instruction i : slice) {
        // Only instructions whose class name equals the test suite name are kept, so lines in
        // library or production code are dropped.
        if(i.getMethod().getReadClass().getName().equals(testSuiteName))
          linesToKeep.add(i.getLineNumber());
      }
      
      return linesToKeep;
    } else {
      return linesToKeep;
    }
  }
  
}
