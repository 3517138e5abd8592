/*
 * JUnit test whose setup sets x to 100, y to 10 and w to "12" before test1 runs.
 */
package examples;

import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("all")
public class TestSuiteToSlice {

	private int x = 0;
	private int y = 0;
	private String w = "";
	@Test
	public void test1() {
		String s = "";
		int c = 0;
		Integer a = 10;
		for (int i = 0; i < 10; i++) {
			// The first call adds 120; ten calls leave a at 1255.
			a = a.intValue() + d(10,y);
			c++;
		}
		s = s.concat(a.toString());
		s = s.concat(s);
		w = w.concat(w);
	}
	
	private int d(int a, int b) {
		y++;
		return 2*a + x++;
	}

	@Before
	public void setup() {
		x = 100;
		y = 10;
		w = w.concat("12");
	}
}
