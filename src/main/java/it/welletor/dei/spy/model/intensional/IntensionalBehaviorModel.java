package it.welletor.dei.spy.model.intensional;

import it.welletor.dei.spy.analysis.invariantdetection.ApplicationConditionInvariantDetector;
import it.welletor.dei.spy.analysis.invariantdetection.FunctionalPatternSet;
import it.welletor.dei.spy.analysis.invariantdetection.InvariantEvaluation;
import it.welletor.dei.spy.analysis.invariantdetection.TargetStateInvariantDetector;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.BehavioralEquivalenceModel;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.relations.EqualityRelation;
import it.welletor.dei.spy.model.relations.Invariant;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The intensional behavior model synthesised from a behavioral equivalence model: a set of
 * intensional rules, grouped by the member they apply. Each transition of the source model first
 * gives one rule, whose source and target are the canonical views of the transition's states in
 * the name spaces "l" and "r"; rules of a member are then merged where they share the target
 * canonical term invariant, and told apart by application conditions.
 */
public class IntensionalBehaviorModel implements Iterable<IntensionalRule>, Serializable {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog("Spy.IBem");

	private final BehavioralEquivalenceModel sourceModel;

	/** The rules of each member, in the order the source model gives its transitions. */
	private final Map<MemberAccessor, List<IntensionalRule>> memberRules = new LinkedHashMap<MemberAccessor, List<IntensionalRule>>();

	/** Members labelling the edges of the canonical form tree. */
	private final Set<MemberAccessor> canonicalMembers = new LinkedHashSet<MemberAccessor>();

	private final Set<MemberAccessor> nonCanonicalMembers = new LinkedHashSet<MemberAccessor>();

	/** The functional patterns of each member, built from its first rule; only the inference passes use them. */
	private transient Map<MemberAccessor, FunctionalPatternSet> memberPatterns = new HashMap<MemberAccessor, FunctionalPatternSet>();

	public IntensionalBehaviorModel(BehavioralEquivalenceModel sourceModel) {
		this.sourceModel = sourceModel;
		BehavioralEquivalenceModel cfst = sourceModel.getCanonicalFormShortestPathTree();
		for (BehaviorState state : cfst.getStates()) {
			for (ActualModifierApplication op : cfst.delta(state)) {
				canonicalMembers.add(op.getMember());
			}
		}
		for (BehaviorState source : sourceModel.getStates()) {
			for (ActualModifierApplication op : sourceModel.delta(source)) {
				for (BehaviorState target : sourceModel.delta(source, op)) {
					MemberAccessor member = op.getMember();
					boolean canonical = canonicalMembers.contains(member);
					// Each rule has its own variables, so merging rules later merges their observations.
					VariableDirector director = new VariableDirector();
					GeneralizedBehaviorState lhs = new GeneralizedBehaviorState(director, sourceModel.canonicalView(source), "l");
					GeneralizedBehaviorState rhs = new GeneralizedBehaviorState(director, sourceModel.canonicalView(target), "r");
					if (!memberRules.containsKey(member)) {
						memberRules.put(member, new ArrayList<IntensionalRule>());
					}
					memberRules.get(member).add(new IntensionalRule(getSoftwareAccessor(), director, this, lhs, rhs, op, canonical));
					if (!canonical) {
						nonCanonicalMembers.add(member);
					}
				}
			}
		}
	}

