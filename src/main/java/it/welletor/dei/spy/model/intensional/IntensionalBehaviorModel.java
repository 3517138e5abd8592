package it.welletor.dei.spy.model.intensional;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The intensional behavior model synthesised from a behavioral equivalence model: a set of
 * intensional rules. (Skeleton: the synthesis is written by the issue on the intensional model.)
 */
public class IntensionalBehaviorModel implements Iterable<IntensionalRule>, Serializable {

	private static final long serialVersionUID = 1L;

	private final BehavioralEquivalenceModel sourceModel;

	private final List<IntensionalRule> rules = new ArrayList<IntensionalRule>();

	public IntensionalBehaviorModel(BehavioralEquivalenceModel sourceModel) {
		this.sourceModel = sourceModel;
	}

	public void inferTargetStateInvariants() {
	}

	public void canonifyTargetStateInvariants() {
	}

	public void inferLikelyApplicationConditions() {
	}

	public SoftwareArtifact getSoftwareAccessor() {
		return sourceModel.getSoftwareArtifact();
	}

	public BehavioralEquivalenceModel getSourceModel() {
		return sourceModel;
	}

	public Set<MemberAccessor> getCanonicalMembers() {
		return new HashSet<MemberAccessor>();
	}

	public Set<MemberAccessor> getNonCanonicalMembers() {
		return new HashSet<MemberAccessor>();
	}

	public Iterator<IntensionalRule> memberRulesIterator(MemberAccessor member) {
		return rules.iterator();
	}

	public Iterator<IntensionalRule> iterator() {
		return rules.iterator();
	}
}
