/*
 * Builds a mapping over one String variable whose every tuple starts at a null value, then checks
 * that lookups return that null and that a redefinition driven by a comparison predicate replaces
 * only the matching rows. The JUnit setUp rebuilds the director, the variable and the mapping
 * before each test, so no test sees changes made by another.
 */
package it.welletor.dei.spy.model.intensional.tests;

import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.predicates.BinaryPredicate;
import it.welletor.dei.spy.model.predicates.EqualityBinaryPredicate;
import it.welletor.dei.spy.model.predicates.GreaterThanBinaryPredicate;
import it.welletor.dei.spy.model.predicates.GreaterThanOrEqualToBinaryPredicate;
import it.welletor.dei.spy.model.predicates.LessThanBinaryPredicate;
import it.welletor.dei.spy.model.predicates.LessThanOrEqualToBinaryPredicate;
import it.welletor.dei.spy.model.predicates.UniversalPredicate;
import it.welletor.dei.spy.util.LexicalComparator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FiniteMappingNullDefaultTest {
	private FiniteMapping<String> map = null; 
	private VariableDirector dir = null;
	
	/**
	 * Every predicate field below compares its operands through this one lexical comparator.
	 */
	LexicalComparator<Object> c = new LexicalComparator<Object>();
	BinaryPredicate<?,?> rel = new EqualityBinaryPredicate<Object>(c);
	BinaryPredicate<?,?> lt = new LessThanBinaryPredicate<Object>(c);
	BinaryPredicate<?,?> lte = new LessThanOrEqualToBinaryPredicate<Object>(c);
	BinaryPredicate<?,?> gt = new GreaterThanBinaryPredicate<Object>(c);
	BinaryPredicate<?,?> gte = new GreaterThanOrEqualToBinaryPredicate<Object>(c);

	
	@Before
	public void setUp() {
		List<Variable> domain = new ArrayList<Variable>();
		dir = new VariableDirector();
		Variable<String> v1 = dir.construct(String.class);
		v1.put("k1");
		v1.put("k2");
		v1.put("k3");
		domain.add(v1);
		// The third argument is the initial value of every tuple; here it is null, so each of k1,
		// k2 and k3 maps to null until redefined.
		map = new FiniteMapping<String>(String.class, domain, null);
		
		/*
		v1 in {k1,k2,k3}
		v1 	| f(v1)
		--------------
		k1	| null
		k2	| null
		k3	| null
		 */
	}
	
	@Test
	public void testF() {
		List<Object> elem = new ArrayList<Object>();
		elem.add("k1");
		// The cast succeeds even though the mapping holds Strings, because a null reference can be
		// cast to any type.
		Integer f = (Integer) map.f(elem);
		assert(f==null);
	}
	
	@Test
	public void testRedefine() {
		List<Object> elem = new ArrayList<Object>();
		elem.add("k1");
		List<BinaryPredicate> lp = new ArrayList<BinaryPredicate>();
		lp.add(gt);
		// With gt against "k2" as the pivot, only "k3" compares greater lexically, so the test
		// expects k3 alone to take "v2" while k1 and k2 keep the null default.
		FiniteMapping<String> res = map.redef(lp, new UniversalPredicate<Object>(), "v2", "k2");
		/*
		res==[v1 in {k1,k2,k3} | f(v1) in {v2}]
		v1 	| f(v1)
		--------------
		k1	| null
		k2	| null
		k3	| v2
		 */
		Assert.assertNull(res.f("k1"));
		Assert.assertNull(res.f("k2"));
		Assert.assertEquals("v2",res.f("k3"));
	}	
}
