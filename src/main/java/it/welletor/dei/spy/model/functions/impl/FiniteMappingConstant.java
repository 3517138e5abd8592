/*
 * Builds finite mappings that send every domain point to one value, one mapping for each element
 * produced by the wrapped value function. internalEval evaluates that function with no bindings
 * and uses the stored domain variables. eval(Map) evaluates under the bindings and swaps each
 * domain variable for the variable it is bound to. clone remaps domain variables found in the map
 * and clones the value function.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Concrete implementation of the function {@see FiniteMapping}.
 */
public class FiniteMappingConstant extends Function<FiniteMapping> implements Serializable{
	private static final long serialVersionUID = -3872845761973363463L;

	
	/**
	 * Each element of this function's result becomes the value of a separate mapping.
	 */
	private Function<Object> value             = null;

	private Class<?> type                      = null;
	
	/**
	 * Copied in the constructor, so later changes to the caller's list do not affect this
	 * function; compared in isCompatibleWith.
	 */
	private List<Variable<Object>> domainSets  = null;
	
	/**
	 * Element types of the domains, captured at construction and read only by repr.
	 */
	private ArrayList<Class<?>> domainTypes    = null;
	
	/** 
	 * @param value the value with which the function is defined.
	 */
	public FiniteMappingConstant(Class<?> type,List<Variable<Object>> domainSets, Function<Object> value) {
		super(FiniteMapping.class,  Object.class);
		this.value      = value;
		this.domainSets = new ArrayList<Variable<Object>>(domainSets);
		
		domainTypes = new ArrayList<Class<?>>();
		for (Variable<Object> o: domainSets) {
			domainTypes.add(o.getType());
		}
		this.type = type;
	}
	
	
	@Override
	public int arity() {
		return 1;
	}

	@Override
	protected Variable<FiniteMapping> internalEval() {
		Variable<Object> consts             = value.eval();
		Variable<FiniteMapping> res         = consts.getDirector().constructTemporaryVariable(FiniteMapping.class);

		// A Constant is moved into a fresh temporary variable holding its single value, so the
		// loop below iterates whatever kind of variable value.eval() returned.
		if (consts instanceof Constant){
			Object val = ((Constant)consts).value();
			consts = consts.getDirector().constructTemporaryVariable(consts.getType());
			consts.put(val);
		}
		
		// One mapping per element: if the value function yields 0 and 5, res holds two mappings,
		// one sending every point to 0 and one to 5.
		for (Object o : consts) {
			FiniteMapping fm = new FiniteMapping<Object>(type,domainSets,o);
			res.put(fm);	
		}

		return res;
	}


	@Override
	public Variable<FiniteMapping> eval(Map<Variable<?>, Object> variableMap) {
		Variable<Object> consts             = value.eval(variableMap);
		Variable<FiniteMapping> res         = consts.getDirector().constructTemporaryVariable(FiniteMapping.class);

		if (consts instanceof Constant){
			Object val = ((Constant)consts).value();
			consts     = consts.getDirector().constructTemporaryVariable(consts.getType());
			consts.put(val);
		}
		
		// A domain variable with no entry in variableMap becomes null here, because Map.get
		// returns null for missing keys.
		List<Variable<Object>> newDomainSets = new ArrayList<Variable<Object>>();
		for (Variable<Object> var : domainSets)
			newDomainSets.add((Variable<Object>)variableMap.get(var));
		
		for (Object o : consts) {
			FiniteMapping fm = new FiniteMapping<Object>(type,newDomainSets,o);
			res.put(fm);	
		}

		return res;
	}
	
	
	@Override
	public boolean isCompatibleWith(Function<FiniteMapping> g) {
		// Compatible only with another FiniteMappingConstant that has an equal type, an equal
		// domain list (order matters) and a compatible value function.
		if (!(g instanceof FiniteMappingConstant))
			return false;
		FiniteMappingConstant cg = (FiniteMappingConstant) g;
		if (!type.equals(cg.type))
			return false;
		if (!domainSets.equals(cg.domainSets))
			return false;
		if (!value.isCompatibleWith(cg.value))
			return false;
		return true;
	}

	@Override
	public String repr() {
		// For domain types Integer and String this yields "map Integer, String : " followed by the
		// value function's toString.
		boolean first = true;
		String repr = "map ";
		for (Class<?> arg : domainTypes) {
			repr += first?arg.getSimpleName():(", " + arg.getSimpleName());
			first = false;
		}
		first = true;
		repr += " : " + value;
		return repr;
	}

	
	@Override
	public int length() {
		return 1;
	}


	@Override
	public Function<FiniteMapping> clone(Map<Variable<?>, Variable<?>> variableMap) {
		// Domain variables with an entry in variableMap are replaced and the rest are kept. The
		// value function is cloned with the same map.
		List<Variable<Object>> newVars = new ArrayList<Variable<Object>>();
		for (Variable v : domainSets) {
			if (variableMap.containsKey(v))
				newVars.add((Variable<Object>)variableMap.get(v));
			else
				newVars.add(v);
		}
		return new FiniteMappingConstant(type, newVars,value.clone(variableMap));
	}
	
	
	
}
