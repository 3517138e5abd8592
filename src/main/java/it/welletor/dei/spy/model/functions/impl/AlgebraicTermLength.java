/*
 * Builds an Integer function node that maps each algebraic term from an inner function to
 * AlgebraicTerm.length() and puts one result per term into a temporary variable. Both evaluation
 * paths share this loop; eval with a variable map only passes the map on to the inner function.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * A function that returns the length of an algebraic term
 * </p>
 * <code>
 * term.length()
 * </code>
 * 
 */
public class AlgebraicTermLength extends Function<Integer> implements Serializable {

  private static final long serialVersionUID = 6697662617631519051L;
  /**
   * Sole argument; it alone decides compatibility, the printed form and this node's own length.
   */
  private Function<AlgebraicTerm> term;

  public AlgebraicTermLength(Function<AlgebraicTerm> var) {
    super(Integer.class, AlgebraicTerm.class);
    this.term = var;
  }

  
  @Override
  protected Variable<Integer> internalEval() {
    Variable<AlgebraicTerm> terms = term.eval();
    Variable<Integer> ev = terms.getDirector().constructTemporaryVariable(Integer.class);
    for (AlgebraicTerm t : terms) {
      // Any exception from length(), an out-of-range index or otherwise, is rethrown as
      // IllegalArgumentException without the original cause. This stops the whole evaluation
      // instead of marking one value.
      try {
        ev.put(t.length());
      } catch (IndexOutOfBoundsException e) {
        throw new IllegalArgumentException("Invalid AttrAt function");     
      } catch (Exception e) {
        throw new IllegalArgumentException("Invalid AttrAt function");      
      }
    }
    return ev;
  }


  
  @Override
  public boolean isCompatibleWith(Function<Integer> g) {
    if (!(g instanceof AlgebraicTermLength))
      return false;
    AlgebraicTermLength gc = (AlgebraicTermLength) g;
    return term.isCompatibleWith(gc.term);
  }

  @Override
  public String repr() {
    return new StringBuilder("length(").append(term.toString()).append(")").toString();
  }

  @Override
  public int arity() {
    return 1;
  }

  @Override
  public Variable<Integer> eval(Map<Variable<?>, Object> variableMap) {
    Variable<AlgebraicTerm> targ = term.eval(variableMap);
    Variable<Integer> res = targ.getDirector().constructTemporaryVariable(Integer.class);
    for (AlgebraicTerm t : targ) {
      // Same conversion as internalEval: one failing term aborts the evaluation with
      // IllegalArgumentException.
      try {
        res.put(t.length());
      } catch (IndexOutOfBoundsException e) {
        throw new IllegalArgumentException("Invalid AttrAt function"); 
      } catch (Exception e) {
        throw new IllegalArgumentException("Invalid AttrAt function");      
      }
    }
    return res;
  }

  @Override
  public int length() {
    // Returns the argument's length unchanged and adds nothing for this node.
    return term.length();
  }

  @Override
  public Function<Integer> clone(Map<Variable<?>, Variable<?>> variableMap) {
    return new AlgebraicTermLength(term.clone(variableMap));
  }

}
