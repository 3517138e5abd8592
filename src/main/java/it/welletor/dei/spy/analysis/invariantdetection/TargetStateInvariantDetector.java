/*
 * Collects, for each InvariantEvaluation, the invariants whose evaluation held for at least one
 * intensional rule, and picks short invariants that cover all rules. addEvaluation fills three
 * maps that share the same invariant lists: evaluations groups invariants by equal evaluation,
 * partitionalEvaluations keeps only distinguishing ones, and holdingInScopeToEvaluations indexes
 * evaluations by how many results were true. Queries then read these maps. If some evaluation
 * holds for every rule, its shortest invariant is the answer. Otherwise
 * computeBestCoveringEvaluations combines two, then three, mutually complementary evaluations
 * whose true counts add up to the rule count, and keeps the cheapest combination.
 */
package it.welletor.dei.spy.analysis.invariantdetection;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.IntensionalRule;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.util.ReverseIntegerComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manages the places where the Rulas 
 * with a positive result are collected
 * 
 *
 */
public class TargetStateInvariantDetector {
	
	/** The log. */
	private static Log log = LogFactory.getLog("Spy.InvariantDetection.ComplexEvaluationResultManager");

	/**
	 * Largest number of evaluations computeBestCoveringEvaluations will combine; ranks from 2 up
	 * to this value are tried in turn.
	 */
	private static int MAXRANK = 3;
	

	/** The intensional rules. */
	private Collection<IntensionalRule> rules = null;
	
	/**
	 * Rule count cached at construction. It equals rules.size() because rules is a private copy,
	 * and it is the target sum for covering tuples and the divisor of scores.
	 */
	private int nRules = 0;
	
	/** The flat evaluation results. */
	private Map<InvariantEvaluation, List<Function<AlgebraicTerm>>> evaluations = null;
	
	
	/**
	 * Holds only keys that report isDistinguishing. Each value is the same list object held in
	 * evaluations, so invariants added later show up in both maps.
	 */
	private Map<InvariantEvaluation, List<Function<AlgebraicTerm>>> partitionalEvaluations = null;
	
	/**
	 * Maps a count of true results to the evaluations with that count. Zero never appears because
	 * addEvaluation drops such results, and key order comes from ReverseIntegerComparator.
	 */
	private SortedMap<Integer, Set<InvariantEvaluation>> holdingInScopeToEvaluations = null;
	
	
	public TargetStateInvariantDetector(Collection<IntensionalRule> rules) {
		// Copied so that later changes to the caller's collection do not change rules.size(),
		// which the coverage checks compare against.
		this.rules = new ArrayList<IntensionalRule>(rules);
		this.evaluations = new HashMap<InvariantEvaluation, List<Function<AlgebraicTerm>>>();
		this.partitionalEvaluations = new HashMap<InvariantEvaluation, List<Function<AlgebraicTerm>>>();
		this.holdingInScopeToEvaluations = new TreeMap<Integer, Set<InvariantEvaluation>>(ReverseIntegerComparator.v());
		this.nRules = rules.size();
	}
	
	
	/**
	 * Adds an entry to the evaluations in case of positive result.
	 *
	 * @param invariant The invariant w.r.t. which evaluation was done
	 * @param evResult The result of evaluation
	 */
	public synchronized void addEvaluation(Function<AlgebraicTerm> invariant, InvariantEvaluation evResult) {
		// Results that hold for no rule are discarded entirely, so they never become keys in any
		// map.
		int holdingInScope = evResult.countTrueResults();
		if (holdingInScope == 0) {
			return;
		}
		
		// Add the invariant results to evaluations
		List<Function<AlgebraicTerm>> invariantsForHolding = this.evaluations.get(evResult);
		// Evaluations that are equal under equals/hashCode share one list. The first one seen
		// becomes the key, and later equal ones only contribute their invariant.
		if (invariantsForHolding == null) {
			invariantsForHolding = new ArrayList<Function<AlgebraicTerm>>();
			this.evaluations.put(evResult, invariantsForHolding);
			
			// Registered only when the list is first created, so the distinguishing check is made
			// once per distinct evaluation.
			if (evResult.isDistinguishing()) {
				this.partitionalEvaluations.put(evResult, invariantsForHolding);
			}
		}
		
		
		Set<InvariantEvaluation> holdingInScopeEvaluation = this.holdingInScopeToEvaluations.get(holdingInScope);
		if (holdingInScopeEvaluation == null) {
			holdingInScopeEvaluation = new HashSet<InvariantEvaluation>();
			this.holdingInScopeToEvaluations.put(holdingInScope, holdingInScopeEvaluation);
		}
		// Set semantics keep each evaluation once per count, even when many invariants share it.
		holdingInScopeEvaluation.add(evResult);
		invariantsForHolding.add(invariant);
	}



