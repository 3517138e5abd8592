package it.welletor.dei.spy.adts.tests;

import it.welletor.dei.spy.adts.MTStack;

import java.util.EmptyStackException;
import java.util.Random;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TraversableStackTests {

	MTStack t; 
	
	@Before public void setUp() throws Exception {
		t=new MTStack();
	}

	@After public void tearDown() throws Exception {
		t=null;
	}

	@Test public void testEmptyTraversableStackSize() {
		// The expected and actual arguments are swapped; this only affects the failure message.
		Assert.assertEquals("Empty TS should have size equal to zero",t.size(), new Integer(0));
	}
	
	@Test(expected = EmptyStackException.class)
	public void testEmptyTraversableStackPos() {
		// pos and read on an empty stack must throw EmptyStackException; pop removes the last
		// element of the list unchecked, so it fails with IndexOutOfBoundsException.
		t.pos();
	}
	
	@Test(expected = IndexOutOfBoundsException.class)
	public void testEmptyTraversableStackPop() {
		t.pop();
	}
	
	@Test(expected = EmptyStackException.class)
	public void testEmptyTraversableStackRead() {
		t.read();
	}

	@Test public void testPush() {
		for(int i=0;i<10;i++) {
			// Each push must move the cursor to the new top, so read returns it.
			t.push("a");
			Assert.assertEquals("",t.size(), new Integer(i+1));
			Assert.assertEquals("",t.read(), "a");
		}
	}

	@Test public void testRead() {
		Random r = new Random(System.currentTimeMillis());
		
		{
			
			int elems=0;
			
				{
					// abs of the remainder is 0..699, plus 1 gives 1..700 elements, never zero.
					elems = Math.abs( r.nextInt()%700)+1;
					String[] strings=new String[elems];
					// push elems strings
					for(int i=0;i<elems;i++) {
						strings[i]=""+r.nextDouble();
						t.push(strings[i]);
					}
					
					// read all strings three times, from top to bottom
					for(int i=0;i<3*elems;i++) {
						// i%elems walks from the top down and wraps. With elems=3, i=4 reads index
						// 1. So prev is expected to wrap from the bottom back to the top. pos reports
						// the 1-based position of the element read.
						Assert.assertEquals("Error reading element nr "+i, t.read(), strings[elems-1-(i%elems)]);				
						Assert.assertEquals(t.pos(), new Integer(elems-(i%elems) ) );
						t.prev();
					}
				}
		}

	}

	@Test public void testPop() {

	}

	@Test public void testReset() {
		t.push("a");
		t.push("b");
		t.prev();
		t.pop();
		t.pop();
		// Popping the last element resets the cursor, so the next push is read at position 1.
		t.push("c");
		Assert.assertEquals(new Integer(1), t.size());
		Assert.assertEquals(new Integer(1), t.pos());
		Assert.assertEquals("c", t.read());
	}

	@Test public void testSize() {
		t.push("a");
		t.push("b");
		t.prev();
		Assert.assertEquals(new Integer(2), t.size());
		t.pop();
		Assert.assertEquals(new Integer(1), t.size());
		t.pop();
		Assert.assertEquals(new Integer(0), t.size());
	}
}
