/*
 * Builds one finite mapping over the given domains in which each value x of the first domain maps
 * to x, whatever the other coordinates are. The first element x creates a mapping that sends every
 * point to x. Each later element o redefines that mapping at points whose first coordinate equals
 * o, compared lexically, with any current value, setting them to o. eval(Map) does the same over
 * the domain variables bound in the map.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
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
 * Concrete implementation of the function {@see FiniteMapping}.
 */

public class FiniteMappingIdentity extends Function<FiniteMapping> implements Serializable{
	private static final long serialVersionUID = 527670085669419704L;
	
	private Class<?> type                      = null;
	
	/**
	 * The first entry drives the iteration, and all entries become the domains of the built
	 * mapping.
	 */
	private List<Variable<Object>> domainSets  = null;
	
	private ArrayList<Class<?>> domainTypes    = null;
	
	/** 
	 * @param type the type of the mapping values.
	 * @param domainSets the domains of the mapping; the first one supplies the identity values.
	 */
	public FiniteMappingIdentity(Class<?> type,List<Variable<Object>> domainSets) {
		super(FiniteMapping.class);
		this.domainSets = new ArrayList<Variable<Object>>(domainSets);
		
		domainTypes = new ArrayList<Class<?>>();
		for (Variable<Object> o: domainSets) {
			domainTypes.add(o.getType());
		}
		this.type = type;
	}
	
	
	@Override
	public int arity() {
		return 2;
	}

	@Override
	protected Variable<FiniteMapping> internalEval() {
		// An empty domain list makes get(0) throw IndexOutOfBoundsException.
		Variable<Object> first              = domainSets.get(0);
		Variable<FiniteMapping> res         = first.getDirector().constructTemporaryVariable(FiniteMapping.class);
		// If the first domain has no elements, fm stays null and null is what gets put into res.
		FiniteMapping fm                    = null;
		
		for (Object o : first) {
			
			// A single equality predicate, so the redefinition constrains only the first
			// coordinate.
			List<EqualityBinaryPredicate<Object>> preds = 
			
			Collections.singletonList(new EqualityBinaryPredicate<Object>(new LexicalComparator<Object>()));
			// For a first domain {1, 2, 3}: 1 creates a mapping sending every point to 1, 2
			// redefines points with first coordinate 2 to 2, and 3 does the same for 3. The result
			// maps first coordinates 1, 2 and 3 to themselves.
			fm = (fm == null)?new FiniteMapping<Object>(type,domainSets,o):fm.redef(preds, new UniversalPredicate<Object>(), o, o);
		}
		
		res.put(fm);
		
		return res;
	}
	
	
	@Override
	public Variable<FiniteMapping> eval(Map<Variable<?>, Object> variableMap) {
		Variable<Object> first              = domainSets.get(0);
		// res is created from the unbound first domain's director, even though iteration below
		// uses the bound one.
		Variable<FiniteMapping> res         = first.getDirector().constructTemporaryVariable(FiniteMapping.class);
		FiniteMapping fm                    = null;
		
		List<Variable<Object>> newDomainSets = new ArrayList<Variable<Object>>();
		// Missing bindings become null entries, as Map.get returns null.
		for (Variable<Object> var : domainSets)
			newDomainSets.add((Variable<Object>)variableMap.get(var));
		
		// Iteration switches to the bound first domain, so the identity values come from the
		// bindings.
		first = newDomainSets.get(0);
		
		for (Object o : first) {
			
			List<EqualityBinaryPredicate<Object>> preds = 
			
			Collections.singletonList(new EqualityBinaryPredicate<Object>(new LexicalComparator<Object>()));
			fm = (fm == null)?new FiniteMapping<Object>(type,newDomainSets,o):fm.redef(preds, new UniversalPredicate<Object>(), o, o);
		}
		
		res.put(fm);
		
		return res;
	}
	
	@Override
	public boolean isCompatibleWith(Function<FiniteMapping> g) {
		if (!(g instanceof FiniteMappingIdentity))
			return false;
		FiniteMappingIdentity cg = (FiniteMappingIdentity) g;
		// Compatible only with another identity that has an equal value type and an equal,
		// order-sensitive domain list.
		if (!type.equals(cg.type))
			return false;
		if (!domainSets.equals(cg.domainSets))
			return false;
		return true;
	}

	@Override
	public String repr() {
		// For domain types Integer and String this yields "new Mapping<Integer, String>[x, *] <-
		// x".
		boolean first = true;
		String repr = "new Mapping<";
		for (Class<?> arg : domainTypes) {
			repr += first?arg.getSimpleName():(", " + arg.getSimpleName());
			first = false;
		}
		repr += ">[";
		first = true;
		for (Class<?> arg : domainTypes) {
			repr += first?"x":", *";
			first = false;
		}
		repr += "] <- x";
		return repr;
	}

	
	@Override
	public int length() {
		return 1;
	}


	@Override
	public Function<FiniteMapping> clone(Map<Variable<?>, Variable<?>> variableMap) {
		// Domain variables found in variableMap are replaced and the others are kept.
		List<Variable<Object>> newVars = new ArrayList<Variable<Object>>();
		for (Variable v : domainSets) {
			if (variableMap.containsKey(v))
				newVars.add((Variable<Object>)variableMap.get(v));
			else
				newVars.add(v);
		}
		return new FiniteMappingIdentity(type, newVars);
	}
	
	
}
