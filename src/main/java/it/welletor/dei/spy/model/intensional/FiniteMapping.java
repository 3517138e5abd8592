package it.welletor.dei.spy.model.intensional;

import it.welletor.dei.spy.model.predicates.BinaryPredicate;
import it.welletor.dei.spy.model.predicates.DifferentFromNullPredicate;
import it.welletor.dei.spy.model.predicates.EqualityBinaryPredicate;
import it.welletor.dei.spy.model.predicates.UnaryPredicate;
import it.welletor.dei.spy.util.ComparableComparator;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** A finite mapping r: A1 x A2 x ... x An -> B
 * @param <T> the range type */
public class FiniteMapping<T> implements Serializable, Iterable<Map.Entry<List<Object>, Object>> {
	/** Default serialVersionUID. */
	private static final long serialVersionUID = -7626730515040639553L;
	/** The finite mapping range type. */
	private Class<T> type = null;
	/** The finite mapping range boxed type. */
	private Class<T> boxedType = null;
	/** The finite mapping domain types. */
	private List<Class<?>> domainTypes = null;
	/** The finite mapping domain variables. */
	private List<Variable> domainSets = null;
	/** The actual implementation. */
	private SortedMap<List<Object>,Object> map = null;
	/** The initial element. */
	private Object initialValue = null;
	/** Map that converts: boolean.class to Boolean.class, int.class to Integer.class, etc. */
	private static final Map<Class<?>,Class<?>> primitive2boxedTypes = new HashMap<Class<?>, Class<?>>();
	static {
		primitive2boxedTypes.put(int.class, Integer.class);
		primitive2boxedTypes.put(double.class, Double.class);
		primitive2boxedTypes.put(float.class, Float.class);
		primitive2boxedTypes.put(boolean.class, Boolean.class);
	}
	/** The constructor of a finite mapping. It is always constant.
	 * @param type the range type (class) of B
	 * @param domainSets the <tt>Ai</tt> of B
	 * @param initialValue the initial value (constant for all the mapping) */
	@SuppressWarnings("unchecked")
	public FiniteMapping(Class<? extends T> type, List<? extends Variable> domainSets, Object initialValue) {
		// The lookup returns null for non-primitive types, hence the containsKey check before
		// using it.
		Class<T> bType = (Class<T>)FiniteMapping.primitive2boxedTypes.get(type); // int -> Integer
		if (FiniteMapping.primitive2boxedTypes.containsKey(type))
			this.boxedType = bType;
		else this.boxedType = (Class<T>) type; 
		this.initialValue = initialValue;
		this.type = (Class<T>) type;
		// Copied so later changes to the caller's list do not alter this mapping's domain.
		this.domainSets = new ArrayList<Variable>(domainSets);
		this.domainTypes = new ArrayList<Class<?>>();
		for (Variable<Object> o : domainSets) this.domainTypes.add(o.getBoxedType());
		// Keys are argument lists, which are not Comparable, so the tree map needs the lexical
		// comparator to order them.
		this.map = new TreeMap<List<Object>,Object>(new LexicalComparator());
		// Every point of the domain is present from the start with the initial value, so
		// f(Object...) only throws for points outside the domain.
		this.buildDomain(initialValue);
	}
	/** Creates a new finite mapping r from a finite mapping q and a value for the element q[v1,...,vn].
	 * @param from the finite mapping from which the new finite mapping will be based
	 * @param newValue the new value for the <tt>args</tt> element
	 * @param args the description of the element to redefine */
	private FiniteMapping(FiniteMapping<T> from, T newValue, Object... args) {
		this.type = from.getType();
		this.boxedType = from.boxedType;
		this.domainTypes = from.domainTypes;
		this.initialValue = from.initialValue;
		this.domainSets = new ArrayList<Variable>(from.domainSets);
		this.map = new TreeMap<List<Object>,Object>(new LexicalComparator());
		// The keys and values themselves are shared with the source mapping; only the map
		// structure is new.
		this.map.putAll(from.map); // shallow copy
		boolean containsStar = false;
		for (Object o : args) {
			if ((o instanceof Variable) && ((Variable)o).isStar()) {
				containsStar = true;
				break;
			}
		}
		// A star argument stands for every value of its domain set, so it expands into many keys
		// instead of one.
		if (containsStar) setWithStars(newValue,args);
		else this.map.put(Arrays.asList(args), newValue);
	}
	
