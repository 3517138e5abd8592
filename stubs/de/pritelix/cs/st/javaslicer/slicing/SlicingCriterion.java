// Stand-in, written for this project, for the JavaSlicer interface of the same name: where a
// slice starts. The stand-in Slicer knows one kind, StaticSlicingCriterion.
package de.pritelix.cs.st.javaslicer.slicing;

public interface SlicingCriterion {
}
