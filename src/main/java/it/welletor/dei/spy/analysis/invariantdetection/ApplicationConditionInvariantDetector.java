/*
 * Collects evaluations of candidate boolean invariants over a fixed set of rules and groups
 * together the invariants that produce equal evaluations. Callers feed invariant and evaluation
 * pairs through addEvaluation. Each distinct InvariantEvaluation gets one list of invariants, and
 * that list is also filed as partitional or anomalous-partitional when the evaluation makes some
 * rules TRUE and others FALSE. Queries return these groups, and searchForAnomalyResolvers pairs an
 * anomalous evaluation with the non-anomalous ones that resolve it.
 */
package it.welletor.dei.spy.analysis.invariantdetection;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.IntensionalRule;
import it.welletor.dei.spy.util.ReverseIntegerComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ApplicationConditionInvariantDetector {

	
	
	private static Log log = LogFactory.getLog("Spy.InvariantDetection.ComplexEvaluationResultManager");
	
	/**
	 * Copy of the rules given at construction; it is only exposed read-only through getRules.
	 */
	private Collection<IntensionalRule> rules = null;
	
	/** 
	 * It associates to each IBEM evaluation the invariants that hold on it
	 */
	private Map<InvariantEvaluation, List<Function<Boolean>>> evaluations = null;
	
	
	/**
	 * It associates to each IBEM evaluation is partitional the invariants that hold on that evaluation
	 * 
	 */ 
	private Map<InvariantEvaluation, List<Function<Boolean>>> partitionalEvaluations = null;
	
	/**
	 * It associates to each partitional IBEM evaluation with anomalies the invariants that hold on that evaluation
	 * 
	 */
	private Map<InvariantEvaluation, List<Function<Boolean>>> anomalousPartitionalEvaluations = null;
	
	/**
	 * Groups every added evaluation by how many rules it reduces to TRUE, with keys ordered by
	 * ReverseIntegerComparator.
	 */
	private SortedMap<Integer, Set<InvariantEvaluation>> holdingInScopeToEvaluations = null;
	
	
	public ApplicationConditionInvariantDetector(Collection<IntensionalRule> rules) {
		this.rules = new ArrayList<IntensionalRule>(rules);
		evaluations = new HashMap<InvariantEvaluation, List<Function<Boolean>>>();
		
		partitionalEvaluations = new HashMap<InvariantEvaluation, List<Function<Boolean>>>();
		anomalousPartitionalEvaluations  = new HashMap<InvariantEvaluation, List<Function<Boolean>>>(); 
		
		holdingInScopeToEvaluations = new TreeMap<Integer, Set<InvariantEvaluation>>(ReverseIntegerComparator.v());
	}
	
	
	
	
	/**
	 * An evaluation seen for the first time gets a fresh list, and that same list object is also
	 * put into the partitional or anomalous map, so invariants added later for an equal evaluation
	 * show up in every map. The classification is made only once, so the evaluation must be fully
	 * set before it is added; its hash comes from its printed content.
	 */
	public void addEvaluation(Function<Boolean> invariant, InvariantEvaluation evResult) {
		
		
		
		List<Function<Boolean>> invariantsForHolding = evaluations.get(evResult);
		if (invariantsForHolding == null) {
			invariantsForHolding = new ArrayList<Function<Boolean>>();
			evaluations.put(evResult, invariantsForHolding);
			 
			if (evResult.isDistinguishing()) {
				
				if (evResult.isAnomalyPresent())
					anomalousPartitionalEvaluations.put(evResult, invariantsForHolding);
				else
					partitionalEvaluations.put(evResult, invariantsForHolding);
			}
		}
		
		invariantsForHolding.add(invariant);
		
		
		// Example: an evaluation TRUE on two rules and FALSE on one is filed under key 2; adding
		// it again only re-adds to a set, so duplicates are ignored.
		int holdingInScope = evResult.countTrueResults();
		Set<InvariantEvaluation> holdingInScopeEvaluation = holdingInScopeToEvaluations.get(holdingInScope);
		if (holdingInScopeEvaluation == null) {
			holdingInScopeEvaluation = new HashSet<InvariantEvaluation>();
			holdingInScopeToEvaluations.put(holdingInScope, holdingInScopeEvaluation);
		}
		
		holdingInScopeEvaluation.add(evResult);
	}
	
	
	/**
	 * @return the set of IBEM evaluations whose associated invariants are partitional
	 *  (first set)
	 */
	public Set<InvariantEvaluation> distinguishingEvaluations() {
		// Returns the map's live key view, so it reflects evaluations added afterwards.
		return partitionalEvaluations.keySet();
	}
	
	
	/**
	 * @return the set of IBMs partitioning results that are not valid because they are
	 *  eventually associated to some anomaly
	 */
	public Set<InvariantEvaluation> anomalousPartitionalEvaluations() {
		return anomalousPartitionalEvaluations.keySet();
	}
	
	


	public List<Function<Boolean>> getInvariantsForPartitionalEvaluation(InvariantEvaluation evaluationResult) {
		
		assert(partitionalEvaluations.containsKey(evaluationResult));
		// Returns a copy, so callers can change it without touching the stored group.
		return new ArrayList<Function<Boolean>>(partitionalEvaluations.get(evaluationResult));
	}
	
	public List<Function<Boolean>> getAnomalousInvariantsForPartitionalEvaluation(InvariantEvaluation evaluationResult) {
		assert(anomalousPartitionalEvaluations.containsKey(evaluationResult));
		return new ArrayList<Function<Boolean>>(anomalousPartitionalEvaluations.get(evaluationResult));
	}
	
	
	/**
	 * Only non-anomalous evaluations are candidates; each one is tested with isResolvedBy on the
	 * anomalous evaluation, which expects its receiver to have an anomaly but no rule reduced to
	 * null.
	 */
	public List<InvariantEvaluation> searchForAnomalyResolvers(InvariantEvaluation anomalousEvaluation) {
		List<InvariantEvaluation> result = new ArrayList<InvariantEvaluation>();
		
		for (InvariantEvaluation candidate : evaluations.keySet()) {
			if (candidate.isAnomalyPresent())
				continue;
			
			log.debug("* Candidate: "+evaluations.get(candidate));
			if (anomalousEvaluation.isResolvedBy(candidate)) {
				log.debug ("* Adding "+candidate);
				result.add(candidate);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Unlike the partitional getters, this returns a read-only view of the stored list, and an
	 * empty list for an unknown evaluation.
	 */
	public List<Function<Boolean>> getInvariants(InvariantEvaluation resolver) {
		if (evaluations.containsKey(resolver))
			return Collections.unmodifiableList(evaluations.get(resolver));
		else
			return Collections.emptyList();
	}
	
	
	public Collection<IntensionalRule> getRules() {
		return Collections.unmodifiableCollection(rules);
	}
	
	
}
