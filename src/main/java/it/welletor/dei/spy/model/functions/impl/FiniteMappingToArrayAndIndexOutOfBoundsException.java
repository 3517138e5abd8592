/*
 * Builds, for each array size value, a finite mapping that sends every integer in the first domain
 * set to the exception an array access at that index would report. Negative indexes map to
 * ArrayIndexOutOfBoundsException with the index as message. All other indexes map to
 * IndexOutOfBoundsException with a message holding the index and the size. The size comes from a
 * separate Integer function, and a Constant size is walked through its domain set. Each size
 * yields one mapping in the result variable, whose director is taken from the first domain set.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.predicates.BinaryPredicate;
import it.welletor.dei.spy.model.predicates.EqualityBinaryPredicate;
import it.welletor.dei.spy.model.predicates.UniversalPredicate;
import it.welletor.dei.spy.util.ComparableComparator;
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
 * f(x) if x < 0 throws ArrayIndexOutOfBoundsException(x)
 * 			else throws IndexOutOfBoundsException("Index: "+ x +", Size: "+ size(*))
 */
public class FiniteMappingToArrayAndIndexOutOfBoundsException extends Function<FiniteMapping> implements Serializable{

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
	 * A binary predicate for integer comparisons.
	 */
	private static BinaryPredicate ebp = 
			new EqualityBinaryPredicate<Integer>(ComparableComparator.INTEGER_COMPARATOR);
	
	/**
	 * Constructor for the class.
	 * 
	 * @param type			the type of the return value (that is, it will be mapped to something of this type).
	 * @param domainSets	the domain sets to be processed.
	 * @param fsize			the function representing the size of the array.
	 */
	public FiniteMappingToArrayAndIndexOutOfBoundsException(Class<?> type, List<Variable<Object>> domainSets,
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
	 * {@inheritDoc}
	 */
	@Override
	protected Variable<FiniteMapping> internalEval() {
		// The first domain set supplies both the index values and the director for the result. An
		// empty domainSets list makes get(0) throw here.
		Variable<Object> first = this.domainSets.get(0);
		Variable<FiniteMapping> res = first.getDirector()
                .constructTemporaryVariable(FiniteMapping.class);
		Variable<Integer> sizeVar = fsize.eval();
		// Declared outside the size loop, so the mapping built for one size is the starting point
		// for the next, and its points are redefined again.
		FiniteMapping fm = null;
		// A Constant size is iterated through its domain set; any other size variable is iterated
		// through its own values. Each value s produces one mapping.
		for(Integer s : sizeVar instanceof Constant?
			sizeVar.domainSet() : sizeVar){
			// A single lexical equality predicate, so redef compares only the one index point o.
			List<EqualityBinaryPredicate<Object>> preds =
				Collections.singletonList( new EqualityBinaryPredicate<Object>( new LexicalComparator<Object>()));
			for(Object o : first){
				ExceptionalValue ev;
				// Values of the first domain set are cast to Integer, so a domain holding any
				// other type raises ClassCastException.
				Integer i = (Integer)o;
				// Example with size 2: index -1 gives ArrayIndexOutOfBoundsException("-1"), and
				// index 3 gives IndexOutOfBoundsException("Index: 3, Size: 2"). Index 0 also takes
				// the second branch.
				if(i < 0){
					ev = new ExceptionalValue<RuntimeException>(ArrayIndexOutOfBoundsException.class,
							new ArrayIndexOutOfBoundsException(o.toString()));
				}
				else
					ev = new ExceptionalValue<RuntimeException>(IndexOutOfBoundsException.class,
							new IndexOutOfBoundsException("Index: "+ o +", Size: "+ s));
				// The first index creates the mapping with its exceptional value. Every later
				// index is added by redefining the mapping at that one point.
				fm = fm == null?
						new FiniteMapping(type, domainSets, ev) :
						fm.redef(preds, new UniversalPredicate(), ev, o);
			}
			
			// The mapping is added only after all indexes for this size have been processed.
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
		// Filled on the first size only, with one integer equality predicate per domain set, and
		// reused for every later size and index.
		List<BinaryPredicate> preds = new ArrayList();
		for(Integer s : sizeVar instanceof Constant?
				sizeVar.domainSet() : sizeVar){
			if(preds.size() == 0)
				for(int i = 0; i < newDomainSets.size(); ++i){
					preds.add(ebp);
				}
			for(Object o : first){
				Integer i = (Integer)o;
				ExceptionalValue ev;
				if(i < 0){
					ev = new ExceptionalValue<RuntimeException>(ArrayIndexOutOfBoundsException.class,
							new ArrayIndexOutOfBoundsException(o.toString()));
				}
				else
					ev = new ExceptionalValue<RuntimeException>(IndexOutOfBoundsException.class,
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
		if(!(g instanceof FiniteMappingToArrayAndIndexOutOfBoundsException))
			return false;
		FiniteMappingToArrayAndIndexOutOfBoundsException cg = 
				(FiniteMappingToArrayAndIndexOutOfBoundsException)g;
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
		// *) if x < 0 ...", with fsize appended through its toString.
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
		repr += ") if x < 0 throws ArrayIndexOutOfBoundsException(x)"
				+ " else throws IndexOutOfBoundsException(\"Index: \"+ x +\", Size: \"+ "+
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
			if(variableMap.containsKey(v)){
				newVars.add((Variable<Object>)variableMap.get(v));
			}
			else
				newVars.add(v);
		}
		return new FiniteMappingToArrayAndIndexOutOfBoundsException(type, newVars, fsize.clone(variableMap));
	}

}
