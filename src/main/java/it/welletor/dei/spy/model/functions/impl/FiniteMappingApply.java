/*
 * Applies every finite mapping a variable yields to an argument tuple assembled from a list of
 * operand functions, giving one result per mapping. Each operand supplies one value per mapping
 * through its iterator. An Identity over a star variable is the exception: its Variable object
 * itself is passed as the argument. The constructor evaluates the mapping function once to record
 * the boxed return type of the first mapping in its domain. internalEval and eval(map) differ only
 * in whether operands are evaluated against the variable map.
 */
package it.welletor.dei.spy.model.functions.impl;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FiniteMappingApply extends Function<Object> implements Serializable {

	private static final long serialVersionUID = -3628141832487936519L;

	private Function<FiniteMapping> fun = null;

	private List<Function> point = null;

	private Class<?> retType = null;

	public FiniteMappingApply(Function<FiniteMapping> fun, List<Function> point) {
		super(Object.class, FiniteMapping.class);
		this.fun = fun;
		// The point list is copied, so later changes to the caller's list do not affect this
		// function.
		this.point = new ArrayList<Function>(point);
		// The mapping function must evaluate to a variable with a non-empty domain of
		// FiniteMapping values; the return type comes from its first element only.
		this.retType = ((FiniteMapping) fun.eval().domainSet().iterator().next()).getBoxedType();
	}

	public Class<?> getReturnType() {
		return retType;
	}

	@Override
	public int arity() {
		return 3;
	}

	@Override
	protected Variable<Object> internalEval() {
		Variable<FiniteMapping> var = fun.eval();
		Variable<Object> res = var.getDirector().constructTemporaryVariable(
				Object.class);

		// A null iterator marks a star variable, passed to the mapping as is.
		List<Iterator> valueit = new ArrayList<Iterator>();

		for (Function f : point) {
			if (f instanceof Identity) {
				Identity id = (Identity) f;
				if (id.getVariable().isStar()) {
					valueit.add(null);
				} else {
					Variable v = f.eval();
					valueit.add(v.iterator());
				}
			} else {
				Variable v = f.eval();
				valueit.add(v.iterator());
			}
		}

		for (FiniteMapping map : var) {
			// Index i follows point's order because valueit was filled in that order. Example:
			// point [x, s, y] with s a star variable, x yielding 1,2 and y yielding 5,6, over
			// mappings m1 and m2, calls m1.f([1, s, 5]) and then m2.f([2, s, 6]).
			Object[] elem = new Object[valueit.size()];
			int i = 0;
			for (Iterator it : valueit) {
				if (it == null)
					elem[i] = ((Identity) point.get(i)).getVariable();
				else
					elem[i] = it.next();
				i++;
			}

			Object o = map.f(elem);
			res.put(o);
		}

		return res;
	}

	@Override
	public Variable<Object> eval(Map<Variable<?>, Object> variableMap) {
		Variable<FiniteMapping> var = fun.eval(variableMap);
		Variable<Object> res = var.getDirector().constructTemporaryVariable(
				Object.class);

		// A null iterator marks a star variable, passed to the mapping as is.
		List<Iterator> valueit = new ArrayList<Iterator>();

		for (Function f : point) {
			if (f instanceof Identity) {
				Identity id = (Identity) f;
				if (id.getVariable().isStar()) {
					valueit.add(null);
				} else {
					Variable v = f.eval(variableMap);
					valueit.add(v.iterator());
				}
			} else {
				Variable v = f.eval(variableMap);
				valueit.add(v.iterator());
			}
		}

		for (FiniteMapping map : var) {
			Object[] elem = new Object[valueit.size()];
			int i = 0;
			for (Iterator it : valueit) {
				if (it == null)
					elem[i] = ((Identity) point.get(i)).getVariable();
				else
					elem[i] = it.next();
				i++;
			}

			Object o = map.f(elem);
			res.put(o);
		}

		return res;
	}

	@Override
	public boolean isCompatibleWith(Function<Object> g) {
		if (!(g instanceof FiniteMappingApply)) {
			return false;
		}

		FiniteMappingApply fg = (FiniteMappingApply) g;
		if (!this.fun.isCompatibleWith(fg.fun))
			return false;
		int i = 0;
		// Operands are matched by position over this.point; g must have at least as many operands,
		// or ArrayList.get throws IndexOutOfBoundsException.
		for (Function v : this.point) {
			if (!v.isCompatibleWith(fg.point.get(i)))
				return false;
			i++;
		}
		return true;
	}

	@Override
	public String repr() {
		// Prints the mapping function followed by the operand list in List form, for example f[x,
		// y].
		return new StringBuilder(String.valueOf(fun)).append(
				String.valueOf(this.point)).toString();
	}

	@Override
	public int length() {
		// Only the mapping function's length counts, plus one; operand lengths are not added.
		return this.fun.length() + 1;
	}

	@Override
	public Function<Object> clone(Map<Variable<?>, Variable<?>> variableMap) {
		List<Function> clonedPoint = new ArrayList<Function>();
		for (Function p : point) {
			clonedPoint.add(p.clone(variableMap));
		}
		return new FiniteMappingApply(this.fun.clone(variableMap), clonedPoint);
	}

}