	/**
	 * Creates a new FiniteMapping based on the given one, appying the given relation and predicate.
	 * @param from the finite mapping from which the new finite mapping will be based
	 * @param rel the binary predicates the redefined arguments have to satisfy
	 * @param mappred a {@link UnaryPredicate}
	 * @param newValue the new value for the <tt>args</tt> element
	 * @param args the description of the element to redefine
	 */
	public FiniteMapping(FiniteMapping<T> from, List<BinaryPredicate> rel, UnaryPredicate<Object> mappred, T newValue, Object... args) {
		this.type = from.getType();
		this.boxedType = from.boxedType;
		this.domainTypes = from.domainTypes;
		this.initialValue = from.initialValue;
		this.domainSets = new ArrayList<Variable>(from.domainSets);
		this.map = new TreeMap<List<Object>,Object>(new LexicalComparator());
		this.map.putAll(from.map); // shallow copy
		boolean containsStar = false;
		for (Object o : args) {
			if ((o instanceof Variable) && ((Variable)o).isStar()) {
				containsStar = true;
				break;
			}
		}
		if (!containsStar) {
			// rel is a List here, so this test only holds for a list class that is itself an
			// EqualityBinaryPredicate; otherwise the predicate loop below runs.
			if (rel instanceof EqualityBinaryPredicate) {
				this.map.put(Arrays.asList(args), newValue);
				return;
			}
			// Replacing values of existing keys while iterating the key set is allowed, because no
			// key is added or removed.
			for(List<Object> arg : this.map.keySet()){
				Object mapped = this.map.get(arg);
				// A key is redefined only when every predicate relates it to args and its current
				// value passes mappred.
				if(check(rel, arg, args) && mappred.fn(mapped).booleanValue()){
					this.map.put(arg, newValue);
				}
			}
		} else setWithStars(newValue, args);
	}
	
	/** Applies a set of binary predicates to the given arguments.
	 * @param list a list of {@link BinaryPredicate}
	 * @param arg the initial set of iv storable in the {@link FiniteMapping} variable
	 * @param args the new set of iv
	 * @return true if all the predicates holds, false otherwise */
	private boolean check(List<BinaryPredicate> list, List<Object> arg, Object... args){
		// Predicates pair up with argument positions by index, so list must not be longer than arg
		// or args.
		int i = 0;
		for(BinaryPredicate predicate : list){
			Object sarg = arg.get(i);
			// The predicate result is cast to Boolean; a null result fails with a
			// NullPointerException on unboxing.
			if(!((Boolean) predicate.fn(sarg, args[i]))) return false;
			i++;
		}
		return true;
	}
	