	/**
	 * @return the partitionalEvaluations
	 */
	public Set<InvariantEvaluation> partitionalEvaluations() {
		// Live key view of the map, not a copy.
		return partitionalEvaluations.keySet();
	}
	
	
	public boolean hasBestInvariant() {
		// True when some evaluation holds for every rule, that is, when its true count equals the
		// number of rules.
		return holdingInScopeToEvaluations.containsKey(rules.size());
	}
	
	public Function<AlgebraicTerm> bestInvariant() {
		// Relies on the count rules.size() being present, which hasBestInvariant checks, since
		// bestInvariant(int) reads that set without a null check.
		return bestInvariant(rules.size());
	}
	
	/**
	 * With this method I choose the best invariant for the successful evaluation
	 * of an Intensional Rule. Selection among invariants is made as follows:
	 * 1) if||r_N||_iM > 1 then 
	 * 		select the smallest invariant on the basis of the number of terms (compatible with the decidability of INT_{\Fin}
	 * 2) else r_N has only one minimal invariant
	 */
	public Function<AlgebraicTerm> bestInvariant(int size) {
		List<Function<AlgebraicTerm>> bestInvariants = new ArrayList<Function<AlgebraicTerm>>();
		// size must be a count present as a key. Every evaluation with that count contributes all
		// of its invariants to the candidates.
		Set<InvariantEvaluation> evResults = this.holdingInScopeToEvaluations.get(size);
		for (InvariantEvaluation result : evResults) {
				List<Function<AlgebraicTerm>> evaluation = evaluations.get(result);
				bestInvariants.addAll(evaluation);
		}
		
		// With this procedure I choose the smallest invariant w.r.t. the number of terms, even if could be more than one within the same score
		// (this is compatible with decidability of INT_{\Fin})
		Function<AlgebraicTerm> bestInvariant =  null;
		for (Function<AlgebraicTerm> candidate : bestInvariants) {
			// The strict comparison keeps the first candidate among equal lengths, e.g. lengths 3,
			// 2, 2 yield the first length-2 invariant.
			if (bestInvariant == null || bestInvariant.length() > candidate.length())  {
				bestInvariant = candidate;
			}
		}
		return bestInvariant;
	}
	
	/**
	 * Makes the same shortest-length choice, restricted to the invariants of one evaluation. For a
	 * stored key the list is never empty, because addEvaluation always appends after creating it.
	 */
	public Function<AlgebraicTerm> bestInvariant(InvariantEvaluation result) {
		List<Function<AlgebraicTerm>> bestInvariants = new ArrayList<Function<AlgebraicTerm>>();
		List<Function<AlgebraicTerm>> evaluation = evaluations.get(result);
		bestInvariants.addAll(evaluation);
		
		// With this procedure I choose the smallest invariant w.r.t. the number of terms, even if could be more than one within the same score
		// (this is compatible with decidability of INT_{\Fin})
		Function<AlgebraicTerm> bestInvariant =  null;
		for (Function<AlgebraicTerm> candidate : bestInvariants) {
			if (bestInvariant == null || bestInvariant.length() > candidate.length())  {
				bestInvariant = candidate;
			}
		}
		return bestInvariant;
	}
	
	/**
	 * Returns the invariants for a partitional evaluation
	 */
	public List<Function<AlgebraicTerm>> getInvariantsForPartitionalEvaluation(InvariantEvaluation evaluationResult) {
		assert this.partitionalEvaluations.containsKey(evaluationResult);
		// Returns a copy, so callers can change it without touching the shared list. The assert
		// only runs with assertions enabled.
		return new ArrayList<Function<AlgebraicTerm>>(this.partitionalEvaluations.get(evaluationResult));
	}
	
	



	/**
	 * Collects every stored evaluation without an anomaly that the given evaluation reports as
	 * resolving it, in HashMap iteration order.
	 */
	public List<InvariantEvaluation> searchForAnomalyResolvers(InvariantEvaluation anomalousEvaluation) {
		List<InvariantEvaluation> result = new ArrayList<InvariantEvaluation>();
		
		for (InvariantEvaluation candidate : evaluations.keySet()) {
			if (candidate.isAnomalyPresent()) {
				continue;
			}
			log.debug("* Candidate: "+evaluations.get(candidate));
			if (anomalousEvaluation.isResolvedBy(candidate)) {
				log.debug("* Adding "+candidate);
				result.add(candidate);
			}
		}
		 
		return result;
	}



