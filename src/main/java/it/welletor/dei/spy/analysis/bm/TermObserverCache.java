/*
 * Records, for each algebraic term, the state observed after running it and the internal-state
 * hash the artifact reports for it. A term that was already observed must map to an equal state,
 * otherwise observe throws. The second constructor also keeps a state-to-terms map, which
 * getCachedTerms needs.
 */
package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.states.ObservableState;
import it.welletor.dei.spy.model.states.State;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.util.LexicalComparator;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TermObserverCache<S extends State<?, ?>> {

	private static Log log = LogFactory.getLog("Spy.Bem.Miner");

	private Map<AlgebraicTerm, S> cache = null;

	private Map<AlgebraicTerm, String> md5s = null;

	private SoftwareArtifact artifact;

	private boolean trackInverseRelation = false;

	/**
	 * This map stays null unless the two-argument constructor was used.
	 */
	private SortedMap<S, Set<AlgebraicTerm>> inverseCache = null;

	public TermObserverCache(SoftwareArtifact artifact) {
		this.cache = new HashMap<AlgebraicTerm, S>();
		this.artifact = artifact;
		this.md5s = new HashMap<AlgebraicTerm, String>();
	}

	public TermObserverCache(SoftwareArtifact artifact,
			boolean trackInverseRelation) {
		this(artifact);
		this.trackInverseRelation = trackInverseRelation;
		this.inverseCache = new TreeMap<S, Set<AlgebraicTerm>>(
				new LexicalComparator());
	}

	public void observe(AlgebraicTerm term, S state) {
		// The conflict check runs before any map is touched, so a rejected observation leaves the
		// cache unchanged.
		if (cache.get(term) != null && !state.equals(cache.get(term))) {
			throw new SpyException("Nondeterminism for term " + term
					+ "; Observed states are:\n" + state + " and \n"
					+ cache.get(term));
		}
		if (trackInverseRelation) {
			Set<AlgebraicTerm> set = inverseCache.get(state);
			if (set == null) {
				set = new HashSet<AlgebraicTerm>();
				inverseCache.put(state, set);
			}
			// The HashSet ignores a term that is observed again for the same state.
			set.add(term);
		}
		cache.put(term, state);
	}

	public boolean contains(AlgebraicTerm term) {
		return cache.containsKey(term);
	}

	public S get(AlgebraicTerm term) {
		return cache.get(term);
	}

	public void add(TermObserverCache<S> otherCache) {
		// This is checked only when the JVM runs with assertions enabled.
		assert (this.artifact.equals(otherCache.artifact));

		// Only term-to-state entries are copied, with no conflict check. For a term in both
		// caches, the other cache's state replaces this one's, and the hashes and inverse map are
		// left as they are.
		cache.putAll(otherCache.cache);
	}

	public String retrieveInternalStateHash(AlgebraicTerm discriminatingTerm) {
		String md5 = md5s.get(discriminatingTerm);
		if (md5 == null) {
			try {
				md5 = artifact.retrieveInternalStateHash(discriminatingTerm);
			} catch (SoftwareArtifactException e) {
				log.error(
						"TermObserverCache.retrieveInternalStateHash error calculating md5 for "
								+ discriminatingTerm.toString(), e);
			}
			// After a failed lookup the null is not cached, so the next call asks the artifact
			// again.
			if (md5 != null)
				md5s.put(discriminatingTerm, md5);
		}
		return md5;
	}

	public Set<AlgebraicTerm> getCachedTerms(ObservableState state) {
		if (!trackInverseRelation)
			throw new UnsupportedOperationException(
					"Tracking of cached terms for a state is not enabled on this term cache");
		if (inverseCache.containsKey(state))
			return Collections.unmodifiableSet(inverseCache.get(state));
		return Collections.emptySet();
	}
}
