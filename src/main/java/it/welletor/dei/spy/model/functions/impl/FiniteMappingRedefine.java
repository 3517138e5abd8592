/*
 * Redefines each mapping produced by fun. For each mapping it takes the next value from val and
 * the next coordinate from every point function, then calls redef with the stored relation
 * predicates and mapping predicate. A point that is an Identity on a star variable is not
 * evaluated; the star variable itself is passed as that coordinate. The predicates are pulled out
 * once in the constructor, so evaluation never re-evaluates them.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.predicates.BinaryPredicate;
import it.welletor.dei.spy.model.predicates.UnaryPredicate;
import it.welletor.dei.spy.model.predicates.UniversalBinaryPredicate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Concrete implementation of the {@see FiniteMapping} function.
 */
public class FiniteMappingRedefine extends Function<FiniteMapping> implements Serializable{
	private static final long serialVersionUID = 7690555141834352138L;
	private Function<FiniteMapping> fun = null;
    /**
     * One function per mapping coordinate. Position i pairs with rel entry i in repr and with
     * elem[i] in evaluation.
     */
    private List<Function> point        = null;
	private Function val                = null;
	private List<BinaryPredicate> rel   = null;
	private UnaryPredicate mapPredicate = null;
    
    /**
     * @param fun the function yielding the mappings to be redefined.
     * @param point the point on the domains of the mapping to be redefined.
     * @param rel the relation of the mapping values to which the redefinition has to be applied.
     * @param mappred the predicate on the current mapping values.
     * @param val the value to be assigned in the mapping
     */
    public FiniteMappingRedefine(Function<FiniteMapping> fun, List<Function> point, 
    		     List<Function<BinaryPredicate>> rel,Function<UnaryPredicate> mappred, Function val) {
    	super(FiniteMapping.class,  FiniteMapping.class, Variable.class, Object.class);
        this.fun       = fun;
		this.point     = new ArrayList<Function>(point); 
		this.val       = val;
		this.rel       = new ArrayList<BinaryPredicate>();
		// clone() passes null and copies the predicates afterwards
		if (rel != null)
			for (Function<BinaryPredicate> predicate : rel)
				this.rel.add((BinaryPredicate)((Constant)((Identity)predicate).eval()).value());
		if (mappred != null)
			this.mapPredicate = (UnaryPredicate)((Constant)((Identity)mappred).eval()).value();
    }

	@Override
	public int arity() {
		return 3;
	}

	@Override
	protected Variable<FiniteMapping> internalEval() {		
		Variable<FiniteMapping> var = fun.eval();
		Variable<FiniteMapping> res = var.getDirector().constructTemporaryVariable(FiniteMapping.class);
		
		// Advanced once per input mapping, so val must yield at least as many elements as fun
		// yields mappings, or next() throws NoSuchElementException.
		Iterator<Object> vals = val.eval().iterator();
		
		// Parallel to point: a null entry marks a star coordinate, and any other entry is an
		// iterator over that point function's values.
		List<Iterator> valueit = new ArrayList<Iterator>();
		for (Function f : point) {
		    if (f instanceof Identity) {
		    	Identity id = (Identity)f;
		    	if (id.getVariable().isStar())
		    		valueit.add(null);
		    	else {
		    		Variable v = f.eval();
		    		valueit.add(v.iterator());
		    	}
		    } else {
				Variable v = f.eval();
				valueit.add(v.iterator());
		    }		   
		}
		
		for (FiniteMapping map : var) {
			// Built fresh per mapping. With point [x, *] where x yields 4 then 7, and fun yields
			// two mappings, the first gets [4, star variable] and the second [7, star variable].
			Object[] elem = new Object[valueit.size()];
			int i = 0;
			for (Iterator it : valueit) {
				if (it == null)
					elem[i] = ((Identity)point.get(i)).getVariable();
				else	
					elem[i] = it.next();
				i++;
			}
			FiniteMapping rmap = map.redef(rel, mapPredicate, vals.next(), elem);
			res.put(rmap);
		}
		return res;
	}
	
