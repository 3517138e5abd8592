/*
 * Holds a name-indexed lookup of variables and the candidate functions grouped by return type,
 * used to fetch the patterns for a type and to count them all.
 */
package it.welletor.dei.spy.analysis.invariantdetection;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public  class FunctionalPatternSet {

	private Map<String, Variable<Object>>  variableSpace = null;
	private Map<Class, List<? extends Function>> localPatterns = null;
	
	public FunctionalPatternSet(SortedSet<Variable<Object>>  variableSpace, Map<Class, ? extends List<? extends Function>> localPatterns) {
		this.variableSpace = new HashMap<String, Variable<Object>>();
		this.localPatterns = new HashMap<Class, List<? extends Function>>();
			
		// Variables with the same name collapse to the last one in the sorted set's order.
		for (Variable v: variableSpace)
			this.variableSpace.put(v.getName(), v);
		
		this.localPatterns.putAll(localPatterns);
	}
	
	public boolean hasPatterns(Class<?> type) {
		return localPatterns.containsKey(type);
	}
	
	public Variable<Object> fromName(String name) {
		return variableSpace.get(name);
	}
	
	/**
	 * Unchecked cast of the stored list; it gives null when no list exists for the type, so check
	 * hasPatterns first.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<? extends Function<T>>	patternsFromReturnType(Class<T> type) {
		return (List<? extends Function<T>>) localPatterns.get(type);
	}
	
	public Set<Class> keySet() {
		return localPatterns.keySet();
	}

	
	/**
	 * Total patterns across all return types; for example, lists of 3 and 2 give 5.
	 */
	public int size() {
		int ris = 0;
		for (List<? extends Function> patternList: localPatterns.values())
			ris += patternList.size();
		return ris;
	}
}
