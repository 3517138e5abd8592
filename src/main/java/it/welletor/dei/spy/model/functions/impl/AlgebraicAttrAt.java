package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>
 * A function that returns the attribute (actual parameter) at the given attribute position of the
 * operation application at the given position of an AlgebraicTerm. If either position is invalid,
 * the function results in an ExceptionalValue.
 * </p>
 * <code>
 * term.attr(position, attrposition)
 * </code>
 */
public class AlgebraicAttrAt extends Function<Object> implements Serializable {

  private static final long serialVersionUID = -3018464913525375427L;
  private Function<AlgebraicTerm> term;
  private Function<Integer> pos;
  private Function<Integer> attrpos;

  @SuppressWarnings("unchecked")
  public AlgebraicAttrAt(Function<?> term, Function<?> pos, Function<?> attrpos) {
    super(Object.class, AlgebraicTerm.class, Integer.class, Integer.class);
    this.term = (Function<AlgebraicTerm>) term;
    this.pos = (Function<Integer>) pos;
    this.attrpos = (Function<Integer>) attrpos;
  }

  @Override
  protected Variable<Object> internalEval() {
    return attrs(term.eval(), pos.eval(), attrpos.eval());
  }

  @Override
  public Variable<Object> eval(Map<Variable<?>, Object> variableMap) {
    return attrs(term.eval(variableMap), pos.eval(variableMap), attrpos.eval(variableMap));
  }

  /**
   * The n-th term is paired with the n-th position and the n-th attribute position; the attribute
   * position is usually a constant, whose values never run out.
   */
  private Variable<Object> attrs(Variable<AlgebraicTerm> terms, Variable<Integer> positions, Variable<Integer> attrpositions) {
    Variable<Object> res = terms.getDirector().constructTemporaryVariable(Object.class);
    Iterator<Integer> posIt = positions.iterator();
    Iterator<Integer> attrposIt = attrpositions.iterator();
    for (AlgebraicTerm t : terms) {
      Integer p = posIt.next();
      Integer a = attrposIt.next();
      try {
        res.put(t.attr(p, a).value());
      } catch (Exception e) {
        res.putExceptional(new ExceptionalValue<RuntimeException>(IllegalArgumentException.class, new IllegalArgumentException("Invalid AttrAt function", e)));
      }
    }
    return res;
  }

  @Override
  public boolean isCompatibleWith(Function<Object> g) {
    if (!(g instanceof AlgebraicAttrAt))
      return false;
    AlgebraicAttrAt gc = (AlgebraicAttrAt) g;
    return term.isCompatibleWith(gc.term) && pos.isCompatibleWith(gc.pos) && attrpos.isCompatibleWith(gc.attrpos);
  }

  @Override
  public String repr() {
    return new StringBuilder("attrAt(").append(term.toString()).append(", ").append(pos).append(", ").append(attrpos).append(")").toString();
  }

  @Override
  public int arity() {
    return 3;
  }

  @Override
  public int length() {
    return term.length() + pos.length() + attrpos.length();
  }

  @Override
  public Function<Object> clone(Map<Variable<?>, Variable<?>> variableMap) {
    return new AlgebraicAttrAt(term.clone(variableMap), pos.clone(variableMap), attrpos.clone(variableMap));
  }

}