	/**
	 * Infers the target state invariants of every rule, then merges the rules of each member that
	 * share the invariant on the target canonical term, as the target state invariant detector
	 * finds them: a merged rule keeps the invariants its rules have in common.
	 */
	public void inferTargetStateInvariants() {
		for (List<IntensionalRule> rules : memberRules.values()) {
			FunctionalPatternSet patterns = patterns(rules);
			for (IntensionalRule rule : rules) {
				rule.inferLikelyInvariantsForTargetState(patterns);
			}
			List<IntensionalRule> merged = new ArrayList<IntensionalRule>();
			List<IntensionalRule> rest = new ArrayList<IntensionalRule>(rules);
			int size = -1;
			while (rest.size() > 0 && rest.size() != size) {
				size = rest.size();
				TargetStateInvariantDetector detector = canonicalTermDetector(rest);
				List<InvariantEvaluation> covering = detector.computeBestCoveringEvaluations();
				// Without an exact covering the evaluation holding on most rules is taken, and the
				// rest is covered again.
				if (covering.isEmpty()) {
					for (InvariantEvaluation evaluation : detector.partitionalEvaluations()) {
						if (covering.isEmpty() || evaluation.countTrueResults() > covering.get(0).countTrueResults()) {
							covering = Collections.singletonList(evaluation);
						}
					}
				}
				for (InvariantEvaluation evaluation : covering) {
					List<IntensionalRule> holding = new ArrayList<IntensionalRule>(evaluation.getHoldingRules());
					holding.retainAll(rest);
					if (holding.isEmpty()) {
						continue;
					}
					IntensionalRule rule = holding.get(0);
					for (IntensionalRule other : holding.subList(1, holding.size())) {
						rule.merge(other, rule.targetStateInvariantIntersection(other));
					}
					merged.add(rule);
					rest.removeAll(holding);
				}
			}
			merged.addAll(rest);
			log.info("(I) " + rules.get(0).getOperation().getMember() + ": " + rules.size() + " transitions, " + merged.size() + " rules");
			rules.clear();
			rules.addAll(merged);
		}
	}

	/**
	 * Evaluates on each rule every function its target canonical term equals on some rule.
	 */
	private TargetStateInvariantDetector canonicalTermDetector(List<IntensionalRule> rules) {
		Map<String, Function<AlgebraicTerm>> candidates = new LinkedHashMap<String, Function<AlgebraicTerm>>();
		Map<IntensionalRule, Set<String>> holding = new HashMap<IntensionalRule, Set<String>>();
		for (IntensionalRule rule : rules) {
			holding.put(rule, new HashSet<String>());
			for (Invariant<?> invariant : rule.getTargetStateInvariants()) {
				if (invariant.getLhs() instanceof Identity
						&& ((Identity<?>) invariant.getLhs()).getVariable() == rule.getTargetStateCanonicalTermVariable()) {
					candidates.put(invariant.getRhs().repr(), (Function<AlgebraicTerm>) invariant.getRhs());
					holding.get(rule).add(invariant.getRhs().repr());
				}
			}
		}
		TargetStateInvariantDetector detector = new TargetStateInvariantDetector(rules);
		VariableDirector director = new VariableDirector();
		for (String candidate : candidates.keySet()) {
			InvariantEvaluation evaluation = new InvariantEvaluation(rules);
			for (IntensionalRule rule : rules) {
				Variable<Boolean> result = director.constructTemporaryVariable(Boolean.class);
				result.put(holding.get(rule).contains(candidate));
				evaluation.setEvaluation(rule, result);
			}
			detector.addEvaluation(candidates.get(candidate), evaluation);
		}
		return detector;
	}

	public void canonifyTargetStateInvariants() {
		for (IntensionalRule rule : this) {
			rule.canonifyRhs();
		}
	}

