/*
 * Checks a mapping over three variables, one each of String, Double and Boolean, whose tuples all
 * start at -1. It covers lookups of every listed tuple, a lookup with a key outside the domain, an
 * argument list that must be rejected, and an increment expected to add one only to positive
 * values while keeping the value and domain types. A fresh director and mapping come from setUp
 * before each test.
 */
package it.welletor.dei.spy.model.intensional.tests;

import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.relations.EqualityRelation;
import it.welletor.dei.spy.model.relations.Relation;
import it.welletor.dei.spy.util.LexicalComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FiniteMappingTest {
	private FiniteMapping<Integer> map = null; 
	private VariableDirector dir = null;
	
	LexicalComparator<Object> c = new LexicalComparator<Object>();
	Relation<Object> rel = new EqualityRelation<Object>(c);
	
	@Before
	public void setUp() {
		List<Variable> domain = new ArrayList<Variable>();
		dir = new VariableDirector();
		Variable<String> v1 = dir.construct(String.class);
		v1.put("a");
		v1.put("b");
		v1.put("c");
		Variable<Double> v2 = dir.construct(Double.class);
		v2.put(0.0);
		v2.put(1.5);
		v2.put(3.0);
		Variable<Boolean> v3 = dir.construct(Boolean.class);
		v3.put(true);
		v3.put(false);
		domain.add(v1);
		domain.add(v2);
		domain.add(v3);
		// Three, three and two observed values give 3 × 3 × 2 = 18 tuples, each starting at the
		// value -1.
		map = new FiniteMapping<Integer>(Integer.class, domain, -1);
	}
	
	@Test
	public void testF() {
		List<Object> elem = new ArrayList<Object>();
		elem.add("a");
		elem.add(0.0);
		elem.add(false);
		Integer f = (Integer) map.f(elem);
		Assert.assertEquals(f, new Integer(-1));
		
		// The varargs form of f takes values in the order v1, v2, v3 and is expected to match the
		// list form for each of the 18 combinations.
		Assert.assertEquals(Integer.valueOf(-1), map.f("a", 0.0, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("a", 0.0, false));
		Assert.assertEquals(Integer.valueOf(-1), map.f("a", 1.5, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("a", 1.5, false));
		Assert.assertEquals(Integer.valueOf(-1), map.f("a", 3.0, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("a", 3.0, false));

		Assert.assertEquals(Integer.valueOf(-1), map.f("b", 0.0, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("b", 0.0, false));
		Assert.assertEquals(Integer.valueOf(-1), map.f("b", 1.5, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("b", 1.5, false));
		Assert.assertEquals(Integer.valueOf(-1), map.f("b", 3.0, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("b", 3.0, false));

		Assert.assertEquals(Integer.valueOf(-1), map.f("c", 0.0, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("c", 0.0, false));
		Assert.assertEquals(Integer.valueOf(-1), map.f("c", 1.5, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("c", 1.5, false));
		Assert.assertEquals(Integer.valueOf(-1), map.f("c", 3.0, true));
		Assert.assertEquals(Integer.valueOf(-1), map.f("c", 3.0, false));

	}

	@Test
	public void testF2() {
		List<Object> elem = new ArrayList<Object>();
		// "d" is not in the domain of v1; the list lookup does not reject the tuple but falls
		// back to the initial value.
		elem.add("d");
		elem.add(0.0);
		elem.add(false);
		Assert.assertEquals(Integer.valueOf(-1), map.f(elem));
	}
	
	@Test(expected=IllegalArgumentException.class)
	public void testF3() {
		// The test expects rejection when a Double stands in the first position, where the first
		// variable holds Strings.
		map.f(0.0,0.3,true);
	}	
	
	@Test
	public void incrementIfPositiveChangesEachKeyAloneAndKeepsTheTypes() {
		map.set(2, "a", 0.0, true);
		map.set(5, "a", 1.5, true);
		// After the two set calls, 2 and 5 become 3 and 6, while the untouched -1 stays -1 because
		// it is not positive.
		FiniteMapping<Integer> incremented = map.incrementIfPositive();
		Assert.assertEquals(Integer.valueOf(3), incremented.f("a", 0.0, true));
		Assert.assertEquals(Integer.valueOf(6), incremented.f("a", 1.5, true));
		Assert.assertEquals(Integer.valueOf(-1), incremented.f("a", 3.0, true));
		Assert.assertEquals(Integer.class, incremented.getBoxedType());
		// The domain types are expected in the order the variables were added to the domain list
		// in setUp.
		Assert.assertEquals(Arrays.asList(String.class, Double.class, Boolean.class), incremented.getDomainTypes());
		// equal mappings hash alike
		Assert.assertEquals(1, new HashSet<FiniteMapping<Integer>>(Arrays.asList(incremented, map.incrementIfPositive())).size());
	}

	@Test
	public void testException() {
		// Two exceptions of the same class and message print alike, because Throwable.toString
		// joins the class name and the message.
		Exception x = new ArrayIndexOutOfBoundsException("x");
		Exception y = new ArrayIndexOutOfBoundsException("x");
		Assert.assertEquals(x.toString(), y.toString());
	}
	
}
