/*
 * Orders Term values by their toString text, and always returns 0 for terms that are equal.
 */
package it.welletor.dei.spy.util;

import it.welletor.dei.spy.model.terms.Term;

import java.util.Comparator;

public class AlgebraicTermComparator extends LexicalComparator<Term> {
	private static final long	serialVersionUID	= -7549548490640800192L;
	public static Comparator<Term> ALGEBRAICTERM_COMPARATOR = new AlgebraicTermComparator() ;
	
	public int compare(Term x, Term y) {
		// Two unequal terms with the same text also compare as 0.
		return x.equals(y) ? 0 : x.toString().compareTo(y.toString());	
	}
}