	public List<Function<AlgebraicTerm>> getInvariants(InvariantEvaluation resolver) {
		assert(evaluations.containsKey(resolver));
		// Copy of the stored invariant list for the key, so the shared list stays untouched.
		return new ArrayList<Function<AlgebraicTerm>>(evaluations.get(resolver));
	}


	/**
	 * Returns a single evaluation when one holds for every rule. Otherwise it returns the cheapest
	 * combination of complementary evaluations, or an empty list when ranks 2 to MAXRANK yield
	 * none.
	 */
	public List<InvariantEvaluation> computeBestCoveringEvaluations() {
		List<InvariantEvaluation> bestCoveringEvaluation =  new ArrayList<InvariantEvaluation>();
		if (!this.hasBestInvariant()) {
			
			Map<List<InvariantEvaluation>, Double> coverings2scores = new HashMap<List<InvariantEvaluation>, Double>();
			
			int rank = 2;
			// Stops at the first rank that produces any scored combination, so a rank-3 covering
			// is only sought when no rank-2 one exists.
			while (coverings2scores.size() == 0 && rank <= MAXRANK) {
				log.info("(I) Variant discovery with rank "+rank);
				coverings2scores = this.computeRankedVariants(rank);
				rank++;
			}
			
			
			Double currentScore = Double.POSITIVE_INFINITY;
			for (List<InvariantEvaluation> currentCovering : coverings2scores.keySet()) {
				Double score = coverings2scores.get(currentCovering);
				
				// The lowest average length wins; on ties, the first one in HashMap iteration
				// order is kept.
				if (currentScore > score) {
					currentScore = score;
					bestCoveringEvaluation = currentCovering;
				}
			}
			
			return bestCoveringEvaluation;
		}
		else {
			// Any evaluation with a full true count is taken; HashSet iteration order decides
			// which one.
			bestCoveringEvaluation.add(this.holdingInScopeToEvaluations.get(this.rules.size()).iterator().next());
		}
		
		return bestCoveringEvaluation;
	}

	/**
	 * Scores every compatible evaluation tuple of the given rank by its average invariant length.
	 */
	private Map<List<InvariantEvaluation>, Double> computeRankedVariants(int rank) {
		Map<List<InvariantEvaluation>, Double> coverings2scores = new HashMap<List<InvariantEvaluation>, Double>();
		
		
		/*
		 * Compute the covering tuples that might yield a covering evaluation
		 */
		Set<List<Integer>> coveringTuples = computeCoveringTuples(rank);
		log.debug("(I) Variant tuples: ");
		for (List<Integer> tuple : coveringTuples) {
			log.debug("(I) Variant tuple "+tuple);
		}
		
		/*
		 * Compute the evaluation that should be involved in the covering tuple
		 */
		Set<List<InvariantEvaluation>> compatibleEvaluations = computeEvaluations(coveringTuples);

		/*
		 * Now, compute the cost of each evaluation tuple
		 */
		log.info("(I) Computing minimal invariants for variant tuples");
		for (List<InvariantEvaluation> tuple : compatibleEvaluations) {
			log.info("(I) For variant tuple: "+tuple);
			Double score = 0.0;
			for (InvariantEvaluation ev : tuple) {
				Function<AlgebraicTerm> bestInvariant = bestInvariant(ev);
				
				// Each evaluation's shortest invariant length is weighted by the rules it covers,
				// then divided by the rule count. With 5 rules, A covering 3 with length 2 and B
				// covering 2 with length 4 score (2*3 + 4*2)/5 = 2.8.
				score += bestInvariant.length() * ev.countTrueResults();
				
				log.info("(I) Best invariant: r_{CT} = "+bestInvariant+" with cumulated cost "+score);
			}
			score = score/nRules;
			
			log.info("(I) Avg length of evaluation: "+ score);
			coverings2scores.put(tuple, score);
		}
		return coverings2scores;
	}

