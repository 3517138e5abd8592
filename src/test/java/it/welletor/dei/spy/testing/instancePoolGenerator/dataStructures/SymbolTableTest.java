/*
 * Exercises scoped symbol lookup: a class-level table holds fields, and child tables made for
 * methods hold locals. A local in foo hides the field of the same name only inside foo, while bar
 * still resolves it as the int field. Type names given as strings, arrays included, resolve to
 * Class objects.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.dataStructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SymbolTableTest {

	@Test
	public void localShadowsFieldOnlyInItsMethod() {
		SymbolTable suite = new SymbolTable("examples.TestSuite", null);
		suite.addSymbol("a", "int");
		suite.addSymbol("field", "String");
		// foo and bar hang from the same parent, so the symbol added to foo next is not seen from
		// bar.
		SymbolTable foo = suite.getChildSymbolTable("foo", ScopeType.Method);
		SymbolTable bar = suite.getChildSymbolTable("bar", ScopeType.Method);
		foo.addSymbol("a", "String");

		assertEquals("examples.TestSuite.foo", foo.getScope());
		assertEquals(String.class, foo.getSymbolType("a"));
		assertFalse(foo.isField("a"));
		assertEquals(int.class, bar.getSymbolType("a"));
		assertTrue(bar.isField("a"));
		assertTrue(foo.isField("field"));
	}

	@Test
	public void arrayTypesAndTypeNamesResolve() {
		SymbolTable table = new SymbolTable("examples.TestSuite", null).getChildSymbolTable("foo", ScopeType.Method);
		table.addSymbol("data", "byte[]");
		assertEquals(byte[].class, table.getSymbolType("data"));
		// an undeclared name is a type, as the scope of Integer.valueOf(1)
		assertEquals(Integer.class, table.getSymbolType("Integer"));
	}
}
