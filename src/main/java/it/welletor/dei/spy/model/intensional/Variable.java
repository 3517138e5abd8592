package it.welletor.dei.spy.model.intensional;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A data type representing an instantiable variable
 * 
 * A STAR-type variable accepts any value and keeps no domain observations.
 * 
 * A variable WITH domain observations can be iterated in order, accessed,
 * assigned, and such. 
 */
public class Variable<T> implements Iterable<T>, Serializable {
	/**
	 * default serial version UID
	 */
	private static final long serialVersionUID = -5081993933188248272L;

	/**
	 * This map holds the 1:1 correspondence between primitive types and corresponding
	 * boxed types
	 */
	private static final Map<Class<?>, Class<?>> primitive2boxedTypes = new HashMap<Class<?>, Class<?>>();
	
	/**
	 * Initialization of static class fields
	 */
	static {
		// Each numeric, boolean and char primitive is mapped to its wrapper class.
		primitive2boxedTypes.put(int.class, Integer.class);
		primitive2boxedTypes.put(double.class, Double.class);
		primitive2boxedTypes.put(float.class, Float.class);
		primitive2boxedTypes.put(boolean.class, Boolean.class);
		primitive2boxedTypes.put(char.class, Character.class);
		primitive2boxedTypes.put(long.class, Long.class);
		primitive2boxedTypes.put(short.class, Short.class);
		primitive2boxedTypes.put(byte.class, Byte.class);
	}
	
	/**
	 * this variable's type
	 */
	private Class<T> type = null;
	
	/**
	 * In case this variable's type is a primitive type, we maintain the boxed type 
	 * here for convenience
	 */
	private Class<T> boxedType = null;
	
	/**
	 * this variable's name
	 */
	private String name = null;
	
	/**
	 * this variable's domain of observations, an ordered list
	 */
	private List<T> domain = null;
	
	/**
	 * this list is initially null: it is constructed when we have one or more exceptional values
	 * (contained in the corresponding portions of domain)
	 */
	private List<ExceptionalValue<?>> exceptionalValues = null;
	
	/**
	 * this list is initially null: it is constructed when we have one or more exceptional values
	 * (contained in the corresponding portions of domain)
	 */
	private List<Object> mixedDomain = null;
	
	/**
	 * control flag
	 */
	private boolean containsExceptionalValues = false;

	/**
	 * the structure against which this variable is instantiated
	 */
	private VariableDirector director = null;
	
	/**
	 * true if this variable is a star-type variable
	 */
	private boolean star = false;
	
	/**
	 * package-level constructor to be used by VariableDirector and subclasses
	 * 
	 * @param name
	 * @param type
	 */
	Variable(VariableDirector director, String name, Class<T> type) {
		// check primitive type
		if (primitive2boxedTypes.containsKey(type)) {
			// The unchecked cast holds because each map entry pairs a primitive with its own
			// wrapper class.
			boxedType = (Class<T>) primitive2boxedTypes.get(type);
		} else {
			boxedType = type;
		}
		this.director = director;
		this.type = type;
		this.name = name;
		// Only named variables get a domain list; a star variable leaves it null, so domainSize,
		// put with a null guard and merge must not reach it for a star.
		this.domain = new ArrayList<T>();
	}
	
	/**
	 * package-level constructor to be used by VariableDirector only
	 * 
	 * Constructs a star-type variable
	 * 
	 * @param type
	 */
	Variable(VariableDirector director, Class<T> type) {
		this.director = director;
		this.type = type;
		this.boxedType = primitive2boxedTypes.containsKey(type) ? (Class<T>) primitive2boxedTypes.get(type) : type;
		this.name = "*"; // star variable explicitly have name *
		this.star = true;
	}
	
	/**
	 * Returns the size of this variable's domain
	 * 
	 * @return
	 */
	public int domainSize() {
		// Counts every slot, including the null placeholders left by putExceptional, so it equals
		// the mixed domain length once exceptions exist.
		return this.domain.size();
	}

	/**
	 * Returns true if and only if this variable is a star-type variable
	 * 
	 * @return
	 */
	public boolean isStar() {
		return this.star;
	}
	