	/**
	 * Builds the tuples of holding sizes, of the given rank, whose sum equals the number of rules.
	 */
	private Set<List<Integer>> computeCoveringTuples(int rank) {
		Set<List<Integer>> coveringTuples = new HashSet<List<Integer>>();
		Set<Integer> coveringValues = this.holdingInScopeToEvaluations.keySet();
		// Builds tuples one position at a time. The first position takes from all counts, middle
		// positions extend while the sum stays strictly below nRules, and the last position takes
		// the exact remainder if some evaluation has that count.
		for (int i=0; i<rank; i++) {
			if (i == 0) {
				for (Integer bestCoveringSize : coveringValues) {
					// The first element must be at least nRules/rank with integer division, e.g. 5
					// rules at rank 2 admit first sizes of 2 and up.
					if (bestCoveringSize >= this.rules.size()/rank) {
						List<Integer> tuple = new ArrayList<Integer>();
						tuple.add(bestCoveringSize);
						coveringTuples.add(tuple);
					}
				}
			}
			else if (i > 0 && i < rank-1) {
				Set<List<Integer>> newCoveringTuples = new HashSet<List<Integer>>();
				for (List<Integer> oldTuple : coveringTuples) {
					int covering = sum(oldTuple);
					for (Integer bestCoveringSize : coveringValues) {
						// The strict bound leaves a remainder of at least one for the final
						// position.
						if (covering + bestCoveringSize < this.nRules) {
							List<Integer> tuple = new ArrayList<Integer>(oldTuple);
							tuple.add(bestCoveringSize);
							newCoveringTuples.add(tuple);
						}
					}	
				}
				coveringTuples.clear();
				coveringTuples.addAll(newCoveringTuples);
			}
			else if (i == rank-1){
				Set<List<Integer>> newCoveringTuples = new HashSet<List<Integer>>();
				for (List<Integer> oldTuple : coveringTuples) {
					// With 5 rules and counts {4,3,2,1} at rank 2, first sizes 4, 3 and 2 give
					// remainders 1, 2 and 3, all present, so [4,1], [3,2] and [2,3] survive as
					// distinct ordered tuples.
					Integer rest = this.nRules - sum(oldTuple);
					if (holdingInScopeToEvaluations.containsKey(rest)) {
						// Extends the existing list in place rather than copying it. Tuples whose
						// remainder has no evaluations are dropped.
						oldTuple.add(rest);
						newCoveringTuples.add(oldTuple);
					}	
				}
				coveringTuples.clear();
				coveringTuples.addAll(newCoveringTuples);
			}
		}
		return coveringTuples;
	}

	/**
	 * Expands each covering tuple into tuples of mutually complementary evaluations.
	 */
	private Set<List<InvariantEvaluation>> computeEvaluations(Set<List<Integer>> coveringTuples) {
		Set<List<InvariantEvaluation>> compatibleEvaluations = new HashSet<List<InvariantEvaluation>>();
		for (List<Integer> coveringTuple : coveringTuples) {
			Set<List<InvariantEvaluation>> potentialEvaluations = new HashSet<List<InvariantEvaluation>>();
			// Builds a cartesian product over the counts in the tuple. After each added position
			// it prunes any partial tuple that is not pairwise complementary, so incompatible
			// prefixes are never extended.
			for (int i=0; i<coveringTuple.size(); i++) {
				Integer val = coveringTuple.get(i);
				// Every count in a covering tuple was taken from, or checked against, this map's
				// keys, so the set is present.
				Set<InvariantEvaluation> coverageEvaluations =  this.holdingInScopeToEvaluations.get(val);
				if (i == 0) {
					for (InvariantEvaluation res : coverageEvaluations) {
						List<InvariantEvaluation> tuple = new ArrayList<InvariantEvaluation>();
						tuple.add(res);
						potentialEvaluations.add(tuple);
					}
				} else {
					Set<List<InvariantEvaluation>> newEvaluations = new HashSet<List<InvariantEvaluation>>();
					for (InvariantEvaluation evaluation : coverageEvaluations) {
						for (List<InvariantEvaluation> potentialEvaluation : potentialEvaluations) {
							List<InvariantEvaluation> newEvaluation = new ArrayList<InvariantEvaluation>(potentialEvaluation);
							newEvaluation.add(evaluation);
							if (isComplementary(newEvaluation)) {
								newEvaluations.add(newEvaluation);
							}
						}
						
					}
					potentialEvaluations.clear();
					potentialEvaluations.addAll(newEvaluations);				
				}
			}
			// Tuples from all size patterns are pooled, and the set removes identical lists.
			compatibleEvaluations.addAll(potentialEvaluations);
		}
		return compatibleEvaluations;
	}