	/** Adjusts actual arguments which contain Stars by computing implicit matchings.
	 * @param newValue the neww value for the matching actual arguments
	 * @param args the matching actual arguments (may contain stars) */
	private void setWithStars(T newValue, Object... args) {
		List<List<Object>> matchings = new ArrayList<List<Object>>();
		int domainIndex = 0;
		for (Object o : args) {
			// domainIndex advances with every argument, so a star takes its values from the domain
			// set at the same position.
			if ((o instanceof Variable) && ((Variable)o).isStar()) {
				// duplicate and loop
				Iterator<Object> it1 = this.domainSets.get(domainIndex).iterator();
				if (matchings.isEmpty()) {
					while (it1.hasNext()) {
						List<Object> arg = new ArrayList<Object>();
						arg.add(it1.next());
						matchings.add(arg);
					}
				} else {
					// Each existing prefix is extended by every domain value. Example: prefixes
					// [a],[b] times values 1,2 give [a,1],[b,1],[a,2],[b,2].
					List<List<Object>> oldMatchings = new ArrayList<List<Object>>(matchings);
					matchings.clear();
					while (it1.hasNext()) {
						Object newVal = it1.next();
						for (List<Object> match : oldMatchings) {
							List<Object> newMatch = new ArrayList<Object>(match);
							newMatch.add(newVal);
							matchings.add(newMatch);
						}
					}
				}
			} else { // same processing as before without *
				// A fixed argument is appended to every prefix built so far, so the product keeps
				// its width.
				if (!matchings.isEmpty()) {
					for (List<Object> match : matchings) match.add(o);
				} else {
					List<Object> arg = new ArrayList<Object>();
					arg.add(o);
					matchings.add(arg);
				}
			}
			domainIndex ++;
		}
		// add the matches to the map
		for (List<Object> match : matchings)
			this.map.put(Collections.unmodifiableList(match), newValue);
	}
	/** Builds the domain as the cartesian product of all the domainSets.
	 * @param initialValue the function initial value */
	private void buildDomain(Object initialValue) {
		List<List<Object>> domain = new ArrayList<List<Object>>();
		for (Variable<?> var : this.domainSets) {
			// An empty first domain set leaves the list empty, so the next set starts over as if
			// it were first.
			if (domain.isEmpty()) {
				for (Object o : var.domainSet()) {
					List<Object> elem = new ArrayList<Object>();
					elem.add(o);
					domain.add(elem);
				}
			} else {
				List<List<Object>> prevDomain = new ArrayList<List<Object>>(domain);
				domain.clear();
				for (List<Object> elem : prevDomain)
					for (Object o : var.domainSet()) {
						// A fresh copy per combination: appending to the shared prefix would let
						// different keys share one list.
						List<Object> elemCopy = new ArrayList<Object>(elem); // one copy per element
						elemCopy.add(o);
						domain.add(elemCopy);
					}
			}
		}
		// handle the final domain
		for (List<Object> elem : domain) this.map.put(Collections.unmodifiableList(elem), initialValue);
	}
	/** Set the finite mapping iv.
	 * @param value the new iv
	 * @param args the old iv
	 * @return the previous iv */
	public Object set(T value, Object... args) {
		// Calls the varargs overload, so setting a point outside the domain throws before anything
		// is stored.
		Object prev = f(args);
		this.map.put(Arrays.asList(args), value);
		return prev;
	}
	/** Get the iv.
	 * @param elem the element
	 * @return the possibly factored out iv */
	public Object f(List<Object> elem){
		// Missing keys fall back to the initial value, unlike the varargs overload, which throws.
		if(!this.map.containsKey(elem)) return this.initialValue;
		else return this.map.get(elem);
	}
	
	/** Get the iv.
	 * @param elem the element
	 * @return the possibly factored out iv
	 * @throws IllegalArgumentException if the requested iv is not a part of the finite mapping domain */
	public Object f(Object... elem) {
		// Arrays.asList wraps the varargs array so the lookup compares by content with the stored
		// keys.
		if (!this.map.containsKey(Arrays.asList(elem)))
			throw new IllegalArgumentException("FiniteMapping: " + Arrays.asList(elem) + " is not contained " +
											   "on the FiniteMapping with domain " + this.map.keySet());
		else return this.map.get(Arrays.asList(elem));
	}
	/** Get the range type of the finite mapping.
	 * @return the finite mapping range type */
	public Class<T> getType() { return this.type; }

	/** Produces a new finite mapping from an old finite mapping and a changed value.
	 * @param rel the binary predicates the redefined arguments have to satisfy
	 * @param mappred a {@link UnaryPredicate}
	 * @param val the new value
	 * @param elem the iv to redefine
	 * @return the new finite mapping */
	public FiniteMapping<T> redef(List<BinaryPredicate> rel, UnaryPredicate<Object> mappred, T val, Object... elem) {
		// rel is a List, so this branch is taken only by a list class that is itself an
		// EqualityBinaryPredicate.
		if(rel instanceof EqualityBinaryPredicate){
			return new FiniteMapping<T>(this, val, elem);
		}else{
			return new FiniteMapping<T>(this, rel, mappred, val, elem);
		}
	}
	/** Return a string representation of the finite mapping.
	 * @return the string representation */
	public String toString() {
		return map.toString();
	}
	
