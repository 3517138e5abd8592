/*
 * Builds, for each algebraic term a variable yields, an array holding one chosen parameter from
 * every application of a fixed modifier in that term, optionally reversed. The modifier is picked
 * once in the constructor from the modifier function's domain, while the term, position and
 * reverse flag are evaluated anew each time. internalEval and eval(map) share the same loop and
 * differ only in passing the map to the operands. Both walk the operands in lockstep, taking one
 * position and one flag per term.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.bm.abstraction.ArrayHolder;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class AlgebraicTermToArray extends Function<ArrayHolder> implements Serializable {

	private static final long serialVersionUID = -2647336291199767364L;

	private Function<AlgebraicTerm> algebraicTerm = null;

	private Function<MemberAccessor> modifierFun = null;

	private MemberAccessor modifier = null;

	private Function<Integer> pos;

	private Function<Boolean> reverse;

	public AlgebraicTermToArray(Function<AlgebraicTerm> algebraicTerm,
			Function<MemberAccessor> modifierFunction, Function<Integer> pos,
			Function<Boolean> reverse) {
		super(ArrayHolder.class, AlgebraicTerm.class, MemberAccessor.class,
				Integer.class, Boolean.class);
		assert(algebraicTerm.getType().equals(AlgebraicTerm.class));
		Variable<MemberAccessor> modifierVar = modifierFunction.eval();
		this.algebraicTerm = algebraicTerm;
		// modifierFunction must evaluate to a variable with a non-empty domain; only its first
		// element is kept, so clone has to re-evaluate the cloned function to pick the modifier
		// again.
		this.modifier = modifierVar.domainSet().iterator().next();
		this.modifierFun = modifierFunction;
		this.pos = pos;
		this.reverse = reverse;
	}

	@Override
	public String repr() {
		return new StringBuilder("toArray(").append(algebraicTerm.toString()).
				append(", ").append(modifier).
				append(", ").append(pos).
				append(", ").append(reverse).append(")").toString();
	}

	@Override
	protected Variable<ArrayHolder> internalEval() {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval();
		Variable<ArrayHolder> res = terms.getDirector().constructTemporaryVariable(ArrayHolder.class);
		Variable<Integer> pos = this.pos.eval();
		Variable<Boolean> rev = this.reverse.eval();
		
		// Exceptional position values are rejected before any term is read.
		if (pos.containsExceptionalValues()) {
			throw new IllegalArgumentException("AlgebraicTermAppendAt: positon contains exceptional values");
		}
		// pos and rev must yield at least as many values as there are terms; the i-th term takes
		// the i-th position and the i-th flag.
		Iterator<Integer> posIt = pos.iterator();
		Iterator<Boolean> revIt = rev.iterator();
		for (AlgebraicTerm t : terms) {
			ArrayList rep = new ArrayList();
			Integer position = posIt.next();
			Boolean reverseFlag = revIt.next();
			
			for (OperationApplication app : t) {
				// Matching applications contribute in term order. Example: with position 1 and
				// matching parameters [a,x], [b,y], [c,z], rep becomes [x,y,z]; applications of
				// other members are skipped.
				if (app.getMember().equals(modifier) && (app instanceof ActualModifierApplication)) {
					ActualModifierApplication mapp = (ActualModifierApplication) app;
					rep.add(mapp.getParameters().get(position.intValue()));
				}
			}
			
			// A null flag cannot be unboxed and throws NullPointerException; true turns [x,y,z]
			// into [z,y,x].
			if (reverseFlag)
				Collections.reverse(rep);
			
			// Each term yields one array, empty when nothing matches, so the result keeps one
			// value per term.
			res.put(new ArrayHolder(rep.toArray(), Object.class));
		}
		return res;
	}
	
	@Override
	public boolean isCompatibleWith(Function<ArrayHolder> g) {
		if(!(g instanceof AlgebraicTermToArray))
			 return false;
		
		AlgebraicTermToArray gc = (AlgebraicTermToArray)g;
		
		// Needs an equal modifier and compatible term, position and reverse operands, each checked
		// with g's operand as the receiver.
		if(!gc.modifier.equals(this.modifier)) 	return false;
		if(!gc.algebraicTerm.isCompatibleWith(this.algebraicTerm)) return false;
		if(!gc.pos.isCompatibleWith(this.pos)) return false;
		if(!gc.reverse.isCompatibleWith(this.reverse)) return false;
		return true;
	}

	@Override
	public int arity() {
		return 4;
	}

	

	@Override
	public Variable<ArrayHolder> eval(Map<Variable<?>, Object> variableMap) {
		Variable<AlgebraicTerm> terms = algebraicTerm.eval(variableMap);
		Variable<ArrayHolder> res = terms.getDirector().constructTemporaryVariable(ArrayHolder.class);
		Variable<Integer> pos = this.pos.eval(variableMap);
		Variable<Boolean> rev = this.reverse.eval(variableMap);
		
		if (pos.containsExceptionalValues()) {
			throw new IllegalArgumentException("AlgebraicTermAppendAt: positon contains exceptional values");
		}
		Iterator<Integer> posIt = pos.iterator();
		Iterator<Boolean> revIt = rev.iterator();
		for (AlgebraicTerm t : terms) {
			ArrayList rep = new ArrayList();
			Integer position = posIt.next();
			Boolean reverseFlag = revIt.next();
			
			for (OperationApplication app : t) {
				if (app.getMember().equals(modifier) && (app instanceof ActualModifierApplication)) {
					ActualModifierApplication mapp = (ActualModifierApplication) app;
					rep.add(mapp.getParameters().get(position.intValue()));
				}
			}
			
			if (reverseFlag)
				Collections.reverse(rep);
			
			res.put(new ArrayHolder(rep.toArray(), Object.class));
		}
		return res;
	}

	@Override
	public int length() {
		// The term operand's length plus 3; the lengths of modifierFun, pos and reverse are not
		// added.
		return algebraicTerm.length() + 3;
	}

	@Override
	public Function<ArrayHolder> clone(Map<Variable<?>, Variable<?>> variableMap) {
		return
		new AlgebraicTermToArray(algebraicTerm.clone(variableMap), modifierFun.clone(variableMap), 
				pos.clone(variableMap), reverse.clone(variableMap));
	}
	
	
}
