package it.welletor.dei.spy.analysis.bm;

import it.welletor.dei.spy.model.terms.Term;

import java.util.Comparator;

class TermComparator implements Comparator<Term> {

	private final boolean lengthOrdering;

	public TermComparator() {
		this(true);
	}

	/**
	 * Constructs a TermComparator that orders terms of different length by
	 * length (ascending if lengthOrdering is true, descending otherwise) and
	 * terms of the same length by their string form.
	 * @param lengthOrdering
	 */
	public TermComparator(boolean lengthOrdering) {
		this.lengthOrdering = lengthOrdering;
	}

	@Override
	public int compare(Term o1, Term o2) {
		// Shorter terms come first when lengthOrdering is true. Terms of equal length fall back to
		// string order, so two different terms compare as 0 only if their strings match.
		if (o1.length().intValue() != o2.length().intValue())
			return (lengthOrdering ? 1 : -1)
					* new Integer(o1.length().intValue()).compareTo(new Integer(o2
							.length().intValue()));
		return o1.toString().compareTo(o2.toString());
	}
}