	@Override
	public Variable<FiniteMapping> eval(Map<Variable<?>, Object> variableMap) {
		Variable<FiniteMapping> var = fun.eval(variableMap);
		Variable<FiniteMapping> res = var.getDirector().constructTemporaryVariable(FiniteMapping.class);
		
		// Same steps as internalEval, with val and every non-star point evaluated under the
		// bindings.
		Iterator<Object> vals = val.eval(variableMap).iterator();
		
		List<Iterator> valueit = new ArrayList<Iterator>();
		for (Function f : point) {
		    if (f instanceof Identity) {
		    	Identity id = (Identity)f;
		    	if (id.getVariable().isStar())
		    		valueit.add(null);
		    	else {
		    		Variable v = f.eval(variableMap);
		    		valueit.add(v.iterator());
		    	}
		    } else {
				Variable v = f.eval(variableMap);
				valueit.add(v.iterator());
		    }		   
		}
		
		for (FiniteMapping map : var) {
			Object[] elem = new Object[valueit.size()];
			int i = 0;
			for (Iterator it : valueit) {
				if (it == null)
					elem[i] = ((Identity)point.get(i)).getVariable();
				else	
					elem[i] = it.next();
				i++;
			}
			FiniteMapping rmap = map.redef(rel, mapPredicate, vals.next(), elem);
			res.put(rmap);
		}
		return res;
	}
	
	@Override
	public boolean isCompatibleWith(Function<FiniteMapping> g) {
		if (!(g instanceof FiniteMappingRedefine))
			return false;
		FiniteMappingRedefine fg = (FiniteMappingRedefine)g;
		if (!fun.isCompatibleWith(fg.fun))
			return false;
		if (!val.isCompatibleWith(fg.val))
			return false;
		// Compatible only when fun, val, every relation predicate pairwise, the mapping predicate
		// and every point function pairwise are compatible.
		if (rel.size() != fg.rel.size())
			return false;
		for (int i = 0;i<rel.size();i++) 
			if (!rel.get(i).isCompatible(fg.rel.get(i)))
				return false;
		if (!mapPredicate.isCompatible(fg.mapPredicate))
			return false;
		int i = 0;
		for (Function v : point){
			if (!v.isCompatibleWith(fg.point.get(i)))
				return false;
			i++;
		}
		return true;
	}

	
	@Override
	public String repr() {
		// For each relation, a universal predicate prints alone and any other prints followed by
		// its point function.
		StringBuilder builder = new StringBuilder();
		builder.append("redefine(");
		builder.append(fun.toString());
		boolean first = true;
		Iterator<Function> ptIt = point.iterator();
		builder.append("[");
		for (BinaryPredicate pred : rel) {
			// The next point is consumed even for universal predicates, keeping predicates and
			// points paired by position.
			Function f = ptIt.next();
			builder.append((first?"":",") + (pred instanceof UniversalBinaryPredicate?pred:(pred.toString() + f.toString())));
			if (first)
				first = false;
		}
		builder.append("], ");
		builder.append(mapPredicate);
		builder.append(", ");
		builder.append(val);
		builder.append(")");
		return builder.toString();
	}

    
	@Override
	public int length() {
		// Sums the lengths of the mapping and value functions, plus one for the redefinition.
		return fun.length() + val.length() + 1;
	}


	@Override
	public Function<FiniteMapping> clone(Map<Variable<?>, Variable<?>> variableMap) {
		List<Function> clonedPoint = new ArrayList<Function>();
		for (Function p : point)
			clonedPoint.add(p.clone(variableMap));
		
		// Passing null predicates skips the Identity/Constant extraction. The original rel list
		// and mapPredicate are then assigned by reference, so the clone shares them.
		FiniteMappingRedefine x =  new FiniteMappingRedefine(fun.clone(variableMap),clonedPoint, null, null,val.clone(variableMap));
		x.rel = rel;
		x.mapPredicate = mapPredicate;
		return x;
	}
}
