/*
 * Describes a modifier call whose arguments are Variables, each standing for a set of candidate
 * values or a star, and expands it into concrete ActualModifierApplication instances. Instances
 * are built from an actual application, from an explicit variable list, or by carrying the
 * arguments over to another method, where missing parameters become stars. eval forms the
 * cartesian product of the variables' values, optionally through a map that renames variables or
 * pins them to constants. The symbolic form cannot itself be invoked or appended to an algebraic
 * term.
 */
package it.welletor.dei.spy.model.terms.generalized;

import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.artifacts.util.PrimitiveTypesUtil;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.ParameterizedApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SymbolicModifierApplication extends ModifierApplication implements
		ParameterizedApplication<Variable<Object>> {

	/**
	 * Variables in formal parameter order. The list object is never replaced; it is only appended
	 * to, or set by index in generateCandidateApplications.
	 */
	private final List<Variable<? super Object>> arguments = new ArrayList<Variable<? super Object>>();

	/**
	 * Auto-generated SUID
	 */
	private static final long serialVersionUID = 8268515756923520723L;

	/**
	 * Creates one fresh variable per argument of app, typed by the term's return type and seeded
	 * with the value actually passed at that position.
	 */
	public SymbolicModifierApplication(VariableDirector director,
			ActualModifierApplication app) {
		this(app.getMember());

		List<Term> terms = app.getTermParameters();
		List<Object> objects = app.getParameters();

		for (int i = 0; i < terms.size(); ++i) {

			Class type = terms.get(i).getReturnType();

			Object o = objects.get(i);

			Variable newVariable = director.construct(type);
			newVariable.put(o);

			arguments.add(newVariable);
		}

	}

	/**
	 * Copies prev's arguments in order, then fills each further formal parameter of member with a
	 * star. Example: prev has one argument v and member takes three parameters, giving [v,
	 * star(p1), star(p2)]. If member takes none, the arguments stay empty whatever prev held.
	 */
	private SymbolicModifierApplication(SymbolicModifierApplication prev,
			MethodAccessor member) {

		this(member);

		int i = 0;

		int newParams = member.getGenericParameterTypes().length;

		if (newParams == 0)
			return;

		VariableDirector varDirector = null;

		for (Variable<? super Object> v : prev.getArguments()) {
			i++;
			// The first argument's director makes the stars, so the new stars share a director
			// with the copied variables; a new director is created only when there is nothing to
			// copy.
			if (varDirector == null) {
				varDirector = v.getDirector();
			}
			arguments.add(v);
		}

		if (varDirector == null)
			varDirector = new VariableDirector();

		// Remaining parameters of the new member become stars.
		for (; i < newParams; ++i) {
			arguments.add(varDirector.star(member.getFormalParameterAt(i)));

		}

	}

	/**
	 * Same filling rule as the conversion constructor: the given variables come first and each
	 * remaining formal parameter of member gets a star.
	 */
	public SymbolicModifierApplication(MethodAccessor member,
			List<Variable<Object>> args) {
		this(member);

		int i = 0;

		int newParams = member.getGenericParameterTypes().length;

		if (newParams == 0)
			return;

		VariableDirector varDirector = null;

		for (Variable<Object> v : args) {
			i++;
			if (varDirector == null) {
				varDirector = v.getDirector();
			}
			arguments.add((Variable<? super Object>) v);

		}

		if (varDirector == null)
			varDirector = new VariableDirector();

		for (; i < newParams; ++i) {
			arguments.add(varDirector.star(member.getFormalParameterAt(i)));

		}

	}

	private SymbolicModifierApplication(MethodAccessor m) {
		super(m);
	}

	/**
	 * Expands the arguments into every combination of concrete values, one
	 * ActualModifierApplication per combination. With no arguments it returns a single call with
	 * an empty parameter list.
	 */
	public List<ActualModifierApplication> eval() {
		List<ActualModifierApplication> set = new ArrayList<ActualModifierApplication>();

		List<List<Term>> parList = new ArrayList<List<Term>>();

		if (arguments.size() == 0) {

			ActualModifierApplication mod = new ActualModifierApplication(
					this.getMember(), new ArrayList<Term>());
			set.add(mod);
			return set;
		}

		for (Variable<?> v : arguments) {

			List<List<Term>> newParams = new ArrayList<List<Term>>();
			List<Term> paramPool = new ArrayList<Term>();

			// A normal variable contributes one constant per value it holds; a star contributes a
			// single constant built from the star variable itself.
			if (!v.isStar()) {
				for (Object o : v) {
					Term c = it.welletor.dei.spy.model.artifacts.util.PrimitiveTypesUtil
							.buildPrimitiveConstant(o, v.getType());
					paramPool.add(c);
				}

			} else {
				Term c = it.welletor.dei.spy.model.artifacts.util.PrimitiveTypesUtil
						.buildPrimitiveConstant(v, v.getType());
				paramPool.add(c);
			}

			if (parList.isEmpty()) {
				// Now we need to duplicate paramPool.

				for (Term t : paramPool) {
					List<Term> newParam = new ArrayList<Term>();
					newParam.add(t);
					newParams.add(newParam);
				}

			} else {

				// Each new term is appended to a copy of every earlier combination, so earlier
				// positions vary fastest. Example: v0 holds {1, 2} and v1 holds {x, y}; after v0
				// the combinations are [1] and [2], and after v1 they are [1, x], [2, x], [1, y],
				// [2, y].
				for (Term t : paramPool) {
					for (List<Term> beforeParam : parList) {
						List<Term> newParam = new ArrayList<Term>();
						newParam.addAll(beforeParam);
						newParam.add(t);

						newParams.add(newParam);
					}
				}
			}

			// Replaces the previous combinations with the extended ones, so each pass adds one
			// more position.
			parList.clear();
			parList.addAll(newParams);

		}

		for (List<Term> param : parList) {
			ActualModifierApplication mod = new ActualModifierApplication(
					getMember(), param);
			set.add(mod);
		}

		return set;
	}

	@Override
	public String toString() {
		String s = getMember().getShortName() + "(";

		boolean first = true;

		for (Variable<?> v : arguments) {
			if (first) {
				s += v;
				first = false;
			} else {
				s += ", " + v;
			}
		}

		s += ")";
		return s;
	}

	public List<Variable<? super Object>> getVariables() {
		return new ArrayList<Variable<? super Object>>(arguments);
	}

	@Override
	public Variable<? super Object> param(int pos) {
		return arguments.get(pos);
	}

	/**
	 * Like eval, but every non-star argument is looked up in variableMap. If any mapped value is
	 * not a Variable, the map is treated as an assignment and exactly one application is built.
	 * Otherwise each argument is replaced by the variable it maps to, and the product is taken
	 * over those variables' values.
	 */
	public List<ActualModifierApplication> eval(
			Map<Variable<?>, Object> variableMap) {

		List<ActualModifierApplication> set = new ArrayList<ActualModifierApplication>();

		ActualModifierApplication mod = null;

		if (arguments.size() == 0) {
			mod = new ActualModifierApplication(this.getMember(),
					new ArrayList<Term>());
			set.add(mod);
			return set;
		}

		// Check whether some variable is mapped to a constant rather than
		// to another variable.

		boolean constants = false;

		// A single non-Variable value anywhere in the map switches every argument to the
		// single-application path.
		for (Object o : variableMap.values()) {
			if (!(o instanceof Variable<?>)) {
				constants = true;
				break;
			}
		}

		if (constants) {

			// Build a single application taking each parameter directly from
			// the map, or from the star itself.

			List<Term> paramPool = new ArrayList<Term>();

			for (Variable<? super Object> v : arguments) {
				if (!v.isStar()) {
					// get returns null for an argument missing from the map, and that null is what
					// reaches buildPrimitiveConstant.
					Object o = variableMap.get(v);
					Term c = it.welletor.dei.spy.model.artifacts.util.PrimitiveTypesUtil
							.buildPrimitiveConstant(o, v.getType());
					paramPool.add(c);
				} else {
					Term c = it.welletor.dei.spy.model.artifacts.util.PrimitiveTypesUtil
							.buildPrimitiveConstant(v, v.getType());
					paramPool.add(c);
				}
			}

			mod = new ActualModifierApplication(this.getMember(), paramPool);
			set.add(mod);
			return set;

		}

		List<List<Term>> parList = new ArrayList<List<Term>>();

		for (Variable<?> v : arguments) {

			List<List<Term>> newParams = new ArrayList<List<Term>>();
			List<Term> paramPool = new ArrayList<Term>();

			if (!v.isStar()) {
				// Iterates the values of the variable this argument is mapped to, not those of the
				// argument itself.
				for (Object o : (Variable) variableMap.get(v)) {
					Term c = it.welletor.dei.spy.model.artifacts.util.PrimitiveTypesUtil
							.buildPrimitiveConstant(o, v.getType());
					paramPool.add(c);
				}

			} else {
				Term c = it.welletor.dei.spy.model.artifacts.util.PrimitiveTypesUtil
						.buildPrimitiveConstant(v, v.getType());
				paramPool.add(c);
			}

			if (parList.isEmpty()) {
				// Now we need to duplicate paramPool.

				for (Term t : paramPool) {
					List<Term> newParam = new ArrayList<Term>();
					newParam.add(t);
					newParams.add(newParam);
				}

			} else {

				for (Term t : paramPool) {
					for (List<Term> beforeParam : parList) {
						List<Term> newParam = new ArrayList<Term>();
						newParam.addAll(beforeParam);
						newParam.add(t);

						newParams.add(newParam);
					}
				}
			}

			parList.clear();
			parList.addAll(newParams);

		}

		for (List<Term> param : parList) {
			ActualModifierApplication mf = new ActualModifierApplication(
					getMember(), param);
			set.add(mf);
		}

		return set;

	}

	/**
	 * Equal when the members match and the argument lists print the same text. hashCode uses the
	 * member alone, so equal objects always share a hash.
	 */
	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof SymbolicModifierApplication)) {
			return false;
		}

		SymbolicModifierApplication gobj = (SymbolicModifierApplication) obj;

		if (!gobj.getMember().equals(this.getMember())) {
			return false;
		}

		if (!this.arguments.toString().equals(gobj.arguments.toString())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return this.getMember().hashCode();
	}

	@Override
	public int size() {
		return arguments.size();
	}

	@Override
	public AlgebraicTerm applyToTerm(AlgebraicTerm term) {
		throw new UnsupportedOperationException("Cannot make symbolic algebraic terms");
	}

	/**
	 * Symbolic applications only describe calls; eval produces the executable actual applications.
	 */
	@Override
	public Object invoke(Object object) throws InvocationTargetException {
		throw new UnsupportedOperationException("Symbolic Applications cannot be invoked");
	}

	/**
	 * Represents the most straightforward, but correct way to convert one
	 * application into another given different members.
	 */
	public SymbolicModifierApplication convertMember(MethodAccessor member) {
		// Delegates to the private constructor, which keeps the current arguments and stars any
		// extra parameters of member.
		return new SymbolicModifierApplication(this, member);
	}

	/**
	 * Returns the conversion to the given member, followed by one conversion
	 * per argument in which that argument is replaced by a star.
	 */
	public List<SymbolicModifierApplication> generateCandidateApplications(
			MethodAccessor member) {

		// The result has 1 + min(arguments.size(), member's parameter count) entries: the plain
		// conversion first, then one conversion per position i whose i-th argument is a new star of that argument's boxed
		// type, made by the argument's own director. Example: arguments [a, b] give [a, b], [star,
		// b] and [star-free a, star].
		List<SymbolicModifierApplication> res = new ArrayList<SymbolicModifierApplication>();

		res.add(this.convertMember(member));

		{
			for (int i = 0; i < Math.min(arguments.size(), res.get(0).arguments.size()); ++i) {

				SymbolicModifierApplication op = this.convertMember(member);

				Variable<? super Object> star = arguments.get(i)
						.getDirector().star(arguments.get(i).getBoxedType());

				op.arguments.set(i, star);

				res.add(op);
			}

		}

		return res;
	}

	@SuppressWarnings("unchecked")
	public SymbolicModifierApplication clone(Map<Variable<?>, Variable<?>> variableMap) {
		
		// Copies for the same inherited method, renaming arguments through variableMap; arguments
		// not in the map are shared with this instance rather than copied.
		SymbolicModifierApplication cloned = new SymbolicModifierApplication((MethodAccessor) method);
		
		for (Variable<?> v : arguments) {
			if(variableMap.containsKey(v))
				cloned.arguments.add((Variable<? super Object>) variableMap.get(v));
			else
				cloned.arguments.add((Variable<? super Object>) v);
		}
		
		return cloned;
		
	}

	/**
	 * A modifier application is typed by the class representing its software artifact, not by the
	 * method's own return type.
	 */
	@Override
	public Class<?> getReturnType() {
		return method.getSoftwareAccessor().getRepresentativeClass();
	}

	/**
	 * A read-only view of the live list, unlike getVariables, which returns a copy.
	 */
	@Override
	public List<Variable<? super Object>> getArguments() {
		return Collections.unmodifiableList(arguments);
	}

}