	/** Return the arity of the FiniteMapping (the length of the initial {@link List}).
	 * @return the arity as an integer */
	public int arity(){
		return this.domainSets.size();
	}
	
	/** Determine whether this FiniteMapping is equal to the given object or not.
	 * Comparison is done via {@link #toString()}. */
	public boolean equals(Object o){
		// Comparing string forms makes mappings with equal entries equal even when their types or
		// domain sets differ.
		if(!(o instanceof FiniteMapping)) return false;
		else return this.toString().equals(o.toString());
	}

	/** Hashes the string form, as {@link #equals(Object)} compares it. */
	public int hashCode(){
		return this.toString().hashCode();
	}
	
	/** Increments all positive elements. */
	@SuppressWarnings("unchecked")
	public FiniteMapping<T> incrementIfPositive() {
		// The values are cast to Integer below, so any other range type is refused first.
		if (!type.equals(Integer.class) && !type.equals(int.class)) throw new IllegalArgumentException();
		FiniteMapping<T> map = this;
		List<BinaryPredicate> preds = new ArrayList<BinaryPredicate>();
		// One equality per argument, so only the key itself is redefined.
		for (int k = 0; k < arity(); k++) preds.add(new EqualityBinaryPredicate(ComparableComparator.INTEGER_COMPARATOR));
		// Keys are read from this unchanged mapping, while each redef returns a new mapping built
		// on the last one.
		for(List<Object> l : this.map.keySet()){
			Integer i = (Integer) this.map.get(l);
			if (i.intValue() > 0) map = map.redef(preds, new DifferentFromNullPredicate<Object>(), (T)new Integer(i + 1), l.toArray());
		}
		return map;
	}
	
	/** The getter for the variable's domainSet types.<br>
	 * You have to supply your own right handling of the received List<Class<?>>.
	 * @return a copy of the List<Class<?>> */
	public List<Class<?>> getDomainTypes(){
		return new ArrayList<Class<?>>(domainTypes);
	}
	
	/** Get the boxed type. For primitive types, it returns the corresponding wrapper class */
	public Class<?> getBoxedType() { return FiniteMapping.this.boxedType; }
	/** The getter for the variable's domain vars.
	 * @return the List<Variable> with all domain vars in the same order they where submitted */
	public List<Variable> getDomainVars(){
		return Collections.unmodifiableList(domainSets);
	}
	/**
	 * Tells if the FiniteMapping is constant or not.
	 */
	public boolean isConstant(){
		// True when all values are the same; an empty mapping gives zero distinct values and
		// counts as not constant.
		if((new HashSet<Object>(map.values())).size()==1) return true;
		else return false;
	}
	
	/** Returns the value of the first element of the mapping. */
	public Object getRandomValue(){
		// Takes the value of the lexically smallest key; throws NoSuchElementException on an empty
		// mapping.
		return map.values().iterator().next();
	}

	/** Decrements all positive elements. */
	@SuppressWarnings("unchecked")
	public FiniteMapping decrementIfPositive() {
		if (!type.equals(Integer.class) && !type.equals(int.class)) throw new IllegalArgumentException();
		FiniteMapping<T> map = this;
		List<BinaryPredicate> preds = new ArrayList<BinaryPredicate>();
		// One equality per argument, so only the key itself is redefined.
		for (int k = 0; k < arity(); k++) preds.add(new EqualityBinaryPredicate(ComparableComparator.INTEGER_COMPARATOR));
		for(List<Object> l : this.map.keySet()){
			Integer i = (Integer) this.map.get(l);
			if (i.intValue() > 0) map = map.redef(preds, new DifferentFromNullPredicate<Object>(), (T)new Integer(i - 1), l.toArray());
		}
		return map;
	}

	@Override
	public Iterator<Map.Entry<List<Object>, Object>> iterator() {
		return map.entrySet().iterator();
	}
}
