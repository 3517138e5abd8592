package it.welletor.dei.spy.config;

import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.model.artifacts.StringRepresentationDecoder;
import it.welletor.dei.spy.model.bm.abstraction.AbstractionUtil;
import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.sf.jga.fn.UnaryFunctor;
import net.sf.jga.parser.GenericParser;
import net.sf.jga.parser.ParseException;

/**
 * Named pool of instances. Automatically converts Strings
 * read from declaration into the pool's type.
 * 
 */
public class NamedInstancePool implements Serializable {
	
  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = 5108510949316771627L;
  
	/** Name of the pool from annotation. */
	private String name;
	
	/** Type of the pool from annotation. */
	private Class<?> type;
	
	/** Values of the pool decoded according to type. */
	private List<? extends Object> values;
	
	/**
	 * Unary relations over the pool's type; defaults are built from the values when no predicates
	 * are given.
	 */
	private List<UnaryRelation<? extends Object>> functors;

	/**
	 * Instantiates a new named instance pool from the specified pool annotation.
	 *
	 * @param pool the pool annotation from which instances hold upon
	 */
	public NamedInstancePool(Pool pool) {
		// Controls on arguments
		if (pool == null) throw new IllegalArgumentException("NamedInstancePool: arguments must not be null");
		// Populate from arguments
		String name = pool.name();
		Class<?> type = pool.type();
		String[] values = pool.values();
		String[] predicates = pool.predicates();
		boolean random = pool.random();
		// Initialize 
		init(name, type, values, predicates, random);
	}
	
	/**
	 * Same checks and decoding as the annotation constructor, without the annotation.
	 */
	public NamedInstancePool(String name, Class<?> type, String[] values, String[] predicates, boolean random) {
		init(name, type, values, predicates, random);
	}
	
	/**
	 * Copies the values into a new list as given, with no decoding and no functors.
	 */
	public NamedInstancePool(String name, Class<?> type, List<? extends Object> values) {
		this.name = name;
		this.type = type;
		this.values = new ArrayList<Object>();
		for (Object value : values) ((ArrayList<Object>) this.values).add(value);
		this.functors = new ArrayList<UnaryRelation<? extends Object>>();
	}