	/**
	 * Tells whether every pair of evaluations in the list is complementary.
	 */
	private boolean isComplementary(List<InvariantEvaluation> newEvaluation) {
		// Checks all pairs, not just the new last element against the rest, so earlier pairs are
		// rechecked on each extension.
		for (int i=0; i<newEvaluation.size(); i++) {
			InvariantEvaluation ei = newEvaluation.get(i);
			for (int j=i+1; j<newEvaluation.size(); j++) {
				InvariantEvaluation ej = newEvaluation.get(j);
				if (!ei.isComplementaryOf(ej)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Total of the counts in a tuple, i.e. how many rules it covers so far.
	 */
	private static int sum(List<Integer> oldTuple) {
		int sum = 0;
		for (Integer elem : oldTuple) {
			sum += elem;
		}
		return sum;
	}
	

	/**
	 * Earlier two-part scoring. For each count of at least nRules/rank, it pairs the first
	 * evaluation that has a complementary partner at the remaining count. It scores them by the
	 * plain mean of their shortest invariant lengths, not weighted by coverage.
	 */
	@Deprecated
	private Map<Set<InvariantEvaluation>, Double> computeRankedVariants2(int rank) {
		Map<Set<InvariantEvaluation>, Double> coverings2scores = new HashMap<Set<InvariantEvaluation>, Double>();
		
		/** Compute best covering evaluations */
		for (Integer bestCoveringSize : this.holdingInScopeToEvaluations.keySet()) {
			
			// Ends the whole scan at the first count below nRules/rank, so counts later in the
			// map's order are never visited.
			if (bestCoveringSize < this.rules.size()/rank) {
				break;
			}
			
			System.out.println("* Best covering size is:"+bestCoveringSize);

			Set<InvariantEvaluation> currentCoveringEvaluation = new HashSet<InvariantEvaluation>();
			Set<InvariantEvaluation> bestCoverageEvaluations = this.holdingInScopeToEvaluations.get(bestCoveringSize);
			for (InvariantEvaluation bestCoverageEvaluation : bestCoverageEvaluations) {
				/** Search for Complementary evaluation */
				Set<InvariantEvaluation> complementaryEvaluation = this.searchForComplementaryEvaluations(bestCoverageEvaluation, bestCoveringSize);
				System.out.println("\tCE ->"+complementaryEvaluation);
				if (complementaryEvaluation == null) {
					continue;
				}
				log.debug("***");
				Function<AlgebraicTerm> bestInvariant = this.bestInvariant(bestCoverageEvaluation);
				log.debug(bestInvariant);
				// Dividing by 1.0 makes the length a double before summing.
				Double score =  bestInvariant.length()/1.0;
				for (InvariantEvaluation bestCoverage2 : complementaryEvaluation) {
					bestInvariant = this.bestInvariant(bestCoverage2);
					log.debug(bestInvariant);
					score += bestInvariant.length()/1.0;
				}
				// Mean over the main evaluation and its partners, e.g. lengths 2 and 4 give 3.0.
				score = score/(1+complementaryEvaluation.size());
				log.debug(score);
				log.debug("***");
				
				currentCoveringEvaluation.add(bestCoverageEvaluation);
				for (InvariantEvaluation bestCoverage2 : complementaryEvaluation) {
					currentCoveringEvaluation.add(bestCoverage2);
				}
				coverings2scores.put(currentCoveringEvaluation, score);
				// only the first evaluation with a complementary one is scored
				break;
			}
		}
		return coverings2scores;
	}
	

	/**
	 * Returns a one-element set with the first complementary evaluation at the remaining count. It
	 * returns null when that count has no evaluations or none of them is complementary.
	 */
	private Set<InvariantEvaluation> searchForComplementaryEvaluations(InvariantEvaluation bestCoverageEvaluation, Integer bestCoveringSize) {
		Set<InvariantEvaluation> result = new HashSet<InvariantEvaluation>();
		Integer complementarySize = this.rules.size() - bestCoveringSize;
		
		Set<InvariantEvaluation> complementaryEvaluations = this.holdingInScopeToEvaluations.get(complementarySize);
		log.debug("** CEVs : "+complementarySize+" : "+complementaryEvaluations);
		if (complementaryEvaluations == null) {
			return null;
		}
		for (InvariantEvaluation candidateEvaluation : complementaryEvaluations) {
			if (bestCoverageEvaluation.isComplementaryOf(candidateEvaluation)) {
				result.add(candidateEvaluation);
				return result;
			}
		}
		
		return null;
	}
}
