/*
 * Builds a function node that reads the operation application at a given position of each
 * algebraic term and wraps it as a SymbolicModifierApplication. Terms from the term function are
 * paired by iteration order with values from the position function, so the positions must be at
 * least as many as the terms. A failure for one term does not stop the loop: a non-modifier
 * operation, a bad index or any other exception is stored as an ExceptionalValue holding an
 * IllegalArgumentException. The remaining terms are still processed. Both eval paths follow this
 * logic; the variable-mapped one also passes the map to the position function.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * A function that returns the operation application at the given position of an
 * AlgebraicTerm, as a SymbolicModifierApplication. If the operation found there is
 * not a modifier application, or the position is invalid, the function
 * results in an ExceptionalValue.
 * </p>
 * <code>
 * term.opAt(position)
 * </code>
 */
public class AlgebraicTermOpAt extends Function<SymbolicModifierApplication> implements Serializable {

  private static final long serialVersionUID = 153671658215905013L;
  private Function<AlgebraicTerm> term;
  /**
   * The position stays a function and is evaluated on each call, so it can vary with the variable
   * map.
   */
  private Function<Integer> pos;

  public AlgebraicTermOpAt(Function<AlgebraicTerm> term, Function<Integer> pos) {
    super(SymbolicModifierApplication.class, AlgebraicTerm.class, Integer.class);
    this.term = term;
    this.pos = pos;
  }

  @Override
  protected Variable<SymbolicModifierApplication> internalEval() {
    Variable<AlgebraicTerm> term = this.term.eval();
    Variable<SymbolicModifierApplication> ev = term.getDirector().constructTemporaryVariable(
        SymbolicModifierApplication.class);
    // posIt.next() sits outside the try block, so running out of positions throws
    // NoSuchElementException instead of producing an exceptional value.
    Iterator<Integer> posIt = pos.eval().iterator();
    for (AlgebraicTerm t : term) {
      Integer p = posIt.next();
      try {
        OperationApplication elem = t.getOpAt(p);
        // Only an ActualModifierApplication can be wrapped; any other OperationApplication becomes
        // an exceptional value with no cause attached.
        if (elem instanceof ActualModifierApplication) {
          SymbolicModifierApplication gma = new SymbolicModifierApplication(term.getDirector(),
              (ActualModifierApplication) elem); 
          ev.put(gma);
        } else {
          ev.putExceptional(new ExceptionalValue<RuntimeException>(IllegalArgumentException.class, new IllegalArgumentException("Invalid AttrAt function")));
        }
      } catch (IndexOutOfBoundsException e) {
        // Here the caught exception is kept as the cause, unlike in the non-modifier case.
        ev.putExceptional(new ExceptionalValue<RuntimeException>(IllegalArgumentException.class, new IllegalArgumentException("Invalid AttrAt function", e)));
      } catch (Exception e) {
        ev.putExceptional(new ExceptionalValue<RuntimeException>(IllegalArgumentException.class, new IllegalArgumentException("Invalid AttrAt function", e)));
      }
    }
    return ev;
  }

  @Override
  public boolean isCompatibleWith(Function<SymbolicModifierApplication> g) {
    if (!(g instanceof AlgebraicTermOpAt))
      return false;
    AlgebraicTermOpAt gc = (AlgebraicTermOpAt) g;
    if (!term.isCompatibleWith(gc.term))
      return false;
    if (!pos.isCompatibleWith(gc.pos))
      return false;
    return true;
  }

  @Override
  public String repr() {
    return new StringBuilder("opAt(").append(term.toString()).append(", ").append(pos).append(")").toString();
  }

  @Override
  public int arity() {
    return 2;
  }

  @Override
  public Variable<SymbolicModifierApplication> eval(Map<Variable<?>, Object> variableMap) {
    Variable<AlgebraicTerm> targ = term.eval(variableMap);
    Variable<Integer> positions = pos.eval(variableMap);
    Variable<SymbolicModifierApplication> res = targ.getDirector().constructTemporaryVariable(
        SymbolicModifierApplication.class);
    Iterator<Integer> posIt = positions.iterator();
    for (AlgebraicTerm t : targ) {
      Integer p = posIt.next();
      try {
        OperationApplication elem = t.getOpAt(p);
        if (elem instanceof ActualModifierApplication) {
          SymbolicModifierApplication gma = new SymbolicModifierApplication(targ.getDirector(),
              (ActualModifierApplication) elem);
          res.put(gma);
        } else {
          res.putExceptional(new ExceptionalValue<RuntimeException>(IllegalArgumentException.class, new IllegalArgumentException("Invalid AttrAt function")));
        }
      } catch (IndexOutOfBoundsException e) {
        res.putExceptional(new ExceptionalValue<RuntimeException>(IllegalArgumentException.class, new IllegalArgumentException("Invalid AttrAt function", e)));
      } catch (Exception e) {
        res.putExceptional(new ExceptionalValue<RuntimeException>(IllegalArgumentException.class, new IllegalArgumentException("Invalid AttrAt function", e)));
      }
    }
    return res;
  }

  @Override
  public int length() {
    // Sums both argument lengths without adding 1 for this node, so a term of length 2 and a
    // position of length 1 give 3.
    return term.length() + pos.length();
  }

  @Override
  public Class<SymbolicModifierApplication> getBoxedType() {
    return SymbolicModifierApplication.class;
  }

  @Override
  public Function<SymbolicModifierApplication> clone(Map<Variable<?>, Variable<?>> variableMap) {
    return new AlgebraicTermOpAt(term.clone(variableMap), pos.clone(variableMap));
  }

}
