/*
 * Searches for invariants over observed program values by building candidate functions from
 * observed variables and testing relations between candidates and observed results.
 * generateFunctionalPatterns expands the given variables into typed candidate functions level by
 * level, driven by the configured function descriptions and depth. The detect methods then
 * evaluate candidates against observed variables with equality, ordering, inequality and
 * finite-mapping relations. Many checks clone a candidate through a local-to-global variable map
 * and keep an invariant only when its relation holds on the local values but not on the global
 * ones. Shared state is limited to the configuration, a set of static relations and, during
 * pattern generation, a set of already-seen textual representations passed through the recursion.
 */
package it.welletor.dei.spy.analysis.invariantdetection;

import it.welletor.dei.spy.invariantdetection.config.InvariantDetectionConfiguration;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.FDifference;
import it.welletor.dei.spy.model.functions.decl.FMod;
import it.welletor.dei.spy.model.functions.decl.FSum;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.functions.decl.IFunctionDescription;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermAppend;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermAppendAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermCountOp;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermLength;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemove;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveAt;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveFirstOccurrence;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermRemoveLastOccurrence;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingApply;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingConstant;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingDecrementPositive;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingIdentity;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingIncrementPositive;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingRedefine;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingRedefineExceptions;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingToArrayAndIndexOutOfBoundsException;
import it.welletor.dei.spy.model.functions.impl.FiniteMappingToIndexOutOfBoundsException;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.functions.impl.Mod;
import it.welletor.dei.spy.model.functions.impl.Sum;
import it.welletor.dei.spy.model.functions.impl.ThrowsRelation;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.FiniteMapping;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.predicates.BinaryAnd;
import it.welletor.dei.spy.model.predicates.BinaryPredicate;
import it.welletor.dei.spy.model.predicates.DifferentFromNullBinaryPredicate;
import it.welletor.dei.spy.model.predicates.DifferentFromNullPredicate;
import it.welletor.dei.spy.model.predicates.EqualityBinaryPredicate;
import it.welletor.dei.spy.model.predicates.EqualsNullPredicate;
import it.welletor.dei.spy.model.predicates.GreaterThanBinaryPredicate;
import it.welletor.dei.spy.model.predicates.GreaterThanOrEqualToBinaryPredicate;
import it.welletor.dei.spy.model.predicates.InequalityBinaryPredicate;
import it.welletor.dei.spy.model.predicates.LessThanBinaryPredicate;
import it.welletor.dei.spy.model.predicates.LessThanOrEqualToBinaryPredicate;
import it.welletor.dei.spy.model.predicates.PositiveOrZero;
import it.welletor.dei.spy.model.predicates.UnaryPredicate;
import it.welletor.dei.spy.model.predicates.UniversalBinaryPredicate;
import it.welletor.dei.spy.model.predicates.UniversalPredicate;
import it.welletor.dei.spy.model.relations.EqualityRelation;
import it.welletor.dei.spy.model.relations.ExceptionalOrRelation;
import it.welletor.dei.spy.model.relations.GreaterThanOrEqualToRelation;
import it.welletor.dei.spy.model.relations.GreaterThanRelation;
import it.welletor.dei.spy.model.relations.InequalityRelation;
import it.welletor.dei.spy.model.relations.Invariant;
import it.welletor.dei.spy.model.relations.LessThanOrEqualToRelation;
import it.welletor.dei.spy.model.relations.LessThanRelation;
import it.welletor.dei.spy.model.relations.NotNullOrRelation;
import it.welletor.dei.spy.model.relations.Relation;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.util.ComparableComparator;
import it.welletor.dei.spy.util.LexicalComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances keep only the configuration reference; working collections are created per call or
 * passed in, though detectFiniteMappingInvariants adds entries to the map it receives.
 */
public class InvariantDetector
{
	private static Log   	log = LogFactory.getLog("Spy.InvariantDetection.InvariantDetector");
	/**
	 * Read for the maximum pattern depth and for the function descriptions applied at every level
	 * of pattern generation.
	 */
	private InvariantDetectionConfiguration 	cfg = InvariantDetectionConfiguration.v();