	/**
	 * Initializes the instance with specified arguments.
	 *
	 * @param name the name of the pool
	 * @param type the type of the pool
	 * @param values the values the pool
	 * @param predicates the predicate used to determine set of unary functors
	 * @param random generate random values
	 */
	private void init(String name, Class<?> type, String[] values, String[] predicates, boolean random) {
		// Controls on arguments
		if (name == null || type == null || values == null) throw new IllegalArgumentException("NamedInstancePool: pool arguments must not be null");
		// Seeded from the clock, so random pools differ between runs.
		Random randomGenerator = new Random(System.currentTimeMillis());
		// Populate object
		this.name = name;
		this.type = type;
		// Object pools keep the raw declaration strings unchanged.
		if (type.equals(Object.class)) {
			/* For java.lang.Object what is provided is the set of Strings */
			this.values = new ArrayList<Object>();
			for (String s : values) ((ArrayList<Object>) this.values).add(s); 
		} else
		if (type.equals(Integer.class) || type.equals(int.class)) {
			// With random set, only the number of declared values matters, not their content.
			if (random) {
				/* If the user requested random values, then compute an integer and add it to the pool if not already there */
				this.values = new ArrayList<Integer>();
				for (int i = 0; i < values.length; ++i) {
					Integer randomValue = 0;
					/* Prevent duplicate random */
					do {
						// nextInt(536870911) gives 0..536870910; subtracting 268435455 yields
						// -268435455..268435455.
						randomValue = new Integer(randomGenerator.nextInt(536870911) - 268435455);				
					} while (this.values.contains(randomValue)); 					
					((ArrayList<Integer>) this.values).add(randomValue);
				}
			}
			/* Otherwise take provided values */
			else
				this.values = (List<Integer>) StringRepresentationDecoder.decodeIntegers(values);
		} else
		if (type.equals(Float.class) || type.equals(float.class)) {
			this.values = (List<Float>) StringRepresentationDecoder.decodeFloats(values);
		} else
		if (type.equals(Short.class) || type.equals(short.class)) {
			this.values = (List<Short>) StringRepresentationDecoder.decodeShorts(values);
		} else
		if (type.equals(Double.class) || type.equals(double.class)) {
			this.values = (List<Double>) StringRepresentationDecoder.decodeDoubles(values);
		} else
		if (type.equals(Long.class) || type.equals(long.class)) {
			this.values = (List<Long>) StringRepresentationDecoder.decodeLongs(values);
		} else
		if (type.equals(BigDecimal.class)) {
			this.values = (List<BigDecimal>) StringRepresentationDecoder.decodeBigDecimals(values);
		} else
		if (type.equals(BigInteger.class)) {
			this.values = (List<BigInteger>) StringRepresentationDecoder.decodeBigIntegers(values);
		} else
		if (type.equals(String.class)) {
			// With random set, each entry is a distinct lowercase letter a..z, so at most 26
			// values can be declared.
			if (random && values.length > 26) throw new IllegalArgumentException("NamedInstancePool: at most 26 random String values can be declared for pool " + name);
			this.values = new ArrayList<String>();
			for (String s : values) 
				if (!random) 
					((ArrayList<String>) this.values).add(s);
				else {
					String rs = null;
					/* Prevent duplicate random */
					do {
						// 97 is 'a'; adding 0..25 gives 'a'..'z'.
						int randomInt = 97 + randomGenerator.nextInt(26);
						char randomChar = (char) randomInt;
						rs = String.valueOf(randomChar);				
					} while (this.values.contains(rs)); 					
					((ArrayList<String>) this.values).add(rs);					
				}
		} else
		if (type.equals(Boolean.class) || type.equals(boolean.class)) {
			this.values = new ArrayList<Boolean>();
			// Boolean.valueOf maps any text other than "true" (case-insensitive) to false.
			for (String s : values)
				((ArrayList<Boolean>) this.values).add(Boolean.valueOf(s));
		} else if (type.equals(Character.class) || type.equals(char.class)) {
			this.values = new ArrayList<Character>();
			// Only the first character of each string is kept; an empty string throws an
			// ArrayIndexOutOfBoundsException.
			for (String s : values) {
				((ArrayList<Character>) this.values).add(s.toCharArray()[0]);
			}
		} else
			throw new IllegalArgumentException("NamedInstancePool: I don't know how to decode values for " + type + "class");
		
		/* Parse the predicates if provided, otherwise build the default functors */		
		functors = new ArrayList<UnaryRelation<? extends Object>>();
		// An empty predicates array, the annotation default, selects the default functors.
		if (predicates != null && predicates.length > 0) {
			GenericParser parser = new GenericParser();
			try {
				// Each predicate, such as "x > 3", becomes a relation that prints as its text.
				for (final String predicate : predicates) {
					final UnaryFunctor<Object, Boolean> functor = parser.parseUnary(predicate, (Class<Object>) type, Boolean.class);
					functors.add(new UnaryRelation<Object>(null) {
						{ setFunctor(functor); }
						@Override
						public String toString() { return predicate; }
					});
				}
			} catch (ParseException e) {
				// The ParseException is kept as the cause.
				throw new IllegalArgumentException("NamedInstancePool: Error parsing predicates for " + type + " named " + name, e);
			}
		} else 
			functors = AbstractionUtil.buildDefaultFunctors(this.values, type);
	}

	/**
	 * Gets the name of the pool.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the type of the pool.
	 *
	 * @return the type
	 */
	public Class<?> getType() {
		return type;
	}

	/**
	 * Iterates the pool values.
	 *
	 * @return the iterator
	 */
	public Iterator<? extends Object> iterator() {
		return values.iterator();
	}

	public Iterator<UnaryRelation<? extends Object>> functorIterator() {
		return functors.iterator();
	}
	
	/**
	 * Gets the pool of values (in an array).
	 *
	 * @return the values
	 */
	public Object[] pool() {
		// Returns a fresh array; changes to it do not reach the pool.
		return values.toArray();
	}

}
