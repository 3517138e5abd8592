/*
 * Records how one candidate invariant behaves on each rule. setEvaluation takes a rule's per-point
 * boolean observations and reduces them to a single TRUE, FALSE or null result, noting when values
 * are mixed or when null points signal an anomaly. These per-rule results drive the classification
 * queries and the comparisons isResolvedBy and isComplementaryOf between evaluations. Equality and
 * hashing both use toString, so evaluations with the same printed results count as one, and all
 * setEvaluation calls should happen before an instance is used as a hash key.
 */
package it.welletor.dei.spy.analysis.invariantdetection;

import it.welletor.dei.spy.model.intensional.IntensionalRule;
import it.welletor.dei.spy.model.intensional.Variable;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InvariantEvaluation {
	
	private static Log log = LogFactory.getLog("Spy.IBem.ComplexEvaluationResult");

	
	private List<IntensionalRule> rules = null;
	/**
	 * Per rule, the reduced result: TRUE, FALSE, or null when no point gave a boolean; rules with
	 * mixed values get no entry.
	 */
	private Map<IntensionalRule, Boolean> candidateResult = null;
	/**
	 * Per rule, whether null points were seen alongside, or instead of, the reduced result.
	 */
	private Map<IntensionalRule, Boolean> anomalyResult = null;

	/**
	 * Per rule, whether both true and false were observed; every rule passed to setEvaluation gets
	 * an entry.
	 */
	private Map<IntensionalRule,Boolean> isMixedValues = null;
	
	
	
	/** It associates to each rule the list of local evaluation of the candidate
	 */
	private Map<IntensionalRule, List<Boolean>> evaluationResults = null;
	
	/** This flag is set to true when one local evaluation has value null on one point */
	private boolean anomalyPresent = false;
	
	/** This flag is set to true when one local evaluation has value null on all points */
	private boolean globalAnomaly = false;
	
	public InvariantEvaluation(Collection<IntensionalRule> rules) {
		candidateResult = new HashMap<IntensionalRule, Boolean>();
		anomalyResult = new HashMap<IntensionalRule, Boolean>();
		evaluationResults = new HashMap<IntensionalRule, List<Boolean>>();
		
		isMixedValues = new HashMap<IntensionalRule,Boolean>();
		
		this.rules = new ArrayList<IntensionalRule>(rules);
		anomalyPresent = false;
		globalAnomaly = false;
	}
	
	
	
	/**
	 * Reached only from setEvaluation for non-mixed rules. A null result marks a global anomaly,
	 * and once either anomaly flag is set it is never reset.
	 */
	private void setResult(IntensionalRule rule, Boolean result, Boolean anomalousInvariant) {
		assert(rules.contains(rule));
		
		log.debug("Setting result "+rule+" as "+ result+" anom? "+anomalousInvariant);
		
		candidateResult.put(rule, result);
		
		if (result == null)
			globalAnomaly = true;
		
		if (anomalousInvariant)
			anomalyPresent = true;
		
		candidateResult.put(rule, result);
		anomalyResult.put(rule, anomalousInvariant);
	}
	
	
	public Set<Boolean> values() {
		return new LinkedHashSet<Boolean>(candidateResult.values());
	}
	
	public boolean isAnomalyPresent() {
		return anomalyPresent;
	}
	
	public void setEvaluation(IntensionalRule rule,  Variable<Boolean> result) {
		assert(rules.contains(rule));
		
		evaluationResults.put(rule, result.getDomainObservations());
		
		
		Set<Boolean> observedValues= 
			result.domainSet();

		
		// Example: observations true, false, null are mixed and return with no reduced result;
		// true, null gives TRUE with an anomaly; null alone gives null and sets both anomaly
		// flags.
		if (observedValues.contains(true) && observedValues.contains(false)) {
			isMixedValues.put(rule, true);
			return;
			
		} else {
			isMixedValues.put(rule, false);
			
			if ( observedValues.contains(true))
				setResult(rule, Boolean.TRUE, observedValues.contains(null));
			else if (observedValues.contains(false))
				setResult(rule, Boolean.FALSE, observedValues.contains(null));
			else
				setResult(rule, null, true);
		}
	}
	
	public boolean hasMixedValues() {
		return isMixedValues.values().contains(true);
	}
	
	/**
	 * Holds as soon as one rule is TRUE and another FALSE, even when anomalies or mixed rules
	 * exist, which isPartitional rules out.
	 */
	public boolean isDistinguishing() {
		if (candidateResult.values().contains(true) && candidateResult.values().contains(false))
			return true;
		else 
			return false;
	}
	
	
	
	@Override
	public String toString() {
		String rep = "Evaluation result in "+rules+" is : ";
		
		
		
		// With a global anomaly the string drops the per-rule detail, so all such evaluations over
		// the same rules compare equal.
		if (globalAnomaly)
			return rep+" global anomaly present ";
		
		boolean first = true;
		
		rep += "{";
		
		for ( IntensionalRule rule: evaluationResults.keySet()) {
			rep += (first ? "" : ", ");
			
			if (first)
				first = false;
			
			// Anomalous or mixed rules print their full point list, so evaluations that differ
			// only in where nulls or mixed values fall stay distinct.
			if (anomalyResult.containsKey(rule) && anomalyResult.get(rule)) {
				rep += rule+" = "+evaluationResults.get(rule).toString();
			}
			else if (isMixedValues.containsKey(rule) && isMixedValues.get(rule)) {
				rep += rule+" = "+evaluationResults.get(rule).toString();
			}
			else {
				rep += rule+" = "+candidateResult.get(rule);
			}
		}
		rep += "}";
		
		return rep;
	}
	
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
	public Boolean getPartitioningValue(IntensionalRule rule) {
		return candidateResult.get(rule);
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof InvariantEvaluation))
			return false;
		
	
		
		return this.toString().equals(other.toString());
	}
	


	/**
	 * Returns true if the candidate evaluation resolves the anomalies of this evaluation:
	 * rules without anomaly must have the same non-mixed, non-anomalous result in the candidate,
	 * and anomalous rules must be compatible point by point with the candidate evaluation.
	 * 
	 * @param candidate
	 */
	public boolean isResolvedBy(InvariantEvaluation candidate) {
	
		
		// Every rule must have been set in both evaluations, because the Boolean lookups below are
		// unboxed.
		assert(this.anomalyPresent && ! this.globalAnomaly);
		
		for (IntensionalRule rule: rules) {
			log.debug("* For rule "+rule+ " canonical? "+rule.isCanonicalFormRule());
			// A rule with mixed values in this evaluation can never be resolved.
			if (isMixedValues.get(rule))
				return false;
			
			log.debug("* Anomaly result: "+anomalyResult.get(rule));

			if (! anomalyResult.get(rule)) { //No anomaly: candidate should be equivalent
				List<Boolean> localEvaluation = evaluationResults.get(rule);
				List<Boolean> candidateEvaluation = candidate.evaluationResults.get(rule);
				
				log.debug("* Loc Ev: "+localEvaluation);
				log.debug("* CandEv: "+candidateEvaluation);


				

				// For a rule without anomaly, the candidate must also be non-mixed, have no
				// anomaly, and reach the same reduced result.
				if (candidate.isMixedValues.get(rule))
					return false;
				
				if (candidate.anomalyResult.get(rule))
					return false;
				
				if (! candidate.candidateResult.get(rule).equals(candidateResult.get(rule)))
					return false;
	
				
			} else {
				
				// For an anomalous rule, the candidate may be anomalous only if its values are
				// mixed, and both point lists must have the same length.
				if ((!candidate.isMixedValues.get(rule)) && candidate.anomalyResult.get(rule)) 
					return false;
		
				Boolean localResult = candidateResult.get(rule);
	
				List<Boolean> localEvaluation = evaluationResults.get(rule);
				List<Boolean> candidateEvaluation = candidate.evaluationResults.get(rule);
				
				
				if (localEvaluation.size() != candidateEvaluation.size()){
					log.debug("* Abort, Different size");
					return false;
				}
				
				// Only a FALSE result is checked point by point. For example, local [false, null]
				// accepts candidate [false, false] but rejects [false, true] or any null candidate
				// point. An anomalous TRUE rule passes on size alone.
				if (localResult != null && ! localResult) {
					log.debug("* Local: "+localEvaluation);
					log.debug("* Candi: "+candidateEvaluation);

					for (int i = 0; i < localEvaluation.size(); i++) {
						Boolean localPoint = localEvaluation.get(i);
						Boolean candidatePoint = candidateEvaluation.get(i);
						
						
						if (candidatePoint == null)
							return false;
						
						if (localPoint == null && (candidatePoint == null || ! candidatePoint.equals(Boolean.FALSE)))
							return false;
					}
					
				}
			}
			
		}
		
		return true;
	}

	
	/**
	 * Counts rules reduced to TRUE; null and mixed rules are skipped, so TRUE, FALSE, TRUE, null
	 * gives 2.
	 */
	public int countTrueResults() {
		Collection<Boolean> results = candidateResult.values();
		int i =0;
		for (Boolean result: results) {
			if (result != null && result.booleanValue())
				i++;
		}
		return i;
	}
	
	
	public List<IntensionalRule> getHoldingRules() {
		List<IntensionalRule> holdingRules = new ArrayList<IntensionalRule>();
		
		for (IntensionalRule rule: candidateResult.keySet()) {
			
			Boolean result = candidateResult.get(rule);
			
			if (result != null && result) 
				holdingRules.add(rule);
			
		}
		
		return Collections.unmodifiableList(holdingRules);
	}
	

	/**
	 * Two IBEM evaluations are complementar if they are evaluated on the same rules and, for each rule,
	 * the local evaluations have the same size, contain no null values and are never both true
	 * on the same point
	 * @param candidateEvaluation
	 */
	public boolean isComplementaryOf(InvariantEvaluation candidateEvaluation) {
		
		// Checking containsAll both ways makes the two rule sets equal, ignoring duplicates.
		if (! rules.containsAll(candidateEvaluation.rules))
			return false;
		
		if (! candidateEvaluation.rules.containsAll(rules))
			return false;
		
		
		for (IntensionalRule rule: rules) {
			List<Boolean> thisRuleEvaluation = evaluationResults.get(rule);
			List<Boolean> candidateRuleEvaluation = candidateEvaluation.evaluationResults.get(rule);
			
			if (! isComplementary(thisRuleEvaluation, candidateRuleEvaluation) ) {
				return false;
			}
		}
		
		
		return true;
	}
	
	
	/**
	 * Encodes each rule as a bit vector over the candidates, with bit p set when candidate p makes
	 * the rule TRUE, and counts the distinct vectors. Example: 4 rules need at least ceil(log2 4)
	 * = 2 distinct vectors to return true. With one rule the threshold is 0, so the result is
	 * always true.
	 */
	public static boolean isComplementaryOf(Collection<InvariantEvaluation> candidateEvaluations, Collection<IntensionalRule> rules) {
		
		List<InvariantEvaluation> candidates= new ArrayList<InvariantEvaluation>(candidateEvaluations);
		
		
		HashSet<BitSet> vals = new HashSet<BitSet>();
		for (IntensionalRule rule: rules) {
			int p = 0;
			BitSet enc = new BitSet(rules.size());
			for (InvariantEvaluation candidate: candidates) {

				
				Boolean val = candidate.getPartitioningValue(rule);
				if (Boolean.TRUE.equals(val))
					enc.set(p);
				
				p++;				
			}
			vals.add(enc); 
		}
		
		
		if (vals.size() >= Math.ceil((Math.log(rules.size())/Math.log(2))))
			return true;
		else 
			return false;
	}
	
	/**
	 * Example: [true, false] and [false, false] are complementary; [true, false] with itself is
	 * not; any null point fails.
	 */
	private boolean isComplementary(List<Boolean> thisRuleEvaluation, List<Boolean> candidateRuleEvaluation) {

		if (thisRuleEvaluation.size() != candidateRuleEvaluation.size())
			return false;
		
		for (int i = 0; i <thisRuleEvaluation.size(); i++) {
			
			Boolean b1 = thisRuleEvaluation.get(i);
			Boolean b2 = candidateRuleEvaluation.get(i);
			
			if (b1 == null || b2 == null)
				return false;
			
			if (b1 && b2)
				return false;
		}
		return true;
	}

	/**
	 * Stricter than isDistinguishing: it needs both TRUE and FALSE results, with no anomaly and no
	 * mixed rule.
	 */
	public boolean isPartitional() {
		if (candidateResult.values().contains(true) && candidateResult.values().contains(false) && ! isAnomalyPresent() && ! hasMixedValues())
			return true;
		else 
			return false;	
	}
	
}
