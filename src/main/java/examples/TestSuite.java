/*
 * Works through ints, arrays, lists and strings whose results are mostly discarded; of the
 * object's state, only the field string changes.
 */
package examples;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class TestSuite {

	private int a;
	private int b;
	private double c;

	public void foo(String bar) {

		int[] a_array = new int[]{a,b,(int)c};
		int b_array[] = a_array;

		List<Integer> ints = new ArrayList<Integer>();
		ints.addAll(new ArrayList<Integer>());

		bar.concat(bar);

		// From here a, and after the next line c, are locals shadowing the fields, so a+b+c below
		// appends field b and the short 0.
		String a = "a";
		short c = 0;
		a = "b";
		for (int i = 0; i < 2 * b_array[0]; i++) {
			a = a.concat(bar);
			a.split(".");
			a = a.concat("av");
			a = a.concat(a+"v");
			a = a.concat(a+b+c);

			a.concat(field.substring(10));
			a.concat(field.substring(c));
			new String().split("");
			a.concat("a").split(".");
			
			"".split(".");
		}
		bar.split("");

		field += bar;
		field.concat(a);
		a = "";
	}

	private String field = "";
}