	/**
	 * Checks if the passed value is in this variable's domain
	 * 
	 * @param o
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean contains(Object o) {
		// A star accepts anything; otherwise the check uses equals on the domain, and a null
		// argument matches any null slot, including an exceptional placeholder.
		if (this.star) 
			return true;
		else  
			return this.domain.contains((T) o);
	}
	
	/**
	 * Gets the type of this variable
	 * 
	 * @return
	 */
	public Class<T> getType() {
		return this.type;
	}
	
	/**
	 * Returns this variable name
	 * 
	 * @return
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Returns an iterator for the domain observations of this variable
	 * 
	 * @throws RuntimeException in case of star-type variable
	 */
	@Override
	public Iterator<T> iterator() {
		if (this.star) {
			throw new RuntimeException("Cannot iterate on star variables");
		} else {
			return this.domain.iterator();
		}
	}
	
	/**
	 * With exceptions present this walks the mixed list, where exceptional values sit in their own
	 * slots; otherwise it walks the plain domain.
	 */
	public Iterator<?> mixedIterator() {
		if (containsExceptionalValues) {
			return mixedDomain.iterator();
		} else {
			return domain.iterator(); 
		}
	}
	
	/**
	 * Adds the passed exceptional value to the domain of this variable
	 * 
	 * @param e
	 */
	@SuppressWarnings("unchecked")
	public <E extends Throwable> void putExceptional(ExceptionalValue<?> e) {
		// The first exceptional value builds both side lists and pads them to the current domain
		// length, keeping all three lists index-aligned.
		if (this.exceptionalValues==null) {
			this.exceptionalValues = new ArrayList<ExceptionalValue<?>>(this.domainSize());
			this.mixedDomain = new ArrayList<Object>(this.domainSize());
			containsExceptionalValues = true;
			//	align
			for (Object elem: domain) {
				// A null here means "no exception at this index"; for example, a domain of [a, b]
				// gives exceptionalValues [null, null] before the new entry is appended.
				exceptionalValues.add(null);
				mixedDomain.add(elem);
			}
		}
		this.exceptionalValues.add(e);
		this.mixedDomain.add(e);
		// The domain gets a null at the same index as the exception, so domain, exceptionalValues
		// and mixedDomain always have equal length.
		this.domain.add(null);
	}

	/**
	 * After the first exceptional value, put also extends exceptionalValues and mixedDomain, so
	 * all three lists stay index-aligned.
	 */
	public void put(T value) {
		if (this.star) {
			// all values are accepted in star-type variables, and we do not keep track of their actual observations 
		} else {
			if (value == null) {
				this.domain.add(null);
			} else if (this.type.isAssignableFrom(value.getClass()) || type.isPrimitive() || value.getClass().isPrimitive()) {
				this.domain.add(value);
			} else {
				throw new IllegalArgumentException("Object "+value.toString()+" cannot be assigned to the domain of variable "+this.name+" of type "+this.type);
			}
			if (containsExceptionalValues) {
				this.exceptionalValues.add(null);
				this.mixedDomain.add(value);
			}
		}
	}
	
	/**
	 * Two variables are equal if and only if they:
	 * 		1) have the same type
	 * 		2) have the same domains
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean equals(Object o) {
		if (o instanceof Variable) {
			Variable vo = (Variable) o;
			// Two variables of one director with the same type and domain are equal even when their
			// names differ; hashCode ignores the name so equal objects hash alike.
			if (this.director.equals(vo.director) && this.type.equals(vo.getType()) && (this.domain == null ? vo.domain == null : this.domain.equals(vo.domain))) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	@Override
	public int hashCode() {
		// Uses the type only, since equals ignores the name.
		return this.type.hashCode();
	}

	
	/**
	 * Returns the director of this variable
	 * 
	 * @return
	 */
	public VariableDirector getDirector() {
		return this.director;
	}

