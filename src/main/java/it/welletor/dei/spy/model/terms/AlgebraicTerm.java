/*
 * Models a term as an ordered list of applications checked against one software artifact with
 * isCompatibleWith. Element 0 is a constructor application, followed by modifier applications and
 * possibly observer applications. A term is never changed in place: append goes through private
 * copying constructors. Every edit (insert, remove, replace, trim) rebuilds a new term from the
 * constructor by appending the kept elements one at a time, so each element is rechecked. The text
 * form is accumulated alongside the list and backs toString and hashCode, while equals compares
 * the lists. execute runs the term by feeding each application's result into the next.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An ordered sequence of operation (modifier or observer) applications
 */
public class AlgebraicTerm implements Iterable<OperationApplication>, Serializable, Term {
    private static Log log = LogFactory.getLog(AlgebraicTerm.class.getCanonicalName());

    private static final long serialVersionUID = 7520505337256855443L;

    /**
     * Index 0 always holds the constructor application; the edit methods cast every later element
     * to ActualModifierApplication, so they expect only modifier applications there.
     */
    private List<OperationApplication> sequence = null;
    /**
     * Concatenated text of the applications, extended on each append so toString just returns it.
     */
    private String rep = null;
    private SoftwareArtifact artifact = null;

    public AlgebraicTerm(SoftwareArtifact swAccessor, ActualModifierApplication initial) {
	sequence = new ArrayList<OperationApplication>();
	artifact = swAccessor;
	if (swAccessor.isCompatibleWith(initial)) {
	    sequence.add(initial);
	    // Matches of the regular expression .state are deleted from each application's text before
	    // it is added.
	    rep = initial.toString().replaceAll(".state", "");
	} else {
	    throw new IllegalArgumentException("Constructor Application " + initial.toString()
					       + " is not compatible with " + swAccessor.getUniqueName());
	}
    }

    public SoftwareArtifact getArtifact() {
	return artifact;
    }

    /**
     * Rebuilds elements 0 through position inclusive by appending them in turn; position 0 yields
     * a term holding only the constructor, and a position outside 0 to size-1 is rejected.
     */
    public AlgebraicTerm subTerm(int position) {
	if (position < sequence.size() && position >= 0) {
	    ActualModifierApplication aop;
	    AlgebraicTerm result = null;

	    for (int i = 0; i <= position; i++) {
                aop = (ActualModifierApplication) sequence.get(i);
		if (result == null)
		    result = new AlgebraicTerm(this.getArtifact(), aop);
		else
		    result = result.append(aop);
	    }
	    return result;
	} else {
	    throw new IllegalArgumentException("Impossible to get subterm over the size");
	}
    }

    /**
     * Copies the source list so the source term is left unchanged; the public append checks
     * compatibility before calling this.
     */
    private AlgebraicTerm(AlgebraicTerm seq, ActualModifierApplication op) {
	this.sequence = new ArrayList<OperationApplication>(seq.sequence);
	this.artifact = seq.artifact;
	this.sequence.add(op);
	this.rep = seq.toString() + op.toString().replaceAll(".state", "");
    }

    private AlgebraicTerm(AlgebraicTerm seq, ActualObserverApplication op) {
	this.sequence = new ArrayList<OperationApplication>(seq.sequence);
	this.artifact = seq.artifact;
	this.sequence.add(op);
	this.rep = seq.toString() + op.toString().replaceAll(".state", "");
    }

