/*
 * Rewrites the exceptional values held in a finite mapping so that their messages carry concrete
 * indexes and array sizes. Both evaluation paths first evaluate the wrapped mapping function and
 * the size function. They then walk the resulting mappings in step with the size values, so the
 * n-th mapping is paired with the n-th size. Each entry's value is rebuilt from the first
 * component of its key and the paired size, then written back through redef, so the mapping is
 * redefined one point at a time. Ordinary values pass through unchanged; only exceptional ones get
 * new exceptions.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.predicates.BinaryPredicate;
import it.welletor.dei.spy.model.predicates.EqualityBinaryPredicate;
import it.welletor.dei.spy.model.predicates.UniversalPredicate;
import it.welletor.dei.spy.util.ComparableComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A Function that receives a FiniteMapping and redefines the exceptional values it maps to:
 * ArrayIndexOutOfBounds exceptions get the index as message, all other exceptional values
 * become IndexOutOfBounds exceptions with a message built from the index and the array size.
 */
public class FiniteMappingRedefineExceptions extends Function<FiniteMapping> 
		implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The function representing the initially constructed finite mapping (with ArrayIndexOutOfBounds).
	 */
	private Function<FiniteMapping> fun = null;
	/**
	 * The function representing the size of the array. Used to construct proper finite mappings.
	 */
	private Function<Integer> fsize = null;
	
	/**
	 * A binary predicate for integer comparisons.
	 */
	private static BinaryPredicate ebp = 
			new EqualityBinaryPredicate<Integer>(ComparableComparator.INTEGER_COMPARATOR);
	
	/**
	 * An universal unary predicate for Integers.
	 */
	private static UniversalPredicate<Integer> uup = new UniversalPredicate<Integer>();
	
	/**
	 * Constructor for the class. It is initialized with two functions.
	 * @param fun			the function representing the initially constructed finite mapping (with ArrayIndexOutOfBounds).
	 * @param fsize			the function representing the size of the array. Used to construct proper finite mappings.
	 */
	public FiniteMappingRedefineExceptions(Function<FiniteMapping> fun, Function<Integer> fsize){
		super(FiniteMapping.class, FiniteMapping.class, Variable.class, Object.class);
		this.fun = fun;
		this.fsize = fsize;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int arity() {
		return 3;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Variable<FiniteMapping> internalEval() {
		// Both inputs are evaluated once, up front. The size variable is then read through its own
		// iterator rather than in a nested loop, so sizes and mappings advance together.
		Variable<FiniteMapping> var = fun.eval();
		Variable<Integer> sizeVar = fsize.eval();
		Variable<FiniteMapping> res = var.getDirector()
                .constructTemporaryVariable(FiniteMapping.class);
		Iterator sizeVarIt = sizeVar.iterator();
		// This list is shared across all mappings. It holds one equality predicate per key
		// position and is reused for every later mapping.
		List<BinaryPredicate> l = new ArrayList();
		for(FiniteMapping mapping : var){
			// Advances the size iterator once per mapping, which is what pairs the n-th mapping
			// with the n-th size value.
			Object s = sizeVarIt.next();
			FiniteMapping fm = mapping;
			
			// The list is empty only on the first pass, so its length is fixed by the arity of the
			// first mapping. A later mapping with another arity still gets the same list.
			if(l.size() == 0)
				for(int i = 0; i < fm.arity(); ++i){
					l.add(ebp);
				}
			
			// Entries are read from the mapping as it came from fun, while each redef result is
			// kept in fm, so every redefinition builds on the previous one.
			for(Map.Entry<List<Object>, Object> elem : (Iterable<Map.Entry<List<Object>, Object>>) mapping) {
				List<Object> key = elem.getKey();
				// Only the first key component is used as the index in the messages. Any further
				// components matter only as part of the redef point.
				Object o = key.get(0);
				Object mapped = elem.getValue();
				Object ev = null;
				if(mapped instanceof ExceptionalValue){
					ExceptionalValue<?> eev = (ExceptionalValue)mapped;
					// Example: key [3] mapped to an ArrayIndexOutOfBoundsException value becomes a
					// new one with message "3". Key [5] mapped to any other exceptional type, with
					// size 4, becomes IndexOutOfBoundsException("Index: 5, Size: 4").
					if(eev.getType().equals(ArrayIndexOutOfBoundsException.class)){
						ev = new ExceptionalValue<RuntimeException>(ArrayIndexOutOfBoundsException.class,
								new ArrayIndexOutOfBoundsException(o.toString()));
					}
					else{
						ev = new ExceptionalValue<RuntimeException>(IndexOutOfBoundsException.class,
								new IndexOutOfBoundsException("Index: "+ o +", Size: "+ s));
					}
				}
				else
					ev = mapped;
				
				// Redefines the mapping at exactly the point given by the full key, using equality
				// on each position together with the universal predicate, and replaces fm with the
				// result.
				fm = fm.redef(l, uup, ev, key.toArray());
			}
			// One result is added per input mapping, in the same order as the input.
			res.put(fm);
		}
		return res;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Variable<FiniteMapping> eval(Map<Variable<?>, Object> variableMap) {
		// Same steps as internalEval, except that both sub-functions are evaluated under the given
		// substitution.
		Variable<FiniteMapping> var = fun.eval(variableMap);
		Variable<Integer> sizeVar = fsize.eval(variableMap);
		Variable<FiniteMapping> res = var.getDirector()
                .constructTemporaryVariable(FiniteMapping.class);
		Iterator sizeVarIt = sizeVar.iterator();
		List<BinaryPredicate> l = new ArrayList();
		for(FiniteMapping mapping : var){
			Object s = sizeVarIt.next();
			FiniteMapping fm = mapping;
			if(l.size() == 0)
				for(int i = 0; i < fm.arity(); ++i){
					l.add(ebp);
				}
			for(Map.Entry<List<Object>, Object> elem : (Iterable<Map.Entry<List<Object>, Object>>) mapping) {
				List<Object> key = elem.getKey();
				Object o = key.get(0);
				Object mapped = elem.getValue();
				Object ev = null;
				if(mapped instanceof ExceptionalValue){
					ExceptionalValue<?> eev = (ExceptionalValue)mapped;
					if(eev.getType().equals(ArrayIndexOutOfBoundsException.class)){
						ev = new ExceptionalValue<RuntimeException>(ArrayIndexOutOfBoundsException.class,
								new ArrayIndexOutOfBoundsException(o.toString()));
					}
					else{
						ev = new ExceptionalValue<RuntimeException>(IndexOutOfBoundsException.class,
								new IndexOutOfBoundsException("Index: "+ o +", Size: "+ s));
					}
				}
				else
					ev = mapped;
				
				fm = fm.redef(l, uup, ev, key.toArray());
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
		// Compatible only with another instance of this class whose mapping function and size
		// function are each compatible in turn.
		if(!(g instanceof FiniteMappingRedefineExceptions)) 
			return false;
		FiniteMappingRedefineExceptions fg = (FiniteMappingRedefineExceptions)g;
		if(!fun.isCompatibleWith(fg.fun))
			return false;
		if(!fsize.isCompatibleWith(fg.fsize))
			return false;
		
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String repr() {
		StringBuilder builder = new StringBuilder();
		builder.append("redefineExceptions(");
		builder.append(fun.toString());
		builder.append(", ");
		builder.append(fsize.toString());
		builder.append(")");
		return builder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int length() {
		// Counts this node as 1, plus the lengths of both sub-functions.
		return fun.length() + fsize.length() + 1;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Function<FiniteMapping> clone(Map<Variable<?>, Variable<?>> variableMap) {
		// Clones both sub-functions under the same variable map, so a replaced variable is seen
		// the same way by each.
		return new FiniteMappingRedefineExceptions(fun.clone(variableMap), fsize.clone(variableMap));
	}

	
}