	/**
	 * Merge this variable with the passed one
	 * 
	 * Repeated domain values appear repeatedly
	 * 
	 * This changes the internal representation of this object
	 * 
	 * @param a
	 */
	@SuppressWarnings("rawtypes")
	public void merge(Variable a) {
		if (this.isStar() || a.isStar()) {
			throw new Error("Unable to merge a variable with Star");
		} 
		// The check runs only when assertions are enabled; otherwise domains of different types
		// are merged silently.
		assert(this.getType().equals(a.getType()));

		if (!this.containsExceptionalValues) {
			if (a.containsExceptionalValues) {
				this.containsExceptionalValues = true;
				// This is the same alignment as in putExceptional: existing slots get null
				// exceptions, then the other variable's aligned lists are appended.
				this.exceptionalValues= new ArrayList<ExceptionalValue<?>>(this.domainSize());
				this.mixedDomain = new ArrayList<Object>(this.domainSize());
				for (Object e: domain) {
					exceptionalValues.add(null);
					mixedDomain.add(e);
				}
				this.mixedDomain.addAll(a.mixedDomain);
				this.exceptionalValues.addAll(a.exceptionalValues);
			}
			this.domain.addAll(a.domain);
		}
		else {
			if (!a.containsExceptionalValues) {
				// The other variable has no side lists, so one null exception is appended for each
				// of its slots to keep the lists aligned.
				for (Object e: a.domain) {
					exceptionalValues.add(null);
				}
				this.domain.addAll(a.domain);
				this.mixedDomain.addAll(a.domain);
				return;
			}
			this.domain.addAll(a.domain);
			this.exceptionalValues.addAll(a.exceptionalValues);
			this.mixedDomain.addAll(a.mixedDomain);
		}		
	}
	
	/**
	 * Two variables are compatible if and only if they have:
	 * 		1) the same type
	 * 		2) the same name
	 * 
	 * @param v
	 * @return
	 */
	public boolean isCompatibleWith(Variable<T> v) {
		if (this.type.equals(v.type) && this.name.equals(v.name)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns a string representation of the domain, including exceptional values if any
	 * @return
	 */
	public String domainRep() {
		if (!containsExceptionalValues) {
			return domain.toString();
		} else {
			return mixedDomain.toString();
		}
	}
	
	/**
	 * Returns the domain observations for this variable
	 * 
	 * @return
	 */
	public List<T> getDomainObservations() {
		return new ArrayList<T>(this.domain);
	}
	
	/**
	 * Returns the domain set for this variable
	 * @return
	 */
	public Set<T> domainSet() {
		HashSet<T> domainSet = new HashSet<T>(this.domain); 
		if (containsExceptionalValues) {
			// Null placeholders are removed only when exceptions exist, so a genuine null that was
			// put into such a variable is dropped as well.
			domainSet.remove(null);
		}
		return domainSet;
	}
	
	/**
	 * Returns the domain set in sorted order
	 * 
	 * @return
	 */
	public SortedSet<T> sortedDomainSet() {
		// The TreeSet below would reject the null placeholders and values that are not Comparable,
		// so both cases are refused up front.
		if (containsExceptionalValues || !Comparable.class.isAssignableFrom(type)) {
			throw new UnsupportedOperationException("Unable to sort values on the class, it's either not naturally comparable or contains exceptional values");
		}
		TreeSet<T> domainSet = new TreeSet<T>(this.domain);
		return domainSet;
	}
	
	/**
	 * Returns the domain set for this variable, including exceptional values
	 * @return
	 */
	public Set<?> mixedDomainSet() {
		if (!containsExceptionalValues) {
			return new HashSet<T>(this.domain);
		} else {
			return new HashSet<Object>(this.mixedDomain);
		}
	}
	
	/**
	 * Returns the exception set for this variable
	 * 
	 * @return
	 */
	public Set<ExceptionalValue> exceptionSet() {
		// exceptionalValues is null until the first exceptional value is added.
		if (exceptionalValues == null) return new HashSet<ExceptionalValue>();
		Set<ExceptionalValue> result = new HashSet<ExceptionalValue> (exceptionalValues);
		result.remove(null);
		return result;
	}
	
	public Class<T> getBoxedType() {
		return this.boxedType;
	}

	public boolean containsExceptionalValues() {
		return containsExceptionalValues;
	}
}