	/**
	 * Tells apart the rules of each member by the boolean patterns that hold on some of them and not
	 * on the others, as the application condition detector groups them, then canonifies the source
	 * of every rule.
	 */
	public void inferLikelyApplicationConditions() {
		EqualityRelation<?> er = new EqualityRelation<Object>(new LexicalComparator<Object>());
		Identity<Boolean> trueConstant = new Identity<Boolean>(new VariableDirector().constructConstant(Boolean.class, true));
		for (List<IntensionalRule> rules : memberRules.values()) {
			if (rules.size() < 2) {
				continue;
			}
			FunctionalPatternSet patterns = patterns(rules);
			Map<IntensionalRule, Map<Variable<?>, Variable<?>>> variableMaps = new HashMap<IntensionalRule, Map<Variable<?>, Variable<?>>>();
			for (IntensionalRule rule : rules) {
				variableMaps.put(rule, rule.buildVariableMap(patterns));
			}
			ApplicationConditionInvariantDetector detector = new ApplicationConditionInvariantDetector(rules);
			for (Function<Boolean> candidate : patterns.patternsFromReturnType(Boolean.class)) {
				InvariantEvaluation evaluation = new InvariantEvaluation(rules);
				try {
					for (IntensionalRule rule : rules) {
						evaluation.setEvaluation(rule, candidate.clone(variableMaps.get(rule)).eval());
					}
				} catch (Exception e) {
					continue;
				}
				detector.addEvaluation(candidate, evaluation);
			}
			for (IntensionalRule rule : rules) {
				// Conditions are added until no other rule satisfies all of them.
				Set<IntensionalRule> alike = new HashSet<IntensionalRule>(rules);
				InvariantEvaluation best = null;
				do {
					best = null;
					for (InvariantEvaluation evaluation : detector.distinguishingEvaluations()) {
						if (Boolean.TRUE.equals(evaluation.getPartitioningValue(rule)) && alike(alike, evaluation) < alike.size()
								&& (best == null || alike(alike, evaluation) < alike(alike, best))) {
							best = evaluation;
						}
					}
					if (best != null) {
						Function<Boolean> condition = null;
						for (Function<Boolean> invariant : detector.getInvariantsForPartitionalEvaluation(best)) {
							if (condition == null || invariant.length() < condition.length()) {
								condition = invariant;
							}
						}
						rule.addApplicationCondition(new Invariant(condition.clone(variableMaps.get(rule)), er, trueConstant));
						alike.retainAll(best.getHoldingRules());
					}
				} while (best != null && alike.size() > 1);
			}
		}
		for (IntensionalRule rule : this) {
			rule.canonifyLhs();
		}
	}

	/** The number of the given rules on which the evaluation holds. */
	private static int alike(Set<IntensionalRule> rules, InvariantEvaluation evaluation) {
		Set<IntensionalRule> holding = new HashSet<IntensionalRule>(evaluation.getHoldingRules());
		holding.retainAll(rules);
		return holding.size();
	}

	/**
	 * The functional patterns of the rules of a member, generated once from its first rule over the
	 * values observed on all its rules, before any of them is merged.
	 */
	private FunctionalPatternSet patterns(List<IntensionalRule> rules) {
		MemberAccessor member = rules.get(0).getOperation().getMember();
		if (!memberPatterns.containsKey(member)) {
			VariableDirector observedValues = new VariableDirector();
			for (IntensionalRule rule : rules) {
				List<Variable<?>> variables = new ArrayList<Variable<?>>(rule.getSourceState().getVariables());
				variables.addAll(rule.getTargetStateVariables());
				variables.addAll(rule.getOperation().getArguments());
				for (Variable variable : variables) {
					Variable observed = observedValues.getFromName(variable.getName());
					(observed == null ? observedValues.construct(variable) : observed).merge(variable);
				}
			}
			IntensionalRule first = rules.get(0);
			memberPatterns.put(member, first.generateFunctionalPatterns(0, observedValues, first.buildIdentityFunctionsSpace()));
		}
		return memberPatterns.get(member);
	}

	/**
	 * The source model, and with it the artifact, is written first: members read back before their
	 * artifact cannot be hashed yet.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(sourceModel);
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.readObject();
		in.defaultReadObject();
		memberPatterns = new HashMap<MemberAccessor, FunctionalPatternSet>();
	}

	public SoftwareArtifact getSoftwareAccessor() {
		return sourceModel.getSoftwareArtifact();
	}

	public BehavioralEquivalenceModel getSourceModel() {
		return sourceModel;
	}

	public Set<MemberAccessor> getCanonicalMembers() {
		return Collections.unmodifiableSet(canonicalMembers);
	}

	public Set<MemberAccessor> getNonCanonicalMembers() {
		return Collections.unmodifiableSet(nonCanonicalMembers);
	}

	public Iterator<IntensionalRule> memberRulesIterator(MemberAccessor member) {
		List<IntensionalRule> rules = memberRules.containsKey(member) ? memberRules.get(member) : new ArrayList<IntensionalRule>();
		return Collections.unmodifiableList(rules).iterator();
	}

	public Iterator<IntensionalRule> iterator() {
		List<IntensionalRule> rules = new ArrayList<IntensionalRule>();
		for (List<IntensionalRule> member : memberRules.values()) {
			rules.addAll(member);
		}
		return rules.iterator();
	}
}
