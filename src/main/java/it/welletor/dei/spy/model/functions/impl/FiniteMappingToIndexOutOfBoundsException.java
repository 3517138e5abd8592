/*
 * Builds, for each array size value, a finite mapping that sends every value of the first domain
 * set to an IndexOutOfBoundsException whose message names that value and the size. No value is
 * singled out: each one gets the same exception type. The size comes from a separate Integer
 * function, and a Constant size is walked through its domain set. One mapping per size is put into
 * a temporary result variable created by the first domain set's director.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.predicates.EqualityBinaryPredicate;
import it.welletor.dei.spy.model.predicates.UniversalPredicate;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A function that receives a Integer variable and returns a finite mapping which
 * maps the Integer values to some Object values, according to the following rule:
 * 
 * f(*) throws IndexOutOfBoundsException("Index: "+ *+", Size: "+ size(*))
 */
public class FiniteMappingToIndexOutOfBoundsException extends Function<FiniteMapping> implements Serializable{

	private static final long serialVersionUID = 527670085669419704L;
	/**
	 * The desired type of the return value (the return value will be a FiniteMapping
	 * mapping to the desired type).
	 */
	private Class<?> type = null;
	/**
	 * A collection of sets of variables representing the domains that this function will have. 
	 */
	private List<Variable<Object>> domainSets = null;
	/**
	 * Purely for information purposes, we will store the types of the domain sets.
	 */
	private ArrayList<Class<?>> domainTypes = null;
	/**
	 * The function representing the size of the array.
	 */
	private Function<Integer> fsize = null;
	/**
	 * Constructor for the class.
	 * 
	 * @param type	the type of the return value (that is, it will be mapped to something of this type).
	 * @param domainSets	the domain sets to be processed.
	 * @param fsize			the function representing the size of the array.
	 */
	public FiniteMappingToIndexOutOfBoundsException(Class<?> type, List<Variable<Object>> domainSets,
			Function<Integer> fsize){
		super(FiniteMapping.class);
		// Copies the list, so later changes to the caller's list do not alter this function's
		// domain sets.
		this.domainSets = new ArrayList<Variable<Object>>(domainSets);

		this.domainTypes = new ArrayList<Class<?>>();
		// Types are recorded only for repr, which prints one entry per domain set.
		for(Variable<Object> o : domainSets){
			domainTypes.add(o.getType());
		}
		this.type = type;
		this.fsize = fsize;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int arity() {
		return 2;
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	protected Variable<FiniteMapping> internalEval() {
		// The first domain set supplies both the values to map and the director for the result. An
		// empty domainSets list makes get(0) throw here.
		Variable<Object> first = this.domainSets.get(0);
		Variable<FiniteMapping> res = first.getDirector()
                .constructTemporaryVariable(FiniteMapping.class);
		Variable<Integer> sizeVar = fsize.eval();
		// Declared outside the size loop, so the mapping built for one size is the starting point
		// for the next.
		FiniteMapping fm = null;
		// A Constant size is iterated through its domain set; any other size variable is iterated
		// through its own values.
		for(Integer s : sizeVar instanceof Constant?
			sizeVar.domainSet() : sizeVar){
			// A single lexical equality predicate, created once per size, so redef compares only
			// the one point o.
			List<EqualityBinaryPredicate<Object>> preds =
				Collections.singletonList( new EqualityBinaryPredicate<Object>( new LexicalComparator<Object>()));
			for(Object o : first){
				// Example: value 7 with size 5 gives IndexOutOfBoundsException("Index: 7, Size:
				// 5"). The value is only concatenated, so no cast to Integer is made.
				ExceptionalValue ev = new ExceptionalValue<RuntimeException>(IndexOutOfBoundsException.class,
							new IndexOutOfBoundsException("Index: "+ o +", Size: "+ s));
				// The first value creates the mapping with its exceptional value. Every later
				// value is added by redefining the mapping at that one point.
				fm = fm == null?
					new FiniteMapping(type, domainSets, ev) :
					fm.redef(preds, new UniversalPredicate(), ev, o);
			}
			res.put(fm);
		}
		return res;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Variable<FiniteMapping> eval(Map<Variable<?>, Object> variableMap) {
		// Each domain set is replaced by its substitute from the map. A domain set with no entry
		// becomes null in the new list.
		List<Variable<Object>> newDomainSets = new ArrayList<Variable<Object>>();
		for(Variable<Object> var : this.domainSets){
			newDomainSets.add((Variable<Object>)variableMap.get(var));
		}
		
		Variable<Object> first = newDomainSets.get(0);
		Variable<FiniteMapping> res = first.getDirector()
                .constructTemporaryVariable(FiniteMapping.class);
		
		Variable<Integer> sizeVar = fsize.eval(variableMap);
		
		FiniteMapping fm = null;
		for(Integer s : sizeVar instanceof Constant?
			sizeVar.domainSet() : sizeVar){
			for(Object o : first){
				// Created anew for every value, whereas internalEval creates it once per size.
				// Each is still a single lexical equality predicate.
				List<EqualityBinaryPredicate<Object>> preds =
					Collections.singletonList( new EqualityBinaryPredicate<Object>( new LexicalComparator<Object>()));
				ExceptionalValue ev = new ExceptionalValue<RuntimeException>(IndexOutOfBoundsException.class,
						new IndexOutOfBoundsException("Index: "+ o +", Size: "+ s));
				fm = fm == null?
						new FiniteMapping(type, newDomainSets, ev) :
						fm.redef(preds, new UniversalPredicate(), ev, o);
			}

			res.put(fm);
		}
		
		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCompatibleWith(Function<FiniteMapping> g) {
		if(!(g instanceof FiniteMappingToIndexOutOfBoundsException))
			return false;
		FiniteMappingToIndexOutOfBoundsException cg = 
				(FiniteMappingToIndexOutOfBoundsException)g;
		// Domain sets are compared as whole lists with equals, so their order matters. fsize is
		// compared through its own compatibility check.
		if(type.equals(cg.type) &&
			this.domainSets.equals(cg.domainSets) &&
			this.fsize.isCompatibleWith(cg.fsize))
			return true;
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String repr() {
		// Example with domain types Integer and String: " lambda Integer, String -> Integer : f(x,
		// *) throws ...", with fsize appended through its toString.
		boolean first;  
		String repr = " lambda ";
		first = true;
		for(Class<?> arg : this.domainTypes){
			repr += first? arg.getSimpleName() : (", "+ arg.getSimpleName());
			first = false;
		}
		repr += " -> Integer : f(";
		first = true;
		for(Class<?> arg : this.domainTypes){
			repr += first? "x" : ", *";
			first = false;
		}
		repr += ") throws IndexOutOfBoundsException(\"Index: \"+ x +\", Size: \"+ "+
				this.fsize +")";
		return repr;
	}

	/**
	 * The length is 1.
	 */
	@Override
	public int length() {
		// Fixed at 1, without adding the length of fsize.
		return 1;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Function<FiniteMapping> clone(Map<Variable<?>, Variable<?>> variableMap) {
		List<Variable<Object>> newVars = new ArrayList<Variable<Object>>();
		// Domain sets found in the map are swapped for their replacements, and the others are kept
		// as they are. fsize is cloned under the same map.
		for(Variable v : domainSets){
			if(variableMap.containsKey(v))
				newVars.add((Variable<Object>)variableMap.get(v));
			else
				newVars.add(v);
		}
		return new FiniteMappingToIndexOutOfBoundsException(type, newVars, fsize.clone(variableMap));
	}

}
