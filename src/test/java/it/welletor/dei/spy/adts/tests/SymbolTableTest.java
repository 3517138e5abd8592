package it.welletor.dei.spy.adts.tests;

import it.welletor.dei.spy.adts.SymbolTable;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SymbolTableTest {
	private SymbolTable st =null;
	@Before public void setUp() throws Exception {
		st = new SymbolTable();
	}
	
	@After public void tearDown() throws Exception {
		st=null;
	}

	@Test public void testEnterBlock()  {
		st.addId("x", "int");
		st.enterBlock();
		st.addId("x", "int");
		// After leaving, the outer block with its own "x" is current again, so isInBlock holds.
		st.leaveBlock();
		Assert.assertTrue(st.isInBlock("x"));
		
	}

	@Test public void testAddId()  {
		st.addId("x", "int");
		Assert.assertTrue(st.isInBlock("x"));
		Assert.assertEquals("int", st.retrieve("x"));
		// Adding an id again in the same block replaces its attribute.
		st.addId("x", "float");
		Assert.assertEquals("float", st.retrieve("x"));
	}

	@Test public void testLeaveBlock()  {
		st.addId("x", "int");
		st.enterBlock();
		st.addId("y", "float");
		st.leaveBlock();
		Assert.assertEquals(new Integer(1), st.depth());
		Assert.assertTrue(st.isInBlock("x"));
		Assert.assertFalse(st.isInBlock("y"));
		// Leaving the outermost block leaves a fresh empty one.
		st.leaveBlock();
		Assert.assertEquals(new Integer(1), st.depth());
		Assert.assertFalse(st.isInBlock("x"));
	}

	@Test public void testDepth()  {
		Assert.assertEquals(new Integer(1), st.depth());
		st.enterBlock();
		st.enterBlock();
		Assert.assertEquals(new Integer(3), st.depth());
		st.leaveBlock();
		Assert.assertEquals(new Integer(2), st.depth());
	}

	@Test public void testIsInBlock()  {
		Assert.assertFalse(st.isInBlock("x"));
		st.addId("x", "int");
		Assert.assertTrue(st.isInBlock("x"));
		// An id of an enclosing block is not in the current one.
		st.enterBlock();
		Assert.assertFalse(st.isInBlock("x"));
	}

	@Test public void testRetrieve()  {
		Assert.assertNull(st.retrieve("x"));
		st.addId("x", "int");
		st.addId("y", "int");
		st.enterBlock();
		st.addId("x", "float");
		// The innermost declaration hides the outer one; other ids resolve outwards.
		Assert.assertEquals("float", st.retrieve("x"));
		Assert.assertEquals("int", st.retrieve("y"));
		st.leaveBlock();
		Assert.assertEquals("int", st.retrieve("x"));
	}

}
