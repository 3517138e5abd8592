/*
 * Builds the lists of unary relations (functors) that split the values a member can return into
 * abstract cases. buildDefaultFunctors picks a generator by value class. Numeric classes get a
 * null case, a below-minimum case, point and gap intervals and an above-maximum case. Booleans get
 * null, true and false. String, Character and Object get null, one equality per given value and a
 * catch-all for everything else. generateFunctors instead reads ready-made functors from the
 * instance pool configured for a member, and isConcrete and isExceptional classify a relation by
 * its class.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import it.welletor.dei.spy.config.NamedInstancePool;
import it.welletor.dei.spy.generics.GenericsUtil;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.terms.OperationApplication;

import java.lang.invoke.MethodType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class AbstractionUtil {

	/**
	 * Returns the functors of the return type instance pool configured for the
	 * supplied member in the mining configuration.
	 * @param m
	 * @return an empty set if no instance pool is configured
	 */
	public static Set<UnaryRelation<? extends Object>> generateFunctors(MemberAccessor m) {

		Set<UnaryRelation<? extends Object>> result = new HashSet<UnaryRelation<? extends Object>>();
		Iterator<UnaryRelation<? extends Object>> iterator = null;
		// The pool comes from the mining configuration of the member's software accessor; a null
		// pool leaves the result empty.
		NamedInstancePool ip = m.getSoftwareAccessor().getConfiguration(SoftwareArtifactConfigurationType.MINING_CONFIGURATION).getReturnTypeInstancePool(m);
		if (ip != null) {
			iterator = ip.functorIterator();
			while (iterator.hasNext()) {
				result.add(iterator.next());
			}

		}

		return result;
	}

	/**
	 * Resolves the exception types declared by the method of this operation.
	 * No exception functors are built, so the returned list is empty.
	 * @param op
	 * @return
	 */
	public static List<UnaryRelation<? extends Object>> generateExceptionFunctors(OperationApplication op) {
		MethodAccessor method = op.getMember();
		Type[] exceptions = method.getGenericExceptionTypes();
		List<Class> exceptionClasses = new ArrayList<Class>();
		List<UnaryRelation<? extends Object>>  exceptionFunctors = new ArrayList<UnaryRelation<? extends Object>>();

		// Transform the generic exceptions as concrete classes handlable
		// by the functor generator
		for (Type t: exceptions) {
			if (!t.getClass().isAssignableFrom(RuntimeException.class)) {
				exceptionClasses.add(GenericsUtil.resolveGenericType(method.getSoftwareAccessor(), t));
			}
		}

		return exceptionFunctors;
	}

	/**
	 * Any EquivalenceUnaryRelation, such as EqualsUnaryRelation or the state membership relations,
	 * counts as concrete.
	 */
	public static boolean isConcrete(UnaryRelation<?> p) {
		if (p instanceof EquivalenceUnaryRelation) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isExceptional(UnaryRelation<?> p) {
		if (p instanceof ExceptionalValueRelation) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public static List<UnaryRelation<? extends Object>> buildDefaultFunctors(List<? extends Object> values, Class type) {

		List<UnaryRelation<? extends Object>> result = new ArrayList<UnaryRelation<? extends Object>>();
		// A primitive type is boxed, so the casts and the relations built below accept its values.
		type = MethodType.methodType(type).wrap().returnType();
		if (type.equals(Integer.class) || type.equals(int.class)) {
			result.addAll(AbstractionUtil.generateNumericAbstractions((List) values, type));
		} else if (type.equals(Float.class) || type.equals(float.class)) {
			result.addAll(AbstractionUtil.generateNumericAbstractions((List) values, type));
		} else if (type.equals(Short.class) || type.equals(short.class)) {
			result.addAll(AbstractionUtil.generateNumericAbstractions((List) values, type));
		} else if (type.equals(Double.class) || type.equals(double.class)) {
			result.addAll(AbstractionUtil.generateNumericAbstractions((List) values, type));
		} else if (type.equals(Long.class) || type.equals(long.class)) {
			result.addAll(AbstractionUtil.generateNumericAbstractions((List) values, type));
		} else if (type.equals(BigDecimal.class)) {
			result.addAll(AbstractionUtil.generateNumericAbstractions((List) values, type));
		} else if (type.equals(BigInteger.class)) {
			result.addAll(AbstractionUtil.generateNumericAbstractions((List) values, type));
		} else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
			result.addAll(AbstractionUtil.generateBooleanAbstractions((List<Boolean>)values, type));
		} else if (type.equals(Object.class)) {
			result.addAll(AbstractionUtil.generateObjectFunctors((List<Object>)values));
		} else if (type.equals(String.class)) {
			result.addAll(AbstractionUtil.generateFunctorsForImmutableClasses(values, type));
		} else if (type.equals(Character.class)) {
			result.addAll(AbstractionUtil.generateFunctorsForImmutableClasses(values, type));
		} else {
			// No functors for this type
			throw new IllegalArgumentException("NamedInstancePool: I don't know how to decode values for " + type + "class"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result;
	}

	/**
	 * Relations come out in the order null, one equality per value, then a catch-all for
	 * everything not in the list; duplicates in values are kept, since the list is copied as
	 * given.
	 */
	private static <E> List<UnaryRelation<E>> generateFunctorsForImmutableClasses(List<E> values, Class<E> type) {

		ArrayList<E> diffValues = new ArrayList<E>(values);
		ArrayList<UnaryRelation<E>> result = new ArrayList<UnaryRelation<E>>();

		result.add(new ReferenceEqualsUnaryRelation<E>(null));
		for (E value : diffValues) {
			result.add(new EqualsUnaryRelation<E>(value, type));
		}
		// null joins the excluded list only after the equality loop, because an
		// EqualsUnaryRelation built for null would fail when its constructor calls
		// value.toString().
		diffValues.add(null);
		result.add(new EverythingElseRelation<E>(diffValues, type));
		return result;
	}

	/**
	 * values must be non-empty, since first() on an empty TreeSet throws NoSuchElementException;
	 * sorting through the TreeSet also drops duplicates.
	 */
	private static <T extends Comparable<? super T>> List<UnaryRelation<T>> generateNumericAbstractions(List<T> values, Class<T> type) {
		ArrayList<UnaryRelation<T>> result = new ArrayList<UnaryRelation<T>>();
		result.add(new ReferenceEqualsUnaryRelation<T>(null));
		SortedSet<T> set = new TreeSet<T>(values);
		T first = set.first();
		result.add(new NumericLessThanRelation<T>(first, type));
		T previous = set.first();
		// For Integer values [5, 1, 3, 3] the set is {1, 3, 5} and the output is null, < 1, = 1,
		// between 1 and 3, = 3, between 3 and 5, = 5, > 5. On the first pass previous equals
		// value, so no interval comes before the first point.
		for (T value : set) {
			Boolean intervalFunctorNeeded = true;
			if (type.equals(Integer.class) || type.equals(int.class)) {
				Integer prevInt = (Integer) type.cast(previous) ;
				Integer thisInt = (Integer) type.cast(value) ;
				// For integers the gap interval is skipped between neighbours such as 2 and 3,
				// which have no integer between them.
				if (prevInt == thisInt - 1) {
					intervalFunctorNeeded = false;
				}
			}
			if (intervalFunctorNeeded && (!previous.equals(value))) {
				result.add(new NumericBetweenRelation<T>(previous, value, type));
			}
			result.add(new EqualsUnaryRelation<T>(value, type));
			previous = value;
		}
		T last = set.last();
		result.add(new NumericGreaterThanRelation<T>(last, type));
		return result;
	}

	/**
	 * The given values are not read; the three cases cover every Boolean.
	 */
	private static List<UnaryRelation<Boolean>> generateBooleanAbstractions(List<Boolean> values, Class<?> type) {
		ArrayList<UnaryRelation<Boolean>> result = new ArrayList<UnaryRelation<Boolean>>();

		result.add(new ReferenceEqualsUnaryRelation<Boolean>(null));
		result.add(new EqualsUnaryRelation<Boolean>(new Boolean(true), Boolean.class));
		result.add(new EqualsUnaryRelation<Boolean>(new Boolean(false), Boolean.class));
		return result;
	}

	/**
	 * Same shape as generateFunctorsForImmutableClasses, fixed to Object.class; the copy keeps the
	 * caller's list unchanged when null is appended.
	 */
	private static List<UnaryRelation<Object>> generateObjectFunctors(List<Object> values) {

		List<Object> diffValues = new ArrayList<Object>();
		ArrayList<UnaryRelation<Object>> result = new ArrayList<UnaryRelation<Object>>();

		for (Object s : values) {
			diffValues.add(s);
		}

		result.add(new ReferenceEqualsUnaryRelation<Object>(null));
		for (Object value : diffValues) {
			result.add(new EqualsUnaryRelation<Object>(value, Object.class));
		}
		diffValues.add(null);
		result.add(new EverythingElseRelation<Object>(diffValues, Object.class));
		return result;
	}
}