    public AlgebraicTerm append(ActualModifierApplication op) {
	if (artifact.isCompatibleWith(op)) {
	    return new AlgebraicTerm(this, op);
	} else {
	    throw new IllegalArgumentException("Method Application " + op.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}
    }

    public ActualModifierApplication getConstructor() {
	return (ActualModifierApplication) sequence.get(0);
    }

    /**
     * Skips the constructor at index 0 and yields the remaining elements cast to
     * ActualModifierApplication; remove is unsupported.
     */
    public Iterator<ActualModifierApplication> modifierIterator() {
	return new Iterator<ActualModifierApplication>() {
	    private int pos = 1;

	    public boolean hasNext() {
		if (pos < sequence.size())
		    return true;
		else
		    return false;
	    }

	    public ActualModifierApplication next() {
		if (pos >= sequence.size())
		    throw new IndexOutOfBoundsException();
		else {
		    ActualModifierApplication res = (ActualModifierApplication) sequence.get(pos);
		    pos++;
		    return res;
		}
	    }

	    public void remove() {
		throw new UnsupportedOperationException();
	    }
	};
    }

    public String toString() {
	return rep;
    }

    private boolean repOk() {
	return true;
    }

    /**
     * Always keeps the constructor and drops every later element equal to op; e.g. ctor, a, b, a
     * with op a gives ctor, b.
     */
    public AlgebraicTerm removeAll(ActualModifierApplication op) {
	if (!artifact.isCompatibleWith(op)) {
	    throw new IllegalArgumentException("Method Application " + op.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	for (int i = 1; i < sequence.size(); i++) {
	    if (!sequence.get(i).equals(op))
		res = res.append((ActualModifierApplication) sequence.get(i));
	}
	return res;
    }

    @Override
    public boolean equals(Object o) {
	// Compares the application lists element by element, not the text.
	if (o instanceof AlgebraicTerm)
	    return sequence.equals(((AlgebraicTerm) o).sequence);
	else
	    return false;
    }

    @Override
    public int hashCode() {
	return rep.hashCode();
    }

    @SuppressWarnings("unchecked")
    public Constant<?> attr(int pos, int attrpos) {
	if (pos >= 0 && pos < sequence.size()) {
	    OperationApplication seqElem = sequence.get(pos);
	    ParameterizedApplication<Constant<?>> paramElem =
		(ParameterizedApplication<Constant<?>>) seqElem;
	    Constant<?> elem = null;
	    try {
		elem = paramElem.param(attrpos);
	    } catch (IllegalArgumentException e) {
		throw new IllegalArgumentException(
		    "AlgebraicTerm.attr: Invalid attribute position (out of bounds)", e);
	    }

	    return elem;
	} else {
	    throw new IllegalArgumentException(
		"AlgebraicTerm.attr: Invalid subterm position");
	}
    }

    public MemberAccessor getMemberAt(int pos) {
	if (pos >= 0 && pos < sequence.size()) {
	    return sequence.get(pos).getMember();
	} else {
	    throw new IllegalArgumentException(
		"AlgebraicTerm.attr: Invalid subterm position");
	}
    }

    public OperationApplication getOpAt(int pos) {
	if (pos >= 0 && pos < sequence.size()) {
	    return sequence.get(pos);
	} else {
	    throw new IllegalArgumentException(
		"AlgebraicTerm.attr: Invalid subterm position");
	}
    }

    /**
     * Counts applications of the given member, including the constructor at index 0.
     */
    public int countOp(MemberAccessor arg) {
	int j = 0;
	for (int i = 0; i < sequence.size(); i++) {
	    if (sequence.get(i).getMember().equals(arg))
		j++;
	}
	return j;
    }

    /**
     * Counts elements equal to arg starting at index 0, so a matching constructor is counted,
     * whereas contains starts at index 1.
     */
    public int countModifierApp(ActualModifierApplication arg) {
	int j = 0;
	for (int i = 0; i < sequence.size(); i++) {
	    if (sequence.get(i).equals(arg))
		j++;
	}
	return j;
    }

    public Boolean contains(ActualModifierApplication arg) {
	for (int i = 1; i < sequence.size(); i++) {
	    if (sequence.get(i).equals(arg))
		return true;
	}
	return false;
    }

    /**
     * Valid positions are 1 to size-1, so the constructor cannot be removed; e.g. removing
     * position 2 from ctor, a, b, c gives ctor, a, c.
     */
    public AlgebraicTerm removeAt(Integer position) {
	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	if (position.intValue() < sequence.size() && position.intValue() > 0) {
	    for (int i = 1; i < sequence.size(); i++) {
		if (position.intValue() != i)
		    res = res.append((ActualModifierApplication) sequence.get(i));
	    }
	    return res;
	} else {
	    throw new IllegalArgumentException("Impossible to remove over the size");
	}
    }

    /**
     * Unlike removeAll, drops every element for which matches(op) holds instead of testing
     * equality. An exception while rebuilding is logged and rethrown as IllegalArgumentException,
     * so no partially built term is returned.
     */
    public AlgebraicTerm remove(ActualModifierApplication op) {
	if (!artifact.isCompatibleWith(op)) {
	    throw new IllegalArgumentException("Method Application " + op.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	try {
	    for (int i = 1; i < sequence.size(); i++) {
                ActualModifierApplication aop = (ActualModifierApplication) sequence.get(i);
		if (!aop.matches(op))
		    res = res.append((ActualModifierApplication) sequence.get(i));
	    }
	    return res;
	} catch (Exception e) {
	    log.error("FUCK!" + e.toString());
	    e.printStackTrace();
	    throw new IllegalArgumentException("Unable to remove " + op + " from " + this, e);
	}
    }

    /**
     * Skips only the first later element equal to op and copies the rest; if none matches, the
     * result has the same elements as this term.
     */
    public AlgebraicTerm removeFirstOccurrenceOf(ActualModifierApplication op) {
	if (!artifact.isCompatibleWith(op)) {
	    throw new IllegalArgumentException("Method Application " + op.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

        ActualModifierApplication aop;
	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	boolean found = false;

	for (int i = 1; i < sequence.size(); i++) {
            aop = (ActualModifierApplication) sequence.get(i);
	    if (aop.equals(op) && !found) {
		if (!found)
		    found = true;
	    } else
		res = res.append((ActualModifierApplication) sequence.get(i));
	}

	return res;
    }

    /**
     * Copies the term while recording the index of the last element equal to op, then drops that
     * index with removeAt; pos stays -1 when op is absent and the unchanged copy is returned.
     */
    public AlgebraicTerm removeLastOccurrenceOf(ActualModifierApplication op) {
	if (!artifact.isCompatibleWith(op)) {
	    throw new IllegalArgumentException("Method Application " + op.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

        ActualModifierApplication aop;
	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	int pos = -1;

	for (int i = 1; i < sequence.size(); i++) {
            aop = (ActualModifierApplication) sequence.get(i);
	    res = res.append((ActualModifierApplication) sequence.get(i));
	    if (aop.equals(op))
		pos = i;
	}
	if (pos >= 1)
	    res = res.removeAt(pos);

	return res;
    }

    public Integer length() {
	return sequence.size();
    }

    /**
     * Walks the elements after the constructor and inserts arg just before the first one whose
     * parameter at parampos does not compare greater than arg's, so a list in descending
     * comparator order stays descending. With natural order, params 9, 5, 2 plus 4 give 9, 5, 4,
     * 2; if no element qualifies, arg goes at the end.
     */
    public AlgebraicTerm appendOrdered(ActualModifierApplication arg, Integer parampos, Comparator c) {
	if (!artifact.isCompatibleWith(arg)) {
	    throw new IllegalArgumentException("Method Application " + arg.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

	boolean done = false;
	Object toCompareAndInsert = arg.param(parampos).value();

	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));

	for (int i = 1; i < sequence.size(); i++) {
            ActualModifierApplication aop = (ActualModifierApplication) sequence.get(i);
            Object other = aop.param(parampos).value();
	    if (c.compare(other, toCompareAndInsert) > 0)
		res = res.append((ActualModifierApplication) sequence.get(i));
	    else if (!done) {
		res = res.append(arg);
		res = res.append((ActualModifierApplication) sequence.get(i));
		done = true;
	    } else {
		res = res.append((ActualModifierApplication) sequence.get(i));
	    }
	}

	if (!done)
	    res = res.append(arg);

	return res;
    }

    /**
     * Inserts arg before the element at position, or at the end when position equals size; with
     * ctor, a, b, position 2 gives ctor, a, arg, b and position 3 gives ctor, a, b, arg. Position
     * 0 is rejected, so the constructor stays first.
     */
    public AlgebraicTerm appendAt(ActualModifierApplication arg, Integer position) {
	if (!artifact.isCompatibleWith(arg)) {
	    throw new IllegalArgumentException("Method Application " + arg.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

	if (position.intValue() <= sequence.size() && position.intValue() >= 1) {
	    AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	    for (int i = 1; i < sequence.size(); i++) {
                ActualModifierApplication aop = (ActualModifierApplication) sequence.get(i);
		if (i == position.intValue()) {
		    res = res.append(arg);
		}
		res = res.append(aop);
	    }

	    if (position.intValue() == sequence.size()) {
		res = res.append(arg);
	    }

	    return res;
	} else {
	    throw new IllegalArgumentException(
		"AlgebraicTerm.append_at: Cannot append at a position greater than size or less than 1 ("
		    + position + ")");
	}
    }

    /**
     * Read-only view, so callers cannot alter the term through the iterator.
     */
    public Iterator<OperationApplication> iterator() {
	return Collections.unmodifiableList(sequence).iterator();
    }

    public AlgebraicTerm append(ActualObserverApplication obs) {
	if (artifact.isCompatibleWith(obs)) {
	    return new AlgebraicTerm(this, obs);
	} else {
	    throw new IllegalArgumentException("Method Application " + obs.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}
    }

    @SuppressWarnings("unchecked")
    public Object execute() throws SoftwareArtifactException, InvocationTargetException {
	Object curr = null;
	for (@SuppressWarnings("rawtypes")
            OperationApplication operation : sequence) {
	    curr = operation.invoke(curr);
	}
	return curr;
    }

    public Class<?> getReturnType() {
	// The term's type is the return type of its last application.
	OperationApplication last = sequence.get(length().intValue() - 1);
	return last.getReturnType();
    }

    /**
     * Replaces the element at position (1 to size-1) with arg; the constructor cannot be replaced.
     */
    public AlgebraicTerm replaceAt(ActualModifierApplication arg, Integer position) {
	if (!artifact.isCompatibleWith(arg)) {
	    throw new IllegalArgumentException("Method Application " + arg.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

	if (position.intValue() < sequence.size() && position.intValue() >= 1) {
	    AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	    for (int i = 1; i < sequence.size(); i++) {
                ActualModifierApplication aop = (ActualModifierApplication) sequence.get(i);
		if (i == position.intValue()) {
		    res = res.append(arg);
		} else {
		    res = res.append(aop);
		}
	    }
	    return res;
	} else {
	    throw new IllegalArgumentException(
		"AlgebraicTerm.append: Cannot append at a position greater than size or less than 1");
	}
    }

    /**
     * Finds the last element equal to op and cuts the term there, dropping it and everything after
     * it; e.g. ctor, a, b, a, c popped to a gives ctor, a, b. When op is absent, the full copy is
     * returned.
     */
    public AlgebraicTerm popToLastOccurrenceOf(ActualModifierApplication op) {
	if (!artifact.isCompatibleWith(op)) {
	    throw new IllegalArgumentException("Method Application " + op.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

        ActualModifierApplication aop;
	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	int pos = -1;

	for (int i = 1; i < sequence.size(); i++) {
            aop = (ActualModifierApplication) sequence.get(i);
	    res = res.append((ActualModifierApplication) sequence.get(i));
	    if (aop.equals(op))
		pos = i;
	}
	if (pos >= 1)
	    res = res.trimTo(pos);

	return res;
    }

    /**
     * Keeps only elements with index below pos; pos must be between 1 and size-1.
     */
    private AlgebraicTerm trimTo(int pos) {
	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	if (pos < sequence.size() && pos > 0) {
	    for (int i = 1; i < sequence.size(); i++) {
		if (i < pos)
		    res = res.append((ActualModifierApplication) sequence.get(i));
	    }
	    return res;
	} else {
	    throw new IllegalArgumentException("Impossible to remove over the size");
	}
    }

    /**
     * Keeps everything up to the last application of lastMember unchanged and
     * inserts arg, ordered by the given parameter, among the applications after it.
     */
    @SuppressWarnings("unchecked")
    public AlgebraicTerm appendOrderedFromLast(ActualModifierApplication arg, Integer parampos,
					       Comparator<?> c, MemberAccessor lastMember) {
	if (!artifact.isCompatibleWith(arg)) {
	    throw new IllegalArgumentException("Method Application " + arg.toString()
					       + " is not compatible with " + artifact.getUniqueName());
	}

	boolean done = false;
	Comparator<Object> typedComparator = (Comparator<Object>) c;
	Object toCompareAndInsert = arg.param(parampos).value();

	AlgebraicTerm res = new AlgebraicTerm(artifact, (ActualModifierApplication) sequence.get(0));
	// Becomes one past the last application of lastMember, or stays 1 when there is none, so then
	// the whole tail after the constructor is open to ordered insertion.
	int lastPos = 1;

	for (int i = 1; i < sequence.size(); i++) {
            ActualModifierApplication aop = (ActualModifierApplication) sequence.get(i);
	    if (aop.getMember().equals(lastMember))
		lastPos = i + 1;
	}

	for (int i = 1; i < lastPos; i++) {
	    res = res.append((ActualModifierApplication) sequence.get(i));
	}

	// With natural order, ctor, add(3), clear, add(7), add(2) and lastMember clear give lastPos 3;
	// inserting add(5) keeps add(7), then places add(5) before add(2).
	if (lastPos < sequence.size()) {
	    for (int i = lastPos; i < sequence.size(); i++) {
                ActualModifierApplication aop = (ActualModifierApplication) sequence.get(i);
		Object other = aop.param(parampos).value();
		if (typedComparator.compare(other, toCompareAndInsert) > 0)
		    res = res.append((ActualModifierApplication) sequence.get(i));
		else if (!done) {
		    res = res.append(arg);
		    res = res.append((ActualModifierApplication) sequence.get(i));
		    done = true;
		} else {
		    res = res.append((ActualModifierApplication) sequence.get(i));
		}
	    }
	}

	// Reached when every element from lastPos on compared greater or none exist, so arg goes last.
	if (!done)
	    res = res.append(arg);

	return res;
    }
}
