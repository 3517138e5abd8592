/*
 * Checks CircularBuffer of capacity maxsize with random ints. t1 writes and reads one value at a
 * time. t2 writes maxsize values, then expects them read back in write order.
 */
package it.welletor.dei.spy.adts.tests;

import it.welletor.dei.spy.adts.CircularBuffer;

import java.util.ArrayList;
import java.util.Random;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class CircularBufferTests {

	private final int maxsize = 4;
	Random r = null;
	@Before public void init() {
		r= new Random(System.currentTimeMillis());
	}
	
	/**
	 * JUnit builds a new test instance for each test method, so each test starts with a fresh
	 * buffer.
	 */
	CircularBuffer buffer = new CircularBuffer(maxsize);
	
	@Test public void t1() {
	
		for(int i=0;i<16000;i++) {
			int w = r.nextInt();
			buffer.write(w);
			Assert.assertEquals(w,buffer.read());
		}
	
	
	}

	@Test public void t2() {

		ArrayList<Integer> randomInts = new ArrayList<Integer>();
		for(int j=0;j<4000;j++) {
			for(int i=0;i<maxsize;i++) {
				int w = r.nextInt();
				randomInts.add(w);
				buffer.write(w);
			}
			
			for(int i=0;i<maxsize;i++) {
				int w0 = buffer.read(),
					w1 = randomInts.get(i);
				Assert.assertEquals(w0,w1);
			}
			randomInts.clear();
		}
	
	
	}
	
}
