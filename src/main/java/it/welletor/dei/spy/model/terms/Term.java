/*
 * Declares the operations on a transaction term. Terms are built by appending or inserting
 * modifier and observer applications, shrunk by removing them, and queried by position, occurrence
 * and length. Executing a term gives a value of the class that getReturnType reports. ConstantTerm
 * implements only length, countOp, execute and getReturnType, and throws
 * UnsupportedOperationException for the rest.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Terms denote those expressions (transactions) built up by combining
 * operations with the help of specific constructs.
 * 
 */
public interface Term {
    public AlgebraicTerm append(ActualModifierApplication op);

    public ActualModifierApplication getConstructor();

    public Iterator<ActualModifierApplication> modifierIterator();

    public AlgebraicTerm removeAll(ActualModifierApplication op);

    public Constant<?> attr(int pos, int attrpos);

    public MemberAccessor getMemberAt(int pos);

    /**
     * Implementations count the occurrences of the given member; ConstantTerm answers 1 for any
     * argument.
     */
    public int countOp(MemberAccessor arg);

    public Boolean contains(ActualModifierApplication arg);

    public AlgebraicTerm removeAt(Integer pos);

    public AlgebraicTerm remove(ActualModifierApplication op);

    public Term removeFirstOccurrenceOf(ActualModifierApplication op);

    public Term removeLastOccurrenceOf(ActualModifierApplication op);

    public Integer length();

    public Term appendOrdered(ActualModifierApplication arg, Integer parampos, Comparator<?> c);

    public Term appendAt(ActualModifierApplication arg, Integer pos);

    public Iterator<OperationApplication> iterator();

    public Term append(ActualObserverApplication obs);

    /**
     * The applications' argument setup executes each argument term and uses the returned object as
     * the actual parameter.
     */
    public Object execute() throws SoftwareArtifactException, InvocationTargetException;

    public Class<?> getReturnType();

}
