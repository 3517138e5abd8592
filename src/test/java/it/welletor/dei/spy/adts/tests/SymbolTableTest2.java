package it.welletor.dei.spy.adts.tests;

import it.welletor.dei.spy.adts.SymbolTable;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SymbolTableTest2 {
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
		// These stubs always fail, so the class never passes as a whole.
		Assert.fail("Not yet implemented");
	}

	@Test public void testLeaveBlock()  {
		Assert.fail("Not yet implemented");
	}

	@Test public void testDepth()  {
		Assert.fail("Not yet implemented");
	}

	@Test public void testIsInBlock()  {
		Assert.fail("Not yet implemented");
	}

	@Test public void testRetrieve()  {
		Assert.fail("Not yet implemented");
	}

}