	/**
	 * Static integer relations shared by every instance, all built over the integer comparator;
	 * they are used directly and as the inner relation of the exceptional-or and not-null-or
	 * wrappers built per call.
	 */
	private static EqualityRelation<Integer>   integer_er  = new EqualityRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR);
	private static InequalityRelation<Integer> integer_ir  = new InequalityRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR);
	private static Relation<Integer>           integer_lt  = new LessThanRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR);
	private static Relation<Integer>           integer_gt  = new GreaterThanRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR);
	private static Relation<Integer>           integer_lte = new LessThanOrEqualToRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR);
	private static Relation<Integer>           integer_gte = new GreaterThanOrEqualToRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR);

	/**
	 * Equality by lexical comparison, used for non-integer candidates in
	 * detectInequalityRelationsAsInvariants and printed in its debug line.
	 */
	private static EqualityRelation<?>	lexical_er = new EqualityRelation(new LexicalComparator());



	/**
	 * Returns true only when relation holds between candidateVar and rvar while the same relation
	 * does not hold between the globally re-evaluated left side and rvar. Callers try relations in
	 * a fixed order and stop at the first one accepted, so this decides which single relation is
	 * reported.
	 */
	private boolean checkLHScandidateInvariant(Relation relation, Variable candidateVar,
			Function candidate, Variable rvar, Function invariantLHSonGlobals)
	{
		boolean holdsForObservedValues = false;
		try
		{
		// Evaluation on globals or the relation check may throw; any exception is treated as not
		// holding globally, which lets the local check alone decide.
		Variable gvar = invariantLHSonGlobals.eval();
		if (relation.holds(gvar,rvar))
		{
			holdsForObservedValues=true;
		}
		}
		catch(Exception e)
		{ holdsForObservedValues = false; }

		// This check is outside the try, so an exception from the local comparison reaches the
		// caller.
		boolean holds = relation.holds(candidateVar, rvar);
		// A candidate is only kept when it holds locally but not on the global values
		if (!holdsForObservedValues && holds)
		{
			return true;
		}
		return false;
	}

	/**
	 * Reports whether relation holds between the globally evaluated left side and rvar, with any
	 * exception counted as false. Callers keep an invariant only when this returns false, so a
	 * failing global evaluation lets the invariant through.
	 */
	private boolean checkInvariantOnGlobals(Relation relation, Variable rvar, Function invariantLHSonGlobals)
	{
		boolean holdsForObservedValues = false;
		try
		{
		Variable gvar = invariantLHSonGlobals.eval();
		if (relation.holds(gvar,rvar))
		{
			holdsForObservedValues=true;
		}
		}
		catch(Exception e)
		{ holdsForObservedValues = false; }
		return holdsForObservedValues;
	}

	/**
	 * Tests two fixed finite-mapping shapes against the observed mappings of rhs and returns an
	 * equality invariant for each shape that matches. The first shape starts from an
	 * index-out-of-bounds mapping with index function 0 and redefines one point to null; the
	 * second is the array-backed variant. Failures are swallowed, so the result may be empty.
	 */
	public Collection<Invariant<FiniteMapping>>
		detectAdHocFiniteMappingConstants(Function<FiniteMapping> rhs)
	{

		Set<Invariant<FiniteMapping>> holdingInvariantSet = new LinkedHashSet<Invariant<FiniteMapping>>();
		EqualityRelation<FiniteMapping> er = new EqualityRelation<FiniteMapping>(new LexicalComparator<FiniteMapping>());
		// rhs must evaluate to at least one mapping; its first mapping supplies the domain
		// variables and return type shared by both candidate shapes, and an empty set makes next()
		// throw before any candidate is tried.
		FiniteMapping rightValue = rhs.eval().iterator().next();
		List<Variable<Object>> domainVars = rightValue.getDomainVars();
		Class<?> retType = rightValue.getBoxedType();
		VariableDirector director = rhs.eval().getDirector();
		// Constant index 0 given to the index-out-of-bounds mapping.
		Identity<Integer> id = new Identity<Integer>(director.constructConstant(Integer.class, 0));
		Function<FiniteMapping> adHocCandidateForArrayList;
		LexicalComparator<Object> comparator = new LexicalComparator<Object>();
		try {
			adHocCandidateForArrayList = new FiniteMappingToIndexOutOfBoundsException(retType,domainVars,id);
			Identity<Object> nullId = new Identity<Object>(director.constructConstant(void.class,null));
			Identity<Object> zero = new Identity<Object>(director.constructConstant(Integer.class,0));
			// The redefinition point and its predicates line up by position: the first coordinate
			// is compared to 0 by equality and the second constant is paired with the universal
			// binary predicate.
			List<Function> point = new ArrayList<Function>();
			point.add(zero);
			point.add(new Identity(director.constructConstant(Object.class, "")));
			List<Function<BinaryPredicate>> rel = new ArrayList<Function<BinaryPredicate>>();
			Function<UnaryPredicate> up = new Identity<UnaryPredicate>(director.constructConstant(UnaryPredicate.class, new UniversalPredicate()));
			rel.add(new Identity(director.constructConstant(BinaryPredicate.class, new EqualityBinaryPredicate(comparator))));
			rel.add(new Identity(director.constructConstant(BinaryPredicate.class, new UniversalBinaryPredicate(comparator))));
			// Wraps the base mapping so the chosen point maps to the null constant, with the
			// universal unary predicate as the extra guard.
			adHocCandidateForArrayList =new FiniteMappingRedefine(adHocCandidateForArrayList,
					point, rel,
					up, nullId);
			// Separate try so that a failing evaluation of the first shape still lets the
			// array-backed shape be tried.
			try
			{
			if (er.holds(rhs.eval(), adHocCandidateForArrayList.eval()))
			{
				holdingInvariantSet.add(new Invariant<FiniteMapping>(rhs, er, adHocCandidateForArrayList));
			}
			}
			catch(Throwable e)
			{
				// Doesn't work - do nothing
				;
			}
			// Array-backed mapping with index out of bounds exceptions
			adHocCandidateForArrayList = new FiniteMappingToArrayAndIndexOutOfBoundsException(retType,domainVars,id);
			// Unlike the first shape, a failure here is caught by the outer handler, which simply
			// returns what was collected so far.
			if (er.holds(rhs.eval(), adHocCandidateForArrayList.eval()))
			{
				holdingInvariantSet.add(new Invariant<FiniteMapping>(rhs, er, adHocCandidateForArrayList));
			}
		}
		catch(Throwable e)
		{
			// Doesn't work - do nothing
			;
		}
		// LinkedHashSet keeps insertion order and drops an invariant equal to one already added.
		return holdingInvariantSet;
	}

	/**
	 * For every integer function in vars, builds an index-out-of-bounds mapping over a Sum of the
	 * function and 1, redefines to null the point whose first coordinate passes the combined
	 * predicate, and keeps each candidate equal to the observed rhs mappings. Each integer
	 * function is tried in its own try, so one failing candidate does not stop the rest.
	 */
	public Collection<Invariant<FiniteMapping>>
		detectAdHocFiniteMappingInvariants(Function<FiniteMapping> lhs, Function<FiniteMapping> rhs, Map<Class, List<Function>>vars)
	{

		Set<Invariant<FiniteMapping>> holdingInvariantSet = new LinkedHashSet<Invariant<FiniteMapping>>();
		EqualityRelation<FiniteMapping> er = new EqualityRelation<FiniteMapping>(new LexicalComparator<FiniteMapping>());
		FiniteMapping rightValue = rhs.eval().iterator().next();
		List<Variable<Object>> domainVars = rightValue.getDomainVars();
		Class<?> retType = rightValue.getBoxedType();
		VariableDirector director = rhs.eval().getDirector();
		Function<FiniteMapping> adHocCandidateForArrayList;
		ComparableComparator<Integer> c = ComparableComparator.INTEGER_COMPARATOR;
		// vars must contain an Integer entry; without it the for-each loop throws before any
		// candidate is built.
		for (Function fun:vars.get(Integer.class))
		{
		try {
			// Conjunction of the non-negative check and the less-than-or-equal comparison, both on
			// the integer comparator; it guards the first coordinate of the redefinition point.
			BinaryPredicate
						gt0 = new PositiveOrZero<Integer>(c),
						lte = new LessThanOrEqualToBinaryPredicate<Integer>(c),
				and = new BinaryAnd<Integer>(gt0,lte);
				Identity<Object> nullId = new Identity<Object>(director.constructConstant(void.class,null));
				Identity<Integer> one = new Identity<Integer>(director.constructConstant(Integer.class,1));
				// Rebinding the loop variable only affects this iteration; the list in vars is
				// left as it was.
				fun = new Sum(fun,one,true);
				adHocCandidateForArrayList = new FiniteMappingToIndexOutOfBoundsException(retType,domainVars,fun);
				List<Function> point = new ArrayList<Function>();
				point.add(fun);
				point.add(new Identity(director.constructConstant(Object.class, "")));
				List<Function<BinaryPredicate>> rel = new ArrayList<Function<BinaryPredicate>>();
				Function<UnaryPredicate> up = new Identity<UnaryPredicate>(director.constructConstant(UnaryPredicate.class, new UniversalPredicate()));
				rel.add(new Identity(director.constructConstant(BinaryPredicate.class, and)));
				rel.add(new Identity(director.constructConstant(BinaryPredicate.class, new UniversalBinaryPredicate(c))));
				adHocCandidateForArrayList =new FiniteMappingRedefine(adHocCandidateForArrayList,
						point, rel,
						up, nullId);
				// Each candidate is compared with the full observed set of rhs, so it must match
				// every observed mapping.
				if (er.holds(rhs.eval(), adHocCandidateForArrayList.eval()))
				{
					holdingInvariantSet.add(new Invariant<FiniteMapping>(rhs, er, adHocCandidateForArrayList));
				}
			}
			catch(Throwable e)
			{
				// Doesn't work - do nothing
				;
			}
		}
		return holdingInvariantSet;
	}


	/**
	 * Enumerates redefinitions of the lhs mapping and checks each against the observed rhs mapping
	 * with lexical equality, returning one invariant per matching candidate. It first enriches
	 * vars with constants, predicates and incremented integer functions, then combines every
	 * parameter tuple, return-value function, per-parameter relation tuple and unary predicate
	 * into candidates. The candidate count grows with the product of these choices, which is why
	 * the relation list is cut when there are many parameters.
	 */
	public Collection<Invariant<FiniteMapping>> detectFiniteMappingInvariants(Function<FiniteMapping> lhs, Function<FiniteMapping> rhs,
									Map<Class, List<Function>> vars)
	{
		List<Invariant<FiniteMapping>> invariants = new ArrayList<Invariant<FiniteMapping>>();

		EqualityRelation<FiniteMapping> er = new EqualityRelation<FiniteMapping>(new LexicalComparator<FiniteMapping>());
		Variable<FiniteMapping> lhsValue = lhs.eval();
		Variable<FiniteMapping> rhsValue = rhs.eval();
		VariableDirector director = lhsValue.getDirector();
		// The caller's map is filled in place: missing entries are created and the constants and
		// predicates below are appended, so they remain in vars after the call and are appended
		// again on a repeated call.
		if (vars.get(Boolean.class)==null) { vars.put(Boolean.class, new ArrayList<Function>()); }
		if (vars.get(Integer.class)==null) { vars.put(Integer.class, new ArrayList<Function>()); }
		if (vars.get(Object.class)==null) { vars.put(Object.class, new ArrayList<Function>()); }
		if (vars.get(void.class)==null) { vars.put(void.class, new ArrayList<Function>()); }
		List<Function> voidFuns = vars.get(void.class);
		// Registers a null constant under the void key of vars, next to whatever functions that
		// entry already holds.
		voidFuns.add(new Identity(director.constructConstant(void.class, null)));
		List<Function> funs = vars.get(BinaryPredicate.class);
		if (funs == null) { vars.put(BinaryPredicate.class, new ArrayList<Function>()); }
		LexicalComparator<Object> c = new LexicalComparator<Object>();
		// Each ordering predicate is offered both plain and conjoined with this not-null
		// predicate, which together with the universal predicate gives 13 binary predicates
		// appended to the list.
		DifferentFromNullBinaryPredicate
					notnullpred = new DifferentFromNullBinaryPredicate<Object>(true,false);
		BinaryPredicate
					eq = new EqualityBinaryPredicate<Object>(c),
					nneq = new BinaryAnd<Object>(notnullpred, eq),
					lt = new LessThanBinaryPredicate<Object>(c),
					nnlt = new BinaryAnd<Object>(notnullpred, lt),
					gt = new GreaterThanBinaryPredicate<Object>(c),
					nngt = new BinaryAnd<Object>(notnullpred, gt),
					lte = new LessThanOrEqualToBinaryPredicate<Object>(c),
					nnlte = new BinaryAnd<Object>(notnullpred, lte),
					gte = new GreaterThanOrEqualToBinaryPredicate<Object>(c),
					nngte = new BinaryAnd<Object>(notnullpred, gte),
					ineq = new InequalityBinaryPredicate<Object>(c),
					nnineq = new BinaryAnd<Object>(notnullpred, ineq);
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, eq)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, lt)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, gt)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, lte)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, gte)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, ineq)));

		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, nneq)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, nnlt)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, nngt)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, nnlte)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, nngte)));
		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, nnineq)));

		vars.get(BinaryPredicate.class).add(new Identity(director.constructConstant(BinaryPredicate.class, new UniversalBinaryPredicate(c))));

		List<Function> funs1 = vars.get(UnaryPredicate.class);
		if (funs1 == null) { vars.put(UnaryPredicate.class, new ArrayList<Function>()); }
		UnaryPredicate
					isNull = new EqualsNullPredicate<Object>(),
					isNotNull = new DifferentFromNullPredicate<Object>();
		vars.get(UnaryPredicate.class).add(new Identity(director.constructConstant(UnaryPredicate.class, isNull)));
		vars.get(UnaryPredicate.class).add(new Identity(director.constructConstant(UnaryPredicate.class, isNotNull)));
		vars.get(UnaryPredicate.class).add(new Identity(director.constructConstant(UnaryPredicate.class, new UniversalPredicate())));
		vars.get(Boolean.class).add(new Identity(director.constructConstant(Boolean.class, true)));
		vars.get(Boolean.class).add(new Identity(director.constructConstant(Boolean.class, false)));
		// The constants 1 and -1 are appended to the integer functions; being identities over
		// constants, they are skipped by the loop below and not incremented.
		Identity one = new Identity<Integer>(director.constructConstant(Integer.class, 1));
		vars.get(Integer.class).add(one);
		Identity minusOne = new Identity<Integer>(director.constructConstant(Integer.class, -1));
		vars.get(Integer.class).add(minusOne);
		// Collects a Sum with 1 for every integer function except identities over constants or
		// over variables holding exceptional or null values; non-identity functions are always
		// included.
		List<Function<Integer>> sums = new ArrayList<Function<Integer>>();
		for (Function<Integer> intfun : vars.get(Integer.class)) {
			if (intfun instanceof Identity && ((((Identity)intfun).getVariable()) instanceof Constant ||
					((Identity)intfun).getVariable().containsExceptionalValues() ||
					((Identity)intfun).getVariable().contains(null)))
			{
				continue;
			}
			sums.add(new Sum(intfun, one));
		}
		// Added after the loop because appending to the list during the for-each would break the
		// iteration; the new sums are not incremented again.
		vars.get(Integer.class).addAll(sums);
		// Domain types and return type come from the first observed mapping of lhs, so lhs must
		// evaluate to at least one mapping and every candidate uses this one signature.
		List<Class<?>> domainTypes = lhsValue.domainSet().iterator().next().getDomainTypes();
		Class<?> retval = lhsValue.domainSet().iterator().next().getBoxedType();
		// All-false mask: no parameter position is restricted to constant identities.
		List<Boolean> mask = new ArrayList<Boolean>();
		for (Class domainType : domainTypes)
		{
			mask.add(false);
		}
		// Ordered tuples, one function per parameter, drawn from every type-compatible entry in
		// vars.
		Collection<List<Function>> parMatchings = generateMatchingVariablesCombinations(domainTypes, vars, mask, true);
		// return value matchings
		List<Function> rvMatchings = vars.get(retval);
		List<Function<BinaryPredicate>> relations = new ArrayList<Function<BinaryPredicate>>();
		for (Function v : vars.get(BinaryPredicate.class))
		{
			relations.add(v);
		}
		// Limit the relations to the first five when there are many parameters
		if (relations.size() > 5 && domainTypes.size() >  2)
		{
			List <Function<BinaryPredicate>> newRelations = new ArrayList<Function<BinaryPredicate>>();
			// Index 0 is removed after each copy, so this takes the first five relations in order.
			// Example: 13 relations and 3 parameters give 5^3 = 125 relation tuples instead of
			// 13^3 = 2197.
			while (newRelations.size()<5)
			{
				int i = 0;
				newRelations.add(relations.get(i));
				relations.remove(i);
				i++;
			}
			relations=null;
			relations = newRelations;
		}
		// One relation per parameter position, with repetition: n relations and k parameters give
		// n^k tuples.
		List<List<Function<BinaryPredicate>>> rels = generateCombinations(relations, domainTypes.size());
		List<Function> unaryPreds = vars.get(UnaryPredicate.class);

		// Each combination of parameter tuple, return value, relation tuple and unary predicate
		// produces its own candidate list.
		for ( List<Function> parameterMatching:parMatchings)
		{
		for ( Function retvalMatching:rvMatchings) {
		// Return values whose variable is a star are not used as redefinition targets.
		if (retvalMatching instanceof Identity && ((Identity) retvalMatching).getVariable().isStar()){continue;}
		for (List<Function<BinaryPredicate>> rel : rels)
		{
		for (Function<UnaryPredicate> pred: unaryPreds)
		{
			List<Function<FiniteMapping>> candidates = new ArrayList<Function<FiniteMapping>>();
			FiniteMappingRedefine
					candidate1 =new FiniteMappingRedefine(lhs,
				parameterMatching,rel,
				pred,retvalMatching);
			candidates.add(candidate1);
			// Adds, for every integer function that is not a constant identity, the exceptions
			// variant of lhs sized by that function, redefined the same way as candidate1.
			for(Function<Integer> fsize:vars.get(Integer.class)) {
				if(fsize instanceof Identity &&  ((Identity)fsize).getVariable() instanceof Constant) { continue; }
				Function<FiniteMapping> candidatex = new FiniteMappingRedefineExceptions(lhs,fsize);
				candidatex =new FiniteMappingRedefine(candidatex,
						parameterMatching,rel,
						pred,retvalMatching);
				candidates.add(candidatex);
				}
							// Only mappings whose value type is Integer or int also get the
							// increment and decrement variants, both plain and redefined.
							if (lhsValue.domainSet().iterator().next().getType().equals(Integer.class) ||
									lhsValue.domainSet().iterator().next().getType().equals(int.class))
							{
								FiniteMappingIncrementPositive candidate0 = new FiniteMappingIncrementPositive(lhs);
		 						FiniteMappingDecrementPositive candidatem1 = new FiniteMappingDecrementPositive(lhs);
		 						FiniteMappingRedefine
		 								candidate2 =new FiniteMappingRedefine(candidate0,
		 									parameterMatching,rel,
		 									pred,retvalMatching);
								FiniteMappingRedefine
										candidate3 =new FiniteMappingRedefine(candidatem1,
									parameterMatching,rel,
									pred,retvalMatching);
								candidates.add(candidate0);
								candidates.add(candidate2);
								candidates.add(candidatem1);
								candidates.add(candidate3);
							}
					for (Function<FiniteMapping> candidate : candidates)
					{
					try
					{
						// The candidate must equal the whole observed rhs variable; any evaluation
						// error drops only this candidate.
						if (er.holds(rhsValue, candidate.eval()))
						{
							invariants.add(new Invariant<FiniteMapping>(rhs, er, candidate));
						}
					}
					catch(Exception e)
					{
						// Do nothing: meaning the relation does not hold for
						// some values of the identity
						;
					}
					}

				}
				}
				}

				}
		return invariants;
	}

	/**
	 * Only when rhs has a single observed mapping, tests whether it equals the identity mapping
	 * over its domain variables and, if the mapping is constant, a constant mapping with its
	 * value; each match gives one equality invariant.
	 */
	public Collection<Invariant<FiniteMapping>> detectFiniteMappingConstants(Function<FiniteMapping> rhs)
	{
		EqualityRelation<FiniteMapping> er = new EqualityRelation<FiniteMapping>(new LexicalComparator<FiniteMapping>());
		Variable<FiniteMapping> rvars = rhs.eval();
		List<Invariant<FiniteMapping>> invariants = new ArrayList<Invariant<FiniteMapping>>();
		if (rvars.domainSize() == 1)
		{
			FiniteMapping rvalue = rvars.iterator().next();
			FiniteMappingIdentity candidatey = new FiniteMappingIdentity(rvalue.getType(), rvalue.getDomainVars());
			if (er.holds(rvars,candidatey.eval()))
			{
				invariants.add(new Invariant<FiniteMapping>(rhs, er, candidatey));
			}
			if (rvalue.isConstant())
			{
				// The constant mapping is built from the value getRandomValue returns and is still
				// checked against rvars below before an invariant is recorded.
				Constant cval = rvars.getDirector().constructConstant(rvalue.getType(), rvalue.getRandomValue());

				FiniteMappingConstant candidatex = new FiniteMappingConstant(rvalue.getType(), rvalue.getDomainVars(),
										new Identity<Object>(cval));
				if (er.holds(rvars,candidatex.eval()))
				{
					invariants.add(new Invariant<FiniteMapping>(rhs, er, candidatex));
				}
			}
		}
		return invariants;
	}

	/**
	 * Builds argument tuples for a list of parameter types: each position takes every function
	 * whose key type equals the parameter type, or any Integer function when the parameter type is
	 * assignable from Integer, and constantMask restricts positions to constant identities. When
	 * unordered is true each tuple is an ArrayList in parameter order; when false each is a
	 * TreeSet under the lexical comparator, so reordered tuples collapse into one and tuples using
	 * an element twice shrink. Only tuples as long as the parameter list are returned, in HashSet
	 * iteration order.
	 */
	private Collection<List<Function>> generateMatchingVariablesCombinations(
		List<Class<?>> domainTypes, Map<Class, ? extends List<? extends Function>> rvars, List<Boolean> constantMask, boolean unordered)
	{
		List<List<Function>> result = new ArrayList<List<Function>>();
		int pos = 0;
		Collection<Collection<Function>> matches = new HashSet<Collection<Function>>();
		for (Class<?> type : domainTypes)
		{
			// Get the corresponding constant mask
			Boolean constant = constantMask.get(pos);
			Collection<Function> typeMatches = unordered ? new ArrayList<Function>() : new TreeSet<Function>(new LexicalComparator());

			for (Class<?> candidateType : rvars.keySet())
			{
				// Example: an Object or Number parameter accepts Integer functions as well as
				// those of its own entry.
				if (type.equals(candidateType) || (candidateType.equals(Integer.class) && type.isAssignableFrom(candidateType)))
				{
					List <? extends Function> tm = rvars.get(candidateType);
					if (tm != null)
					{
						typeMatches.addAll(tm);
					}
				}
			}
			// One position without candidates means no full tuple can exist, so the result is
			// empty.
			if (typeMatches.isEmpty())
			{
				matches.clear();
				result.clear();
				return result;
			}
			// The first position seeds one single-element tuple per candidate the mask allows.
			// Later positions extend every existing tuple by every candidate.
			if (matches.isEmpty())
			{
				for (Function v : typeMatches)
				{
					// A position marked constant accepts only identities whose variable is a
					// Constant.
					if (constant && (!(v instanceof Identity) || !(((Identity)v).getVariable() instanceof Constant)))
					{
						continue;
					}
					Collection<Function> firstSet = unordered ? new ArrayList<Function>() : new TreeSet<Function>(new LexicalComparator());
					firstSet.add(v);
					matches.add(firstSet);
				}
			}
			else
			{
				// Old tuples are moved aside and matches is rebuilt, so each round replaces the
				// previous, shorter tuples with their extensions.
				Collection<Collection<Function>> newMatches = new HashSet<Collection<Function>>();
				newMatches.addAll(matches);
				matches.clear();
				for ( Collection<Function> match : newMatches) {
				for (Function v : typeMatches) {
					// In unordered mode the copy is made here; in ordered mode the TreeSet is
					// filled below, after the mask check.
					Collection<Function> newSet = unordered ? new ArrayList<Function>(match) : new TreeSet<Function>(new LexicalComparator());
					// Where the mask requires a constant, skip
					// candidates that are not constant identities
					if (constant && (!(v instanceof Identity) || !(((Identity)v).getVariable() instanceof Constant)))
					{
						continue;
					}
					if (!unordered) { newSet.addAll(match); }
					newSet.add(v);
					matches.add(newSet);
				}
				}
			}
			pos++;
		}
		// Example, ordered mode with candidates a and b for two positions: {a,b} and {b,a} are
		// equal sets and collapse, while a added twice leaves a one-element set that this size
		// check drops, so only {a,b} remains when a and b compare different.
		for (Collection<Function> match : matches)
		{
			if (match.size() == domainTypes.size())
			{
				result.add(unordered ? (List) match : new ArrayList(match));
			}
		}
		return result;
	}

	/**
	 * Returns every list of length size over objects, with repetition and with order mattering,
	 * built one position at a time. Example: objects [p, q] and size 2 give [p,p], [p,q], [q,p],
	 * [q,q]. A size of 0 or an empty objects list yields an empty list.
	 */
	private <T> List<List<T>> generateCombinations(List<T> objects, int size)
	{
		List<List<T>> permutations = new ArrayList<List<T>>();
		for (int i = 0; i < size; i++)
		{
			if (permutations.size() == 0)
			{
				for (T object : objects)
				{
					List<T> perm = new ArrayList<T>();
					perm.add(object);
					permutations.add(perm);
				}
			}
			else
			{
				// Each round extends every existing list by every object, multiplying the count by
				// objects.size().
				List<List<T>> newPermutations = new ArrayList<List<T>>();
				for (List<T> permutation : permutations)
				{
					for (T object : objects)
					{
						List<T> perm = new ArrayList<T>();
						perm.addAll(permutation);
						perm.add(object);
						newPermutations.add(perm);
					}
				}
				permutations.clear();
				permutations.addAll(newPermutations);
			}
		}

		log.debug("Number of Permutations for : " + size + " = "+ permutations.size());
		return permutations;
	}


	/**
	 * Produces candidate functions keyed by boxed return type: copies rvars, adds length-based and
	 * count-based integer functions for algebraic terms and a throws relation for each exceptional
	 * value an identity was observed with, then applies the configured function descriptions
	 * recursively to depth cfg.maxInvariantDepth() - diff.
	 */
	public Map<Class, ?extends List<? extends Function>> generateFunctionalPatterns(
			VariableDirector observedValuesDirector,
			Map<Class, ? extends List<? extends Function>> rvars, int diff)
	{
		VariableDirector director = new VariableDirector();
		// Each list is copied, so additions below never reach the caller's lists.
		HashMap<Class,ArrayList<? extends Function>> lhsVars = new HashMap<Class, ArrayList<? extends Function>>();
		for (Class<?> clazz : rvars.keySet())
		{
			lhsVars.put(clazz, new ArrayList<Function>(rvars.get(clazz)));
		}
		// Ensure the existence of the entry
		if (!lhsVars.containsKey(Integer.class))
		{
			lhsVars.put(Integer.class, new ArrayList<Function>());
		}
		// Synthesize some custom candidates from AlgebraicTermLength
		if (rvars.get(AlgebraicTerm.class) != null)
		{
			// For each algebraic-term function: its length, two Sum variants of the length with
			// constant 1, and one count function per member accessor. An AlgebraicTerm entry needs
			// a MemberAccessor entry, since a missing one makes the inner loop throw.
			for (Function candidate : rvars.get(AlgebraicTerm.class)) {
			Function<Integer> length = new AlgebraicTermLength(candidate);
			Function<Integer> length1 = new Sum(length,
					new Identity(director.constructConstant(Integer.class, 1)),true);
			Function<Integer> length2 = new Sum(length,
					new Identity(director.constructConstant(Integer.class, 1)),false);
			((ArrayList) lhsVars.get(Integer.class)).add(length);
			((ArrayList) lhsVars.get(Integer.class)).add(length1);
			((ArrayList) lhsVars.get(Integer.class)).add(length2);
			for (Function memberFunction : rvars.get(MemberAccessor.class))
			{
				Function countOp = new AlgebraicTermCountOp(candidate, memberFunction);
				((ArrayList) lhsVars.get(Integer.class)).add(countOp);
			}
			}
		}
		if (!lhsVars.containsKey(Boolean.class))
		{
			lhsVars.put(Boolean.class, new ArrayList<Function>());
		}
		// Add a throws relation for every exceptional value observed on an identity
		List<Function<Boolean>> booleanFuncs = (List<Function<Boolean>>) (List) lhsVars.get(Boolean.class);
		for (List<? extends Function> funs : rvars.values())
		{
			for (Function fun : funs)
			{
				if (fun instanceof Identity)
				{

					Identity id = (Identity)fun;
					Variable variable = id.eval();
					// Look up the observed values of the variable by name
					Variable gvar = observedValuesDirector.getFromName(variable.getName());
					if (gvar != null && gvar.containsExceptionalValues()) {
					for (Object exval : gvar.exceptionSet())
					{
						Function<ExceptionalValue> exId =
								new Identity<ExceptionalValue>(observedValuesDirector.constructConstant(ExceptionalValue.class, (ExceptionalValue)exval));
						ThrowsRelation rel = new ThrowsRelation(fun,exId);
						booleanFuncs.add(rel);
					}
					}
				}
			}
		}

		// Shared across all recursion levels so a candidate with the same textual form is
		// generated only once.
		HashSet<String> alreadyGeneratedReps = new HashSet<String>();

		// Example: maximum depth 3 and diff 1 give depth 2, that is two rounds of function
		// application.
		Map<Class, ? extends List<? extends Function>> basicResult =
				this.recursiveGenerateFunctionalPatterns(lhsVars,alreadyGeneratedReps, cfg.maxInvariantDepth() - diff);

		return basicResult;
	}


	/**
	 * Each call pre-decrements depth, copies the current candidates, applies every configured
	 * function to the candidates of the previous level and recurses on the enlarged map, so
	 * results of one round become arguments only in the next. Sum, difference and mod descriptions
	 * run only in the round where the decremented depth is 0. Example: depth 2 runs a round
	 * without them at depth 1, a round with them at depth 0, then returns at -1; depth 0 or less
	 * returns rvars unchanged.
	 */
	private Map<Class, ? extends List<? extends Function>> recursiveGenerateFunctionalPatterns(
			Map<Class, ? extends List<? extends Function>> rvars,
			HashSet<String> alreadyGeneratedReps, int depth)
	{
		List<IFunctionDescription<?>> functions = this.cfg.functions();
		// The pre-decrement means depth n yields n levels of application; the last runs with depth 0.
		if (--depth < 0)
		{
			return rvars;
		}
		Map<Class, List<Function>> newCandidates = new
				HashMap<Class, List<Function>>();
		for (Class klazz : rvars.keySet())
		{
			newCandidates.put(klazz, new ArrayList<Function>(rvars.get(klazz)));
		}
		for (IFunctionDescription<?> function : functions)
		{
			if ((function instanceof FSum) || (function instanceof FDifference) || (function instanceof FMod))
			{
				if (depth != 0)
				{
					continue;
				}
			}
			this.generateNewCandidateApplications(function, rvars, newCandidates, alreadyGeneratedReps);
		}
		// newCandidates includes all earlier candidates, so each level keeps those of the previous
		// ones.
		return recursiveGenerateFunctionalPatterns(newCandidates, alreadyGeneratedReps, depth);
	}

	/**
	 * Applies one function description to every matching argument tuple from rvars and stores each
	 * new candidate in newCandidates under its boxed return type. Non-commutative functions get
	 * ordered tuples; commutative ones get one tuple per set of arguments. Derived integer
	 * functions are added beside some results: length, length variants with 1 and count operations
	 * for algebraic terms other than append and remove results, and two Sum variants with 1 for
	 * integer results that are not themselves Sum or Mod.
	 */
	public void generateNewCandidateApplications
				(IFunctionDescription<?> function,
				Map<Class,? extends List<? extends Function>> rvars, Map<Class, List<Function>> newCandidates,
				HashSet<String> alreadyGeneratedReps)
	{
		List<Class<?>> args =  function.getArguments();
		Collection<List<Function>> matchingArguments = generateMatchingVariablesCombinations
				(args, rvars, function.getConstantMask(), !function.isCommutative());

		for (List<Function> parameterMatching : matchingArguments)
		{
			try
			{
				Function<?> candidate = function.create(parameterMatching.toArray());
				// Check if the candidate has already been generated
				// previously
				if (alreadyGeneratedReps.contains(candidate.toString()))
				{
					continue;
				}
				// Recorded before the candidate is stored; the derived functions added below are
				// not recorded here.
				alreadyGeneratedReps.add(candidate.toString());

				VariableDirector director = new VariableDirector();
				// A return type not yet present in the map gets a new list.
				List<Function> candidateSet = newCandidates.get(candidate.getBoxedType());
				if (candidateSet == null)
				{
					candidateSet = new ArrayList<Function>();
					newCandidates.put(candidate.getBoxedType(), candidateSet);
				}
				candidateSet.add(candidate);
				// The derived functions are appended to the Integer list, so newCandidates needs
				// an Integer entry and rvars a MemberAccessor entry; a missing one raises an
				// exception that the catch turns into a skip, after the candidate itself was
				// already stored.
				if (candidate.getBoxedType().equals(AlgebraicTerm.class) && !(candidate instanceof AlgebraicTermAppend)
									&& !(candidate instanceof AlgebraicTermAppendAt)
									&& !(candidate instanceof AlgebraicTermRemove)
									&& !(candidate instanceof AlgebraicTermRemoveAt)
									&& !(candidate instanceof AlgebraicTermRemoveFirstOccurrence)
									&& !(candidate instanceof AlgebraicTermRemoveLastOccurrence))
				{
					Function<Integer> length = new AlgebraicTermLength((Function) candidate);
					Function<Integer> length1 = new Sum(length,
										new Identity(director.constructConstant(Integer.class, 1)),true);
					Function<Integer> length2 = new Sum(length,
										new Identity(director.constructConstant(Integer.class, 1)),false);
					newCandidates.get(Integer.class).add(length);
					newCandidates.get(Integer.class).add(length1);
					newCandidates.get(Integer.class).add(length2);

					for (Function memberFunction : rvars.get(MemberAccessor.class))
					{
						Function<Integer> countOp = new AlgebraicTermCountOp((Function) candidate, memberFunction);
						newCandidates.get(Integer.class).add(countOp);
					}
				}
				// Sum and Mod results are excluded, so adding 1 is not stacked on an existing sum
				// or mod at this level.
				if (candidate.getBoxedType().equals(Integer.class) && !(candidate instanceof Sum) && !(candidate instanceof Mod)) {
						newCandidates.get(Integer.class).add(new Sum((Function)candidate,
							new Identity(director.constructConstant(Integer.class, 1)),true));
						newCandidates.get(Integer.class).add(new Sum((Function)candidate,
						new Identity(director.constructConstant(Integer.class, 1)),false));
				}
			}
			catch(Exception e)
			{
				// A failing create or later step skips only this tuple.
				continue;
			}
		}

	}

	/**
	 * Finds equality invariants between each function in lvars and either a constant or a
	 * functional pattern of the same return type; without canonical, only algebraic-term functions
	 * are considered. Each invariant has the function on the left and a constant or a pattern
	 * cloned through variableMap on the right.
	 */
	public Collection<Invariant<?>> detectEqualityToFunctionInvariants(
			List<Function> lvars,
			Map<Variable<?>, Variable<?>> variableMap,
			FunctionalPatternSet patterns, boolean canonical)
	{

		List<Invariant<?>> invariants = new ArrayList<Invariant<?>>();

		EqualityRelation er = new EqualityRelation<Object>(new LexicalComparator());
		// First, handle constants
		for (Function r : lvars)
		{
			Variable rvalue = r.eval();
			// Single-valued, non-mapping functions get an equality to their one value; finite
			// mappings are excluded here.
			if (rvalue.domainSize() == 1 && !rvalue.getType().equals(FiniteMapping.class) && (canonical || rvalue.getType().equals(AlgebraicTerm.class)))
			{
				Constant cval = rvalue.getDirector().constructConstant(rvalue.getType(),
						rvalue.mixedIterator().next());
				Function candidatex = new Identity(cval);
				if (er.holds(rvalue,candidatex.eval()))
				{
					invariants.add(new Invariant(r,er,candidatex));
				}
			}
		}

		// Then, equality to the functional patterns
		for (Function<?> r : lvars)
		{
			// Same filter as the constant pass: without canonical only algebraic terms are matched
			// against patterns.
			if (!canonical && !r.getBoxedType().equals(AlgebraicTerm.class))
			{
				continue;
			}
			// Only synthesize appropriate patterns
			List<? extends Function> matchingRetvals = patterns.patternsFromReturnType(r.getBoxedType());

			Variable rval = r.eval();
			// Boolean functions are compared only to the constants true and false, not to the
			// generated Boolean patterns.
			if (r.getBoxedType().equals(Boolean.class))
			{
				matchingRetvals = new ArrayList<Function>();
				((ArrayList) matchingRetvals).add(new Identity(rval.getDirector().constructConstant(Boolean.class, true)));
				((ArrayList) matchingRetvals).add(new Identity(rval.getDirector().constructConstant(Boolean.class, false)));
			}

			for (Function candidate : matchingRetvals)
			{
				try
				{
					// Rebinds the pattern's variables through variableMap before evaluation; a
					// clone or evaluation failure only logs and skips the pattern.
					candidate = candidate.clone(variableMap);
					if (er.holds(rval,candidate.eval()))
					{
						Invariant holder = new Invariant(r,er,candidate);
						invariants.add(holder);
					}
				}
				catch (Exception e)
				{
					// The relation does not hold for some value combinations
					log.debug("Invalid invariant",e);
				}
			}
		}
		return invariants;
	}

	/**
	 * For each right-hand identity whose type has patterns, relates every pattern of that type to
	 * it: integer identities go through detectInequalityRelationsForFunction with a globally
	 * cloned pattern, other types use lexical equality without any global check.
	 */
	public Collection<? extends Invariant>
	detectInequalityRelationsAsInvariants(
			FunctionalPatternSet patterns,
			List<Identity> invariantRHSs, Map<Variable<?>, Variable<?>> variableMap,
			Map<Variable<?>, Variable<?>> local2globalValues)
	{
		ArrayList<Invariant<?>> invariants = new ArrayList<Invariant<?>>();

		for (Identity<?> invariantRHS : invariantRHSs)
		{
			// Types without generated patterns are skipped before patternsFromReturnType is
			// called.
			if (!patterns.hasPatterns(invariantRHS.getBoxedType())) { continue; }
			List<? extends Function> candidateInvariantLHSs =
					patterns.patternsFromReturnType(invariantRHS.getBoxedType());
			Variable invariantRHSvariable = invariantRHS.eval();
			Function invariantLHSonGlobals = null;

			log.debug(" * "+candidateInvariantLHSs.size()+" : "+lexical_er+invariantRHS+String.format("%tT",System.currentTimeMillis()));
			for (Function invariantLHS : candidateInvariantLHSs)
			{
				try {
					// A pattern that cannot be cloned onto the global values is skipped before any
					// check.
					invariantLHSonGlobals = invariantLHS.clone(local2globalValues);
				}
				catch(Exception e){
					continue;
				}
				if (invariantRHS.getBoxedType().equals(Integer.class))
				{
					// If integers, look for inequality relations
					try {
					invariants.addAll(detectInequalityRelationsForFunction(
							invariantLHS,(Function<? extends Comparable>)invariantRHS,
							invariantLHSonGlobals));
					}
					catch(Exception e)
					{
						log.debug("InequalityRelationsForFunction", e);
						continue;
					}
				}
				else
				{
					// Otherwise, use equality
					try
					{
						// Equality must hold over every observed value pair; an exception only
						// means this pattern is not kept.
						if (lexical_er.holds(invariantLHS.eval(),invariantRHSvariable))
						{
							Invariant holder = new Invariant(invariantLHS, lexical_er, invariantRHS);
							invariants.add(holder);
						}
					}
					catch (Exception e)
					{
						// Intentionally empty, just means that some
						// relation does not hold for some value...
					}
				}
			}
		}
		return invariants;
	}

	/**
	 * Finds at most one integer relation between two functions, only when neither side holds
	 * exceptional values. A constant right side is compared with the minimum and maximum of the
	 * observed left values; otherwise relations are tried in a fixed order through
	 * checkLHScandidateInvariant. A relation found against a constant is returned only when it
	 * does not also hold for the left side evaluated on global values.
	 */
	public Collection<Invariant<?>>
	detectInequalityRelationsForFunction(
			Function<? extends Comparable> invariantLHS,
			Function<? extends Comparable> invariantRHS,
			Function<? extends Comparable> invariantLHSonGlobals)
	{
		List<Invariant<?>> invariants = new ArrayList<Invariant<?>>();

		Variable<? extends Comparable> lhs = invariantLHS.eval();
		Variable<? extends Comparable> rhs = invariantRHS.eval();

		// Only values without exceptional values are handled
		if (!(lhs.containsExceptionalValues() || rhs.containsExceptionalValues()))
		{
			if (rhs instanceof Constant)
			{
				Comparable rhsConstant = (Comparable) ((Constant) rhs).value();
				Comparable min; Comparable max;
				// Sorted observed left values whose ends bound the range; an empty set would make
				// first() throw.
				SortedSet<? extends Comparable> set = lhs.sortedDomainSet();
				min = set.first();
				max = set.last();

				Invariant invariant = null;

				// Constant seen among the left values: a single value gives equality, the constant
				// at the minimum gives >=, at the maximum gives <=, and strictly inside the range
				// gives nothing. Example: values {3,5,7} with constant 3 give >=; with constant 5
				// give none.
				if (lhs.contains(rhsConstant))
				{
					// Check for a >= or <= relation
					if (set.size() == 1)
					{
						if (min.equals(rhsConstant)) {
							invariant = new Invariant(invariantLHS, integer_er, invariantRHS);
						}
					}
					else if (min.compareTo(rhsConstant) == 0)
					{
						invariant = new Invariant(invariantLHS, integer_gte, invariantRHS);
					}
					else if (max.compareTo(rhsConstant) == 0)
					{
						invariant = new Invariant(invariantLHS, integer_lte, invariantRHS);
					}
				}
				else
				{
					// Constant not observed and only one left value: the invariant relates the
					// function to that observed value instead of the right side.
					// Integer.class.cast throws when that value is not an Integer.
					if (set.size() == 1) {
						// Single observed value: relate the function to that constant
						Identity constantIdentity = new Identity(lhs.getDirector().
								constructConstant(Integer.class, (Integer) Integer.class.cast(min)));
						invariant = new Invariant(invariantLHS, integer_er, constantIdentity);
						if (!checkInvariantOnGlobals(invariant.getRelation(), constantIdentity.eval(), invariantLHSonGlobals
								))
						{	invariants.add(invariant); }
						return invariants;
					}
					// Example: values {3,5,7} with constant 2 give >, with constant 9 give <, with
					// constant 4 give nothing.
					if (min.compareTo(rhsConstant) > 0) {
						invariant = new Invariant(invariantLHS, integer_gt, invariantRHS);
					} else if (max.compareTo(rhsConstant) < 0 ) {
						invariant = new Invariant(invariantLHS, integer_lt, invariantRHS);
					}
				}
				// We perform a standard evaluation check on the global values
				if (invariant != null && !checkInvariantOnGlobals(invariant.getRelation(), invariant.getRhs().eval(), invariantLHSonGlobals
						))
				{	invariants.add(invariant); }
				return invariants;
			}
			else
			{
				// If return values aren't the same because of any
				// reason, we still may have a relation between args and retvals
				if (checkLHScandidateInvariant(integer_lt, lhs, invariantLHS, rhs, invariantLHSonGlobals
						))
				{
					// Relations are tried in the order <, >, !=, =, <=, >= and only the first
					// accepted one is added, so when < is accepted the weaker <= is not reported
					// as well.
					invariants.add(new Invariant(invariantLHS, integer_lt, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_gt, lhs, invariantLHS, rhs, invariantLHSonGlobals
						))
				{
					invariants.add(new Invariant(invariantLHS, integer_gt, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_ir, lhs, invariantLHS, rhs, invariantLHSonGlobals
						))
				{
					invariants.add(new Invariant(invariantLHS, integer_ir, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_er, lhs, invariantLHS, rhs, invariantLHSonGlobals
						))
				{
					invariants.add(new Invariant(invariantLHS, integer_er, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_lte, lhs, invariantLHS, rhs, invariantLHSonGlobals
						))
				{
					invariants.add(new Invariant(invariantLHS, integer_lte, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_gte, lhs, invariantLHS, rhs, invariantLHSonGlobals
						))
				{
					invariants.add(new Invariant(invariantLHS, integer_gte, invariantRHS));
				}

			}
		}
		return invariants;
	}

	/**
	 * Finds at most one relation between two identities, with variants chosen by what the left
	 * values contain: exceptional values, null values, or neither. Pairs of two constants give
	 * nothing. In every case relations are tried in the order <, >, !=, =, <=, >= and the first
	 * accepted by checkLHScandidateInvariant is the only one returned.
	 */
	public Collection<Invariant<?>> detectInequalityRelationsForIdentities(
			Identity invariantLHS,
			Identity invariantRHS,
			Function invariantLHSonGlobals
	)
	{
		List<Invariant<?>> invariants = new ArrayList<Invariant<?>>();

		// Don't consider relations between constants
		if (invariantLHS.getVariable() instanceof Constant &&
			invariantRHS.getVariable() instanceof Constant)
		{
			return invariants;
		}

		Variable lhs = invariantLHS.eval();
		// True when the left side has exactly one observed value; used only in the exceptional
		// case.
		boolean constantLhs = lhs.domainSet().size() == 1;
		// A) The left hand side contains exceptional values
		if (lhs.containsExceptionalValues())
		{
			// Only the first exceptional value of the left side is used to build the wrappers,
			// even when several were observed.
			ExceptionalValue e = (ExceptionalValue) lhs.exceptionSet().iterator().next();
			// Create return value invariants, combining base invariants with exceptional values
			Relation<Integer>
						eer	= new ExceptionalOrRelation(e, integer_er, ComparableComparator.INTEGER_COMPARATOR),
						eir = new ExceptionalOrRelation(e, integer_ir, ComparableComparator.INTEGER_COMPARATOR),
						elt = new ExceptionalOrRelation(e, integer_lt, ComparableComparator.INTEGER_COMPARATOR),
						egt = new ExceptionalOrRelation(e, integer_gt, ComparableComparator.INTEGER_COMPARATOR),
						elte = new ExceptionalOrRelation(e, integer_lte, ComparableComparator.INTEGER_COMPARATOR),
						egte = new ExceptionalOrRelation(e, integer_gte, ComparableComparator.INTEGER_COMPARATOR);
			SortedSet<Integer> domainSet = new TreeSet(lhs.domainSet());
			// 1. Handle constants
			if (constantLhs)
			{
				// A single Integer left value first tries equality to that value; when accepted
				// the method returns without relating the left side to the right side.
				Object co = domainSet.first();
				if (co instanceof Integer) {
					Integer constant = (Integer) domainSet.first();
					Variable<Integer> cvar = lhs.getDirector().constructConstant(Integer.class, constant);
					Identity cIdentity = new Identity(cvar);
					if (checkLHScandidateInvariant(eer, lhs, invariantLHS, cvar,
							invariantLHSonGlobals))
					{
						invariants.add(new Invariant(invariantLHS, eer, cIdentity));
						return invariants;
					}
				}
			}
			// If right hand side does not contain exceptional values
			Variable rhs = invariantRHS.eval();
			// Right sides with exceptional values give no relation in this case.
			if (!rhs.containsExceptionalValues())
			{
				if (checkLHScandidateInvariant(elt, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, elt, invariantRHS));
				}
				else if (checkLHScandidateInvariant(egt, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, egt, invariantRHS));
				}
				else if (checkLHScandidateInvariant(eir, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, eir, invariantRHS));
				}
				else if (checkLHScandidateInvariant(eer, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, eer, invariantRHS));
				}
				else if (checkLHScandidateInvariant(elte, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, elte, invariantRHS));
				}
				else if (checkLHScandidateInvariant(egte, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, egte, invariantRHS));
				}
			}
		}
		// B) The left hand side contains null values
		else if (lhs.contains(null))
		{
			Variable rhs = invariantRHS.eval();
			// Each wrapper combines one integer relation with not-null handling through
			// NotNullOrRelation; how pairs with null are judged lies in that class.
			Relation<Integer>
					nner	= new NotNullOrRelation(integer_er, ComparableComparator.INTEGER_COMPARATOR),
					nnir = new NotNullOrRelation(integer_ir, ComparableComparator.INTEGER_COMPARATOR),
					nnlt = new NotNullOrRelation(integer_lt, ComparableComparator.INTEGER_COMPARATOR),
					nngt = new NotNullOrRelation(integer_gt, ComparableComparator.INTEGER_COMPARATOR),
					nnlte = new NotNullOrRelation(integer_lte, ComparableComparator.INTEGER_COMPARATOR),
					nngte = new NotNullOrRelation(integer_gte, ComparableComparator.INTEGER_COMPARATOR);
			// Only a right hand side without null values is handled
			if (!rhs.contains(null))
			{
				if (checkLHScandidateInvariant(nnlt, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, nnlt, invariantRHS));
				}
				else if (checkLHScandidateInvariant(nngt, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, nngt, invariantRHS));
				}
				else if (checkLHScandidateInvariant(nnir, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, nnir, invariantRHS));
				}
				else if (checkLHScandidateInvariant(nner, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, nner, invariantRHS));
				}
				else if (checkLHScandidateInvariant(nnlte, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, nnlte, invariantRHS));
				}
				else if (checkLHScandidateInvariant(nngte, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, nngte, invariantRHS));
				}
			}
		}
		// C) the left hand side contains neither exceptional
		// nor null values
		else
		{
			// Plain integer relations, tried only when the right side has no exceptional values;
			// exceptional or null left values were handled above.
			Variable rhs = invariantRHS.eval();
			if (!rhs.containsExceptionalValues())
			{
				if (checkLHScandidateInvariant(integer_lt, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, integer_lt, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_gt, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, integer_gt, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_ir, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, integer_ir, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_er, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, integer_er, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_lte, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, integer_lte, invariantRHS));
				}
				else if (checkLHScandidateInvariant(integer_gte, lhs, invariantLHS, rhs,
						invariantLHSonGlobals))
				{
					invariants.add(new Invariant(invariantLHS, integer_gte, invariantRHS));
				}
			}
		}
		return invariants;
	}

	/**
	 * Relates every pair of identities of the same type, except finite mappings, through
	 * detectInequalityRelationsForIdentities, with the earlier identity always on the left.
	 */
	public Collection<? extends Invariant>
	detectInequalityRelationsBetweenIdentities(Map<Class, List<Identity>> lhsIdentities,
			Map<Variable<?>,Variable<?>> local2GlobalMap)
	{
		List<Invariant<?>> invariants = new ArrayList<Invariant<?>>();
		for (Class key : lhsIdentities.keySet())
		{
			if (key.equals(FiniteMapping.class)) { continue; }
			List<Identity> identitySet = lhsIdentities.get(key);

			// Pairs with i < j only, so each pair is checked once. Example: three identities give
			// (0,1), (0,2), (1,2).
			for (int i = 0; i < identitySet.size(); i++) {
				Identity invariantLHS = identitySet.get(i);
				// Cloned once per left identity and reused for all of its pairs.
				Function invariantLHSonGlobals = invariantLHS.clone(local2GlobalMap);
				for (int j = i + 1; j < identitySet.size(); j++)
				{
					Identity invariantRHS = identitySet.get(j);

					invariants.addAll(detectInequalityRelationsForIdentities(
							invariantLHS,invariantRHS,invariantLHSonGlobals
						));
				}
			}
		}
		return invariants;
	}

	/**
	 * Relates each right-hand identity to every left identity of the same boxed type, with the
	 * left identity on the left side of the relation.
	 */
	public Collection<? extends Invariant>
	detectInequalityRelationsBetweenIdentitiesAndConstants(Map<Class, List<Identity>> lhsIdentities,
					List<Identity> rhsIdentities,
					Map<Variable<?>, Variable<?>> local2GlobalMap)
	{
		List<Invariant<?>> invariants = new ArrayList<Invariant<?>>();
		for (Identity invariantRHS : rhsIdentities)
		{
			Class<?> type = invariantRHS.getBoxedType();
			// Types absent from lhsIdentities contribute nothing.
			if (!lhsIdentities.containsKey(type)) { continue; }
			List<Identity> candidateInvariantLHSs = lhsIdentities.get(type);

			for (Identity invariantLHS : candidateInvariantLHSs)
			{
					Function invariantLHSonGlobals;
					invariantLHSonGlobals = invariantLHS.clone(local2GlobalMap);
					invariants.addAll
							(detectInequalityRelationsForIdentities
									(invariantLHS,invariantRHS,invariantLHSonGlobals)
									);
			}
		}
		return invariants;
	}

	/**
	 * Relates every pair of Integer patterns through detectInequalityRelationsForFunction, earlier
	 * pattern on the left; other return types are ignored.
	 */
	public Collection<? extends Invariant> detectInequalityRelationsBetweenFunctions(
			FunctionalPatternSet patterns,
			Map<Variable<?>,Variable<?>> local2GlobalMap)
	{
		List<Invariant<?>> invariants = new ArrayList<Invariant<?>>();
		for (Class<?> key : patterns.keySet())
		{
			if (!key.equals(Integer.class)) { continue; }
			List<? extends Function> identitySet = patterns.patternsFromReturnType(key);

			for (int i = 0; i < identitySet.size(); i++) {
				Function invariantLHS = identitySet.get(i);
				Function invariantLHSonGlobals = invariantLHS.clone(local2GlobalMap);
				for (int j = i + 1; j < identitySet.size(); j++)
				{
					Function invariantRHS = identitySet.get(j);
					// A failing pair is skipped without affecting the remaining pairs.
					try
					{
					invariants.addAll
							(detectInequalityRelationsForFunction
									(invariantLHS,invariantRHS,invariantLHSonGlobals)
									);
					}
					catch(Exception e)
					{
						// Intentionally empty
					}
				}
			}
		}
		return invariants;
	}

	/**
	 * Applies each finite-mapping identity to every tuple of identities matching its parameter
	 * types and, for Boolean-valued applications with one observed result, records equality to
	 * true or false when that equality does not also hold on the global values.
	 */
	public Collection<? extends Invariant> detectFiniteMappingRelations(Map<Class, ? extends List<Identity>> lhsIdentities,
					Map<Variable<?>,Variable<?>> local2globalValues)
	{
		Relation er = new EqualityRelation<Object>(new LexicalComparator<Object>());
		List<Invariant<?>> invariants = new ArrayList<Invariant<?>>();
		List<FiniteMappingApply> applications = new ArrayList<FiniteMappingApply>();
		List<Identity> finiteMappings = lhsIdentities.get(FiniteMapping.class);
		// No finite-mapping identities means no applications and an empty result.
		if (finiteMappings == null || finiteMappings.size() == 0) { return invariants; }
		// The true and false constants come from the director of the first mapping identity.
		VariableDirector director = finiteMappings.get(0).eval().getDirector();
		Identity
					trueConstant = new Identity(director.constructConstant(Boolean.class, true)),
					falseConstant = new Identity(director.constructConstant(Boolean.class, false));
		// Make a list with all of the actual applications from mappings
		// to parameters
		for (Identity finiteMapping : finiteMappings)
		{
			// Parameter types come from the first observed mapping of each identity; the tuples
			// draw on every entry of lhsIdentities whose type fits.
			List<Class<?>> domainTypes = ((FiniteMapping) finiteMapping.getVariable().domainSet().iterator().next()).getDomainTypes();
			List<Boolean> mask = new ArrayList<Boolean>();
			for (Class domainType : domainTypes){ mask.add(false); }
			Collection<List<Function>> parMatchings =
					generateMatchingVariablesCombinations(domainTypes,lhsIdentities,mask,true);
			for (List<Function> parMatching : parMatchings) {
				FiniteMappingApply application = new FiniteMappingApply(finiteMapping,parMatching);
				applications.add(application);
			}
		}
		for (FiniteMappingApply application : applications)
		{
			if (application.getReturnType().equals(Boolean.class))
			{
				Variable lhsVar=null;
				try{
					lhsVar = application.eval();
				}
				catch(Exception e){ continue; }
				// Only applications that yield exactly one value across all observations are
				// related to a constant.
				if (lhsVar.domainSet().size() != 1) { continue; }
				Invariant i = null;
				// A single-valued result that is neither true nor false is skipped.
				if (er.holds(lhsVar, trueConstant.eval())) { i= new Invariant(application,er,trueConstant); }
				else if (er.holds(lhsVar, falseConstant.eval())) { i= new Invariant(application,er,falseConstant); }
				else { continue; }
				try
				{
					// The invariant is kept only when equality fails on the global values; a clone
					// or evaluation failure drops it.
					Function globalLhsVar = application.clone(local2globalValues);
					Variable globalLhs = globalLhsVar.eval();
					if (!er.holds(globalLhs,i.getRhs().eval()))
					{
						invariants.add(i);
					}
				}
				catch(Exception e){}

			}
		}
		return invariants;
	}
}
