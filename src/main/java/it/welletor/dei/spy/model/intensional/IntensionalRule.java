/*
 * Represents one transition rule of a behavior model as a Hoare-style triple. It holds a
 * generalized source state (one for canonical-form rules, two for generic ones), a symbolic
 * modifier application and two invariant sets: application conditions and target-state invariants.
 * After construction, canonifyLhs and canonifyRhs prune or fix those sets. The build* methods and
 * generateFunctionalPatterns supply the variable and function spaces from which
 * inferLikelyInvariantsForTargetState detects target invariants. At use time, matches binds a
 * concrete state and actual call into a lexically ordered variable map, checks the application
 * conditions and builds the concrete target state by evaluating the target invariants under those
 * bindings. merge folds a rule of the same form into this one by merging its variables in place.
 */
package it.welletor.dei.spy.model.intensional;

import it.welletor.dei.spy.analysis.invariantdetection.FunctionalPatternSet;
import it.welletor.dei.spy.analysis.invariantdetection.InvariantDetector;
import it.welletor.dei.spy.invariantdetection.util.TrivialInvariantUtil;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.abstraction.EqualsUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.ExceptionalValueRelation;
import it.welletor.dei.spy.model.bm.abstraction.ReferenceEqualsUnaryRelation;
import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.functions.impl.AlgebraicTermLength;
import it.welletor.dei.spy.model.functions.impl.BooleanAnd;
import it.welletor.dei.spy.model.functions.impl.BooleanOr;
import it.welletor.dei.spy.model.functions.impl.EquivalenceToFunctionUnaryRelation;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.functions.impl.NumericRelation;
import it.welletor.dei.spy.model.functions.impl.Sum;
import it.welletor.dei.spy.model.predicates.BinaryPredicate;
import it.welletor.dei.spy.model.predicates.EqualityBinaryPredicate;
import it.welletor.dei.spy.model.predicates.GreaterThanBinaryPredicate;
import it.welletor.dei.spy.model.predicates.GreaterThanOrEqualToBinaryPredicate;
import it.welletor.dei.spy.model.relations.EqualityRelation;
import it.welletor.dei.spy.model.relations.Invariant;
import it.welletor.dei.spy.model.relations.Relation;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.model.terms.generalized.SymbolicModifierApplication;
import it.welletor.dei.spy.model.terms.generalized.SymbolicObserverApplication;
import it.welletor.dei.spy.util.ComparableComparator;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * An intensional rule is a behavior equivalence constraint, that can be represented as a Hoare triple
 * { P1 }
 * op
 * { P2 }
 * P1 are the application conditions, P2 the target state invariants
 */
public class IntensionalRule implements Serializable {
	/**
	 * Shared logger; canonifyLhs writes the removal of trivial invariants at debug level and the
	 * exact preconditions it adds at info level.
	 */
	private static Log log=LogFactory.getLog("Spy.IBem");
	private static final long serialVersionUID = 6246539052979742902L;
	
	// Variables are defined here
	private VariableDirector director = null;
		
	// The source state
	private GeneralizedBehaviorState lhs0 = null;
	// The second source state (non canonical rules only)
	private GeneralizedBehaviorState lhs1 = null;
	// Kept equal to the source state
	private GeneralizedBehaviorState rhs0 = null;
	// The target state, result of the transition
	private GeneralizedBehaviorState rhs1 = null;
	
	/* Operation is represented by a symbolic application 
	 * of a modifier and a set of formal parameters
	 */
	private SymbolicModifierApplication op = null;
	
	/**
	 * Copy of the source state's variables taken at construction. canonifyLhs reads element 0 for
	 * its domain-size check, and the build* methods take their director from element 0 when the
	 * list is not empty.
	 */
	private final List<Variable<? super Object>> lhsVars;
	/**
	 * Copy of the target state's variables. It is the fallback source of the director when lhsVars
	 * is empty, and the set of functions that inferLikelyInvariantsForTargetState searches
	 * invariants for.
	 */
	private final List<Variable<? super Object>> rhsVars;
	/**
	 * Found by name in the constructor and left null when the source state has no such variable.
	 * canonifyLhs stops after pruning when it is null.
	 */
	private Variable<AlgebraicTerm> sourceStateCanonicalTermVar=null;
	/**
	 * Found by name in the constructor. canonifyLhs dereferences it whenever it builds exact
	 * preconditions, so that branch needs a non-null value here.
	 */
	private Variable<AlgebraicTerm> targetStateCanonicalTermVar=null;
	/**
	 * Selects which state slot the private merge(IntensionalRule, IntensionalRuleComponent) reads
	 * from both rules and writes back.
	 */
	private enum IntensionalRuleComponent {LHS0, LHS1, RHS0, RHS1};
	
	// If the rule was generated using rules in canonical form or the generic strategy
	private boolean canonicalFormRule = false;
	
	/**
	 * Used when binding variables to produce the testing instance pool for each argument position
	 * of a parameterized observer.
	 */
	private SoftwareArtifact swAccessor = null;
	/**
	 * Queried for its canonical members when the function and variable spaces for pattern
	 * generation are built.
	 */
	private IntensionalBehaviorModel holder = null;
	
	// Only propositions of valid behaviour
	private Set<Invariant> applicationConditions = null;
	/**
	 * Evaluated to compute each target observer's concrete value. The two-state matches also
	 * requires them to hold, because there the second source state is the observed target.
	 */
	private Set<Invariant> targetStateInvariants = null;

	/*
	 * ---- Public API ----
	 */

	/*
	 * Constructs a new Rule specialized for the given operation and states
	 * we consider two cases: 
	 * - the rule is a "canonical form" rule
	 * - the rule is a "generic" rule
	 */
	public IntensionalRule(SoftwareArtifact swAccessor, VariableDirector director, IntensionalBehaviorModel holder, 
			GeneralizedBehaviorState s1, GeneralizedBehaviorState s2, ActualModifierApplication op,
			boolean canonical) 
	{
		// In a canonical rule lhs1 stays null and s2 is only the target. In a generic rule s2 is
		// both the second source and the target, so lhs1 and rhs1 start as the same object.
		if (canonical) {
			lhs0 = s1;
			rhs0 = s1;
			rhs1 = s2;
		} else {
			lhs0 = s1;
			lhs1 = s2;
			rhs0 = s1;
			rhs1 = s2;			
		}

		// Converts the actual call into a symbolic one whose argument variables come from the
		// director. The variable maps later bind exactly these variables, position by position, to
		// the actual parameter values.
		this.op = new SymbolicModifierApplication(director, op);
		this.swAccessor = swAccessor;
		this.canonicalFormRule = canonical;
		this.holder=holder;
		applicationConditions = new HashSet<Invariant>();
		targetStateInvariants = new HashSet<Invariant>();
		this.director = director;
		// Both lists are new ArrayLists, so later changes to a state's own variable list are not
		// reflected here, though the Variable objects themselves are shared.
		this.lhsVars=new ArrayList<Variable<? super Object>>(s1.getVariables());
		this.rhsVars=new ArrayList<Variable<? super Object>>(s2.getVariables());
		for (Variable<? super Object> var: lhsVars){
			// The canonical-term variables are found by these exact names; if none matches, as in a
			// rule from the initial state, the field stays null.
			if (var.getName().equals("l_{getCanonicalTerm}")){
				// The cast goes through the raw Variable type because Variable<? super Object> and
				// Variable<AlgebraicTerm> cannot be cast to each other directly.
				sourceStateCanonicalTermVar=(Variable<AlgebraicTerm>)(Variable)var;
				break;
			}
		}
		for (Variable<? super Object> var: rhsVars){
			if (var.getName().equals("r_{getCanonicalTerm}")){
				targetStateCanonicalTermVar=(Variable<AlgebraicTerm>)(Variable)var;
				break;
			}
		}
	}
	
	public boolean isCanonicalFormRule() {
		return canonicalFormRule;
	}

	/*
	 * Verbose representation of the rule
	 */
	public String uglyRep()
	{
		// Multi-line dump for inspection. LHS 1 appears only for generic rules, and every variable
		// known to the director is listed with its domain, not only this rule's.
		String ret = "";
		ret += "LHS 0 : " + lhs0 + "\n";
		if (!canonicalFormRule)
			ret += "LHS 1 : " + lhs1 + "\n";
		ret += "OP : " + op;
		ret += "RHS 0 : " + rhs0 + "\n";
		ret += "RHS 1 : " + rhs1 + "\n";

		int ic = 0;
		for (Invariant<?> i : applicationConditions)
			ret += "AC" + (ic++) + " is " + i + " (" + i.getLhs().eval().domainRep() + ")" + "\n";
		// Canonical rules number their target invariants TI0, TI1, … from zero. Generic rules
		// continue the AC count: with three application conditions, the target invariants print as
		// AC3, AC4, …
		ic = canonicalFormRule ? 0 : ic;
		for (Invariant<?> i : targetStateInvariants)
			ret += ((canonicalFormRule ? "TI" : "AC") + (ic++) + " is " + i + "\n");
	
		ret += " Where Variables are: \n";
		for (Variable<?> v : director)
			ret += v + " \\in " + v.domainRep() + "\n"; 
		
		return ret;
	}
	
	public boolean hasOperation(SymbolicModifierApplication op)
	{
		// Relies on SymbolicModifierApplication.equals, which compares the member together with
		// the argument variables as that class defines.
		return op.equals(this.op);
	}
	
	public SymbolicModifierApplication getOperation() {
		return this.op;
	}
	
	/**
	 * Merges two invariants on the LHS (EXPERIMENTAL)
	 */
	@Deprecated
	public <T> boolean mergeInvariant(Invariant<T> i, Invariant<T> j) {
		// Marked deprecated and only acts on canonical rules; generic rules return false and stay
		// unchanged. The invariant leaves the HashSet before mergeRelations and is added again
		// afterwards, because changing an element while it sits in a hash set can leave it stored
		// under a stale hash.
		assert applicationConditions.contains(i);
		if(isCanonicalFormRule()) {
			applicationConditions.remove(i);
			i.mergeRelations(j);
			applicationConditions.add(i);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Merges the current rule with the given ones. 
	 * To perform the merge, the rules must have the same format (canonical or non canonical)
	 * @param r1 the rule to be merged
	 * @param rhsIntersection the new target state invariants
	 * @return always true
	 */
	public boolean merge(IntensionalRule r1, Collection<Invariant<?>> rhsIntersection) {
		// Precondition: both rules have the same form. LHS0 is always merged. The second merged
		// component is RHS1 for canonical rules and LHS1 for generic ones. Then the operation
		// arguments are merged pairwise, and the target invariants are replaced wholesale by
		// rhsIntersection, typically the result of targetStateInvariantIntersection.
		assert r1.isCanonicalFormRule()==this.isCanonicalFormRule();
		
		merge(r1,IntensionalRuleComponent.LHS0);
		
		if(isCanonicalFormRule()) {
			merge(r1,IntensionalRuleComponent.RHS1);
		} else {
			merge(r1,IntensionalRuleComponent.LHS1);
		}
		
		// Merges the argument variables of this rule's operation with r1's in place, so both
		// rules' Variable objects end up merged.
		mergeOp(op, r1.op);
		
		targetStateInvariants.clear();
		targetStateInvariants.addAll(rhsIntersection);
				
		return true;
	}
	
	/**
	 * Merges the two rules for the given component 
	 * @param r1 the rule to be merged
	 * @param component the rule state component (lhs0, lhs1, rhs0, rhs1)
	 */
	private void merge(IntensionalRule r1, IntensionalRuleComponent component) {
		// Reads the same slot from both rules, merges it with mergeState and writes the result
		// back into this rule only. r1's states are not reassigned.
		GeneralizedBehaviorState res=null;
		GeneralizedBehaviorState mergeLhs=null;
		GeneralizedBehaviorState mergeRhs=null;
		
		switch(component) 
		{
		case LHS0:
			mergeLhs=this.lhs0;
			mergeRhs=r1.lhs0;
			break;
			
		case LHS1:
			mergeLhs=this.lhs1;
			mergeRhs=r1.lhs1;
			break;
			
		case RHS0:
			mergeLhs=this.rhs0;
			mergeRhs=r1.rhs0;
			break;
			
		case RHS1:
			mergeLhs=this.rhs1;
			mergeRhs=r1.rhs1;
			break;
		}
		
		res = mergeState(mergeLhs, mergeRhs);
		
		switch(component) 
		{
		case LHS0:
			// Writing rhs0 together with lhs0 keeps the invariant that rhs0 is the source state.
			this.lhs0=this.rhs0=res;
			break;
			
		case LHS1:
			this.lhs1=res;
			break;
			
		case RHS0:
			this.rhs0=res;
			break;
			
		case RHS1:
			this.rhs1=res;
			break;
		}
	}
	
	
	/**
	 * Merges the operations
	 * @param op2
	 * @param op3
	 */
	private void mergeOp(SymbolicModifierApplication op2, SymbolicModifierApplication op3) {
		// Requires the same member and the same argument count. The variables are merged position
		// by position: op2's second argument absorbs op3's second, and so on. The lists come from
		// getArguments, so the merge acts on the operations' own variables.
		assert op2.getMember().equals(op3.getMember());
		
		List<Variable<? super Object>> v1=op2.getArguments();
		List<Variable<? super Object>> v2=op3.getArguments();
		assert v1.size()==v2.size();
		
		int size=v1.size();
		
		for(int ctr=0;ctr<size;ctr++) {
			// Merges!
			v1.get(ctr).merge(v2.get(ctr));
		}
	}
	/**
	 * Merges two behavior states. 
	 * @param mergeLhs
	 * @param mergeRhs
	 * @return the merged state
	 */
	private GeneralizedBehaviorState mergeState(GeneralizedBehaviorState mergeLhs, GeneralizedBehaviorState mergeRhs) {
		// Walks the observers of mergeLhs and looks each one up in mergeRhs, so mergeRhs must hold
		// every observer of mergeLhs. Each iteration derives a new state from the previous result
		// with that observer rebound to an Identity over the merged variable. Any functor that is
		// not an Identity raises IllegalArgumentException.
		GeneralizedBehaviorState res=mergeLhs;
		
		for(SymbolicObserverApplication obs : mergeLhs.getAbstraction().keySet()) {
			
			Function<?> lf=((EquivalenceToFunctionUnaryRelation<?>)mergeLhs.getAbstraction().get(obs)).getFunctor();
			Function<?> rf=((EquivalenceToFunctionUnaryRelation<?>)mergeRhs.getAbstraction().get(obs)).getFunctor();
			
			// Merges the variables
			if(lf instanceof Identity && rf instanceof Identity) {
				Identity<?> li=(Identity<?>)lf;
				Identity<?> ri=(Identity<?>)rf;
				
				li.getVariable().merge(ri.getVariable());
				
				Identity<?> i=new Identity(li.getVariable());
				res=new GeneralizedBehaviorState(res, obs, i);
			} else {
				throw new IllegalArgumentException();
			}
		}
		
		return res;
	}
	
	/** 
	 * Checks if this IntensionalRule can be applied for the given operation or not.
	 */
	public BehaviorState matches(BehaviorState s, ActualModifierApplication op)
	{
		// Returns the concrete target state when the rule applies and null otherwise. A different
		// member rejects the rule immediately; initial and non-initial states are then matched by
		// separate paths.
		if (!this.op.getMember().equals(op.getMember()))
			return null;
		
		if (s.isInitial()){
			return matchFromNullState(s, op);
		}else{
			return matchFromGenericState(s, op);	
		}
	}
	
	private BehaviorState matchFromGenericState(BehaviorState s, ActualModifierApplication op) {
		// A rule whose source is the initial state applies only through matchFromNullState, so
		// here it never matches.
		if (lhs0.isInitial())
			// Same rule as in $matches
			return null;
		
		// Binds state attributes, observer argument pools and operation arguments first. The
		// application conditions are then evaluated in that single map, and the first one that
		// fails returns null.
		Map<Variable<?>,Object> variableMap = generateVariableMap(s, op);

		for(Invariant<?> inv : applicationConditions) 
		{
			if (!inv.holds(variableMap))
				return null;
		}

		BehaviorState ns=generateTargetStateFromSourceState(s, variableMap);
				
		return ns;
	}

	private BehaviorState matchFromNullState(BehaviorState s,
			ActualModifierApplication op) {
		// The initial-state rule is matched by comparing text representations, not by the
		// invariants. No application condition is evaluated on this path.
		if (lhs0.toString().equals(s.toString())){
			Map<Variable<?>,Object> variableMap = generateVariableMapForNullState(s, op);
			BehaviorState ns=generateTargetStateFromNullState(s, variableMap);
			return ns;
		}
		return null;
	}

	private BehaviorState generateTargetStateFromSourceState(BehaviorState s,
			Map<Variable<?>, Object> variableMap) {
		// Builds the concrete target abstraction keyed by actual observers in lexical order. Once
		// one observer has no matching target invariant, completeState stays false for every
		// observer visited after it. Example: A matches an invariant yielding 3, B has none, C has
		// none. A gets EqualsUnaryRelation(3), while B and C get no entry. The
		// ReferenceEqualsUnaryRelation(null) branch is reached only when an invariant was found
		// but evaluated to null.
		SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> abstraction= 
			new TreeMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>>(LexicalComparator.OBJECT_LEXICAL_COMPARATOR);
		boolean completeState=true;
		
		for(SymbolicObserverApplication obs : rhs1.getAbstraction().keySet())
		{
			// The boxed type of the target functor becomes the declared type of the equality
			// relation stored for the observer.
			Class<?> type=((EquivalenceToFunctionUnaryRelation<?>)rhs1.getAbstraction().get(obs)).getFunctor().getBoxedType();
			
			Identity<?> id=(Identity<?>)((EquivalenceToFunctionUnaryRelation<?>)rhs1.getAbstraction().get(obs)).getFunctor();

			Variable<?> v=id.getVariable();
			
			// Retrieve the exact value of the observer from target state invariants
			Object o = null;
			boolean found=false;
			// Target invariants are matched to the observer by variable name, not by object
			// identity. The first matching invariant wins. Its right side is evaluated under the
			// bindings and the first value of the resulting variable is taken.
			for (Invariant<?> inv: targetStateInvariants){
				if (inv.getLhs() instanceof Identity){
					if(((Identity<?>)inv.getLhs()).getVariable().getName().equals(v.getName())){
						Variable<?> r = inv.getRhs().eval (variableMap);
						o= r.mixedIterator().next();
						found=true;
						break;
					}
				}
			}
			completeState=completeState&&found;
			if (o!=null){
				// Exceptional values are stored as ExceptionalValueRelation so both the exception
				// type and the instance are kept.
				if (o instanceof ExceptionalValue){
					ExceptionalValue e=(ExceptionalValue) o;
					abstraction.put(obs.toActualObserver(),new ExceptionalValueRelation(e.getType(),e.getException()));
				}
				else{
					abstraction.put(obs.toActualObserver(), new EqualsUnaryRelation(o,type));	
				}
			}else if (completeState){
				abstraction.put(obs.toActualObserver(), new ReferenceEqualsUnaryRelation(o));
			}
		}
		
		BehaviorState ns=new BehaviorState(s.getSoftwareArtifact(),abstraction);
		return ns;
	}
	
	/**
	 * For each source observer, reads its concrete value from s and binds it to the observer's
	 * variable. A zero-argument observer is looked up directly. A parameterized one is rebuilt as
	 * a FiniteMapping from every actual application of the same member, keyed by that
	 * application's arguments. The operation's argument variables are bound last, by position: for
	 * add(x0, x1) called as add(5, 7), x0→5 and x1→7.
	 */
	private Map<Variable<?>,Object> generateVariableMap(BehaviorState s, ActualModifierApplication op) {
		/* Map the abstract state to local variables
		 * There are two different set of variables: 
		 * - v0 : existentially quantified; these are the variables representaing the state
		 * - v1 : universally quantified; these are actual parameter of op
		 */

		Map<Variable<?>,Object> variableMap = new TreeMap<Variable<?>,Object>(LexicalComparator.OBJECT_LEXICAL_COMPARATOR);
		// Maps the intensional state attributes from the actual state
		for(SymbolicObserverApplication op1 : lhs0.getAbstraction().keySet())
		{				
			Identity<Object> id = (Identity<Object>)((EquivalenceToFunctionUnaryRelation<?>)lhs0.getAbstraction().get(op1)).getFunctor();
			
			EquivalenceUnaryRelation<? extends Object> opabstraction=null;
			if(op1.getArguments().size()==0) {
				opabstraction = (EquivalenceUnaryRelation<?>)s.getAbstraction().get(op1);
			}else {
				// Observers with parameters are read as the finite mapping of the values of all
				// their applications, as the generalized state holds them.
				FiniteMapping map = new FiniteMapping(op1.getMember().getReturnType(), op1.getArguments(), null);
				for (OperationApplication app : s.getAbstraction().keySet()) {
					if (app instanceof ActualObserverApplication && app.getMember().equals(op1.getMember())) {
						// Only the first constant of each concrete relation is used. A Throwable
						// result is wrapped as an ExceptionalValue before it is stored in the
						// mapping.
						Object v = ((EquivalenceUnaryRelation<?>)s.getAbstraction().get(app)).retrieveConstant().get(0);
						map.set(v instanceof Throwable ? new ExceptionalValue(((Throwable) v).getClass(), (Throwable) v) : v, ((ActualObserverApplication) app).getObjectParams().toArray());
					}
				}
				opabstraction = new EqualsUnaryRelation(map, FiniteMapping.class);
			}
			
			Object val = null;
			// An exceptional relation contributes its exceptional value rather than a constant, so
			// invariants can compare against thrown outcomes.
			if (opabstraction instanceof ExceptionalValueRelation){
				val=((ExceptionalValueRelation)opabstraction).getExceptionalValue();
			}else{
				val = opabstraction.retrieveConstant().get(0);
			}
			variableMap.put(id.getVariable(), val);
			
			int pos=0;
			// Each argument variable of the observer is bound to the testing instance pool for its
			// parameter position, counted from 0.
			for (Variable<?> v : op1.getArguments()) {
				variableMap.put(v, swAccessor.generateTestingInstancePoolAsVariable(op1.getMember(), pos, v.getDirector()));
				pos++;
			}
		}
		
		int i = 0;
		for (Variable<?> v : this.op.getArguments()) {//Mapping the symbols to the actual values
			variableMap.put(v, op.param(i).value());
			i++;
		}
		return variableMap;
	}

	/**
	 * The initial state has no attributes to read, so only two kinds of binding are made: the
	 * argument variables of the target observers get instance pools, and the operation arguments
	 * get their actual values.
	 */
	private Map<Variable<?>,Object> generateVariableMapForNullState(BehaviorState s, ActualModifierApplication op) {
		/* Map the abstract state to local variables
		 * There are two different set of variables: 
		 * - v0 : existentially quantified; these are the variables representaing the state
		 * - v1 : universally quantified; these are actual parameter of op
		 */

		Map<Variable<?>,Object> variableMap = new TreeMap<Variable<?>,Object>(LexicalComparator.OBJECT_LEXICAL_COMPARATOR);
		int pos;
		// Maps the intensional state attributes from the actual state
		for(SymbolicObserverApplication op1 : rhs1.getAbstraction().keySet()) {				
			pos = 0; 
			for (Variable<?> v : op1.getArguments()) {
				variableMap.put(v, swAccessor.generateTestingInstancePoolAsVariable(op1.getMember(), pos, v.getDirector()));
				pos++;
			}	
		}
		
		int i = 0;
		for (Variable<?> v : this.op.getArguments()) {//Mapping the symbols to the actual values
			variableMap.put(v, op.param(i).value());
			i++;
		}
		
		return variableMap;
	}
	
	/**
	 * Unlike generateTargetStateFromSourceState, this does not track completeness. An observer
	 * without a matching target invariant falls back to evaluating its own functor with no
	 * bindings and takes the first value. A null value becomes ReferenceEqualsUnaryRelation(null),
	 * so every observer of rhs1 gets an entry.
	 */
	private BehaviorState generateTargetStateFromNullState(BehaviorState s,
			Map<Variable<?>, Object> variableMap) {
		SortedMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>> abstraction=new TreeMap<OperationApplication,EquivalenceUnaryRelation<? extends Object>>(LexicalComparator.OBJECT_LEXICAL_COMPARATOR);
		
		for(SymbolicObserverApplication obs : rhs1.getAbstraction().keySet())
		{
			Class<?> type=((EquivalenceToFunctionUnaryRelation<?>)rhs1.getAbstraction().get(obs)).getFunctor().getBoxedType();
			Identity<?> id=(Identity<?>)((EquivalenceToFunctionUnaryRelation<?>)rhs1.getAbstraction().get(obs)).getFunctor();
			Variable<?> v=id.getVariable();			
			Object o = null;
			boolean found=false;
			for (Invariant<?> inv: targetStateInvariants){
				if (inv.getLhs() instanceof Identity){
					if(((Identity<?>)inv.getLhs()).getVariable().getName().equals(v.getName())){
						Variable<?> r = inv.getRhs().eval (variableMap);
						o= r.mixedIterator().next();
						found=true;
						break;
					}
				}
			}
			if (!found){
				o= ((EquivalenceToFunctionUnaryRelation<?>)rhs1.getAbstraction().get(obs)).getFunctor().eval().mixedIterator().next();
			}
			if (o!=null){
				if (o instanceof ExceptionalValue){
					ExceptionalValue e=(ExceptionalValue) o;
					abstraction.put(obs.toActualObserver(),new ExceptionalValueRelation(e.getType(),e.getException()));
				}
				else{
					if (o instanceof FiniteMapping){
						abstraction.put(obs.toActualObserver(), new EqualsUnaryRelation(o,type));
					}
					else{
						abstraction.put(obs.toActualObserver(), new EqualsUnaryRelation(o,type));
					}
				}
			}else{
				abstraction.put(obs.toActualObserver(), new ReferenceEqualsUnaryRelation(o));
			}
		}
		
		BehaviorState ns=new BehaviorState(s.getSoftwareArtifact(),abstraction);
		return ns;
	}
	

	/**
	 * Canonifies the right hand side (rhs1) of this interactional state transition,
	 * keeping the shortest invariant for each variable.
	 */
	public void canonifyRhs()
	{			
		// Keeps one invariant per target variable, the shortest by length(); on a tie the one met
		// first in the hash set's iteration order stays. If any invariant's left side is not an
		// Identity, the method returns before clear(), leaving the set untouched. Variables are
		// keyed with a lexical comparator, so equal-text variables share one slot. Example:
		// lengths 3 and 2 for v keep the length-2 invariant.
		Map<Variable<?>, Invariant<?>> selectedInvariants = new TreeMap<Variable<?>, Invariant<?>> (new LexicalComparator());
		
		for (Invariant<?> inv : targetStateInvariants) {
			
			Function<?> fun = inv.getLhs();
			if (!(fun instanceof Identity))
				return;
			
			Variable<?> var = ((Identity<?>) fun).getVariable();
			if (!selectedInvariants.containsKey(var))
				selectedInvariants.put(var, inv);
			else 
				if (inv.length() < selectedInvariants.get(var).length())
					selectedInvariants.put(var, inv);
		}
		
		targetStateInvariants.clear();
		targetStateInvariants.addAll(selectedInvariants.values());	
	}
	
	/**
	 * Canonifies the left hand side (lhs0) of this interactional state transition.
	 */
	public void canonifyLhs() {
		
		// Compares every unordered pair from a snapshot list, but only pairs whose left sides
		// print identically. The invariants that TrivialInvariantUtil reports as implied are
		// collected first and removed afterwards, so every pair is judged against the full
		// original set.
		int size=applicationConditions.size();
		List<Invariant> trivial=new ArrayList<Invariant>();
		/*
		 * 1. Removes all the obviously trivial invariants from the LHS precondition
		 */
		List<Invariant> invariants=new ArrayList<Invariant>(applicationConditions);
		for(int i=0;i<size;i++) {
			Invariant invariantI=invariants.get(i);
			
			for (int j=i+1;j<size;j++) {
				Invariant invariantJ=invariants.get(j);
				if (invariantI.getLhs().toString().equals(invariantJ.getLhs().toString())) {
					//If the invariants share the same LHS, it checks whether either is redundant or not
					trivial.addAll(TrivialInvariantUtil.v().checkImplication(invariantI, invariantJ));
				}
			}
		}
		
		// Removes all the trivial
		for(Invariant triv : trivial) {
			log.debug("Removing trivial "+triv);
			applicationConditions.remove(triv);
		}
		
		// A rule from the initial state has no source canonical term to constrain.
		if (sourceStateCanonicalTermVar == null)
			return;
		/*
		 * Sets the exact application condition for the canonical term
		 * the exact application condition sets the likely pre-condition(so the application rule) 
		 * to the exact operation applied to the state
		 */
		Relation<AlgebraicTerm> eer = new EqualityRelation(LexicalComparator.OBJECT_LEXICAL_COMPARATOR);
		// Generic rules whose first source variable has a one-value domain get exact
		// preconditions. All existing conditions are dropped. The canonical term must equal its
		// single value, and each operation argument must equal its first domain value. A matching
		// equality on the target canonical term joins the target invariants, which needs
		// targetStateCanonicalTermVar to be non-null.
		if(canonicalFormRule==false) {
			//if the source state has exactly one canonical term, it becomes a constant in the precondition
			if(lhsVars.get(0).domainSize()==1){
				log.info("(K) Rule has domainSize() = 1 "+lhsVars.get(0).domainRep());
				applicationConditions.clear();
				
				// Source state must be constrained!
				Variable<AlgebraicTerm> var=sourceStateCanonicalTermVar;
				AlgebraicTerm constant = var.domainSet().iterator().next();
				Variable<AlgebraicTerm> cvar = var.getDirector().constructConstant(AlgebraicTerm.class, constant);	
				Identity<AlgebraicTerm> cIdentity = new Identity(cvar);
				Identity<AlgebraicTerm> invariantLHS = new Identity(var);
				Invariant lhsApplicationCondition = new Invariant(invariantLHS, eer, cIdentity);
				applicationConditions.add(lhsApplicationCondition);
				
				log.info("(I) Added exact precondition on lhs canonical term "+lhsApplicationCondition);
				
				// Also sets constraints to the parameters
				for(Variable ovar : op.getArguments()) 
				{
					// The argument's own iterator supplies the constant, so the argument's first
					// domain value is the one fixed in the precondition.
					Variable ovarConstantVar = ovar.getDirector().constructConstant(ovar.getBoxedType(), ovar.iterator().next());
					Identity<Object> ovarConstantIdentity = new Identity(ovarConstantVar);
					Identity<Object> ovarInvariantLHS = new Identity(ovar);
					applicationConditions.add(new Invariant(ovarInvariantLHS,eer,ovarConstantIdentity));
				}
				
				//setting up application condition for the rhs canonical term
				Variable<AlgebraicTerm> targetVar=targetStateCanonicalTermVar;
				AlgebraicTerm targetConstant=targetVar.domainSet().iterator().next();
				Variable<AlgebraicTerm> targetConstantVar=targetVar.getDirector().constructConstant(AlgebraicTerm.class, targetConstant);
				Identity<AlgebraicTerm> targetConstantIdentity = new Identity(targetConstantVar);
				Identity<AlgebraicTerm> targetInvariantLHS = new Identity(targetVar);
				Invariant rhsApplicationCondition=new Invariant(targetInvariantLHS,eer,targetConstantIdentity);
				
				targetStateInvariants.add(rhsApplicationCondition);
				log.info("(I) Added application condition on rhs canonical term "+rhsApplicationCondition);
			}
		}
		
	
	/*
	 * 	If no exact application conditions built: 
	 * Infers a first candidate "likely" functional pre-condition for this rule
	 * Condition K: CT == X, op(a)	
	 */

		
		if(applicationConditions.size()==0) {
			// Reached for canonical rules, for generic rules without a one-value domain, and
			// whenever pruning left no conditions. It builds a disjunction over the canonical-term
			// domain. The k-th term is paired with the k-th value of each argument's iterator, a
			// parallel walk rather than a cross product. Example: terms {t1, t2} and one argument
			// with {5, 9} give (CT==t1 ∧ a==5) ∨ (CT==t2 ∧ a==9). Every argument domain must
			// therefore have at least as many values as the term domain.
			Function<Boolean> invRhs = null;

			// Build a disjunction of the observed (CT, arguments) combinations
			Variable<AlgebraicTerm> var = sourceStateCanonicalTermVar;
			Identity<AlgebraicTerm> ctVarId = new Identity(var);

			LexicalComparator<Object> c = new LexicalComparator();
			// The equality predicate is wrapped as a constant function so NumericRelation can
			// apply it to two identity functions.
			Function<BinaryPredicate<?, ?>> eqp = new Identity(var.getDirector().constructConstant(
					BinaryPredicate.class, new EqualityBinaryPredicate(c)));
					
			Iterator<AlgebraicTerm> algebraicTermIt = var.iterator();
			
			List<Variable<? super Object>> opArguments = op.getArguments();
			List<Iterator<Object>> opIterators = new ArrayList<Iterator<Object>>();
			for (Variable<? super Object> opArgument : opArguments) {
				opIterators.add((Iterator<Object>) opArgument.iterator());
			}
			
			while (algebraicTermIt.hasNext()) { 				
				AlgebraicTerm term = algebraicTermIt.next();
				Variable<AlgebraicTerm> cvar = null;
				cvar = var.getDirector().constructConstant(AlgebraicTerm.class, term);
				Identity<AlgebraicTerm> cIdentity = new Identity(cvar);
				
				/* numeric relation for the canonical term */
				Function<Boolean> inv = new NumericRelation(ctVarId, cIdentity, eqp);
			
			 	/* numeric relations for the parameters*/
				for (int i = 0; i < opArguments.size(); i++) {
					Variable<? super Object> opArgument = opArguments.get(i);
					Iterator<Object> opIterator = opIterators.get(i);
					Object constant = opIterator.next();
					Identity<?> oIdentity = new Identity(opArgument);
					
					Variable<Object> ocvar = var.getDirector().constructConstant(Object.class, constant);
					Identity<Object> ocIdentity = new Identity(ocvar);
					
					// Conjunctions nest to the left, e.g. ((CT==t ∧ a0==v0) ∧ a1==v1), and the
					// disjunction below nests the same way.
					inv = new BooleanAnd(inv, new NumericRelation(oIdentity, ocIdentity, eqp));
				}
				
				if (invRhs == null)
					invRhs = inv;
				else 
					invRhs = new BooleanOr(invRhs, inv);
			}

			// The finished formula becomes an invariant asserting that it equals the constant
			// true.
			Invariant invariant = new Invariant(invRhs, new EqualityRelation(new LexicalComparator()), new Identity(var.getDirector().constructConstant(Boolean.class, true)));
			applicationConditions.add(invariant);
			return;
		}
	}
	
	/**
	 * Only for generic rules; canonical ones throw. An initial state in either position returns
	 * false. Otherwise lhs0 is bound from s1 and lhs1 from s2, with the operation arguments bound
	 * by position. Both invariant sets must then hold, since s2 plays the observed target here.
	 */
	public boolean matches(BehaviorState s1, BehaviorState s2,
			ActualModifierApplication op) {
		if (canonicalFormRule)
			throw new IllegalArgumentException("IntensionalRule: matching with a double state for the LHS is not allowed for canonical rules");
		
		boolean stateSisNullState=false;
		
		/* Map the abstract state to local variables
		 * There are two different set of variables: 
		 * - v0 : existentially quantified; these are the variables representaing the state
		 * - v1 : universally quantified; these are actual parameter of op
		 */

		Map<Variable<?>,Object> variableMap = new TreeMap<Variable<?>,Object>(LexicalComparator.OBJECT_LEXICAL_COMPARATOR);

		if (s2.isInitial())
			return false;
		if (s1.isInitial()){
			if (lhs0.toString().equals(s1.toString())){
				stateSisNullState=true;
			}
			return false;
		}
		
		if (lhs0.isInitial())
			// Same rule as in $matches
			return false;
		
		if (!stateSisNullState){
			updateVariableMap(lhs0, s1, variableMap);
		}
		updateVariableMap(lhs1, s2, variableMap);
		int i = 0;
		for (Variable<?> v : this.op.getArguments()) //Mapping the symbols to the actual values
		{
			variableMap.put(v, op.param(i).value());
			i++;
		}
		
		return checkInvariants(variableMap);
	}

	/**
	 * Short-circuits on the first failing invariant, application conditions before target-state
	 * invariants.
	 */
	private boolean checkInvariants(Map<Variable<?>, Object> variableMap) {
		for(Invariant<?> inv : applicationConditions) 
		{
			if (!inv.holds(variableMap))
				return false;
		}
		
		for(Invariant<?> targetInv : targetStateInvariants)
		{
			if (!targetInv.holds(variableMap))
				return false;
		}
		return true;
	}

	/**
	 * Unlike generateVariableMap, each observer is read directly from the concrete abstraction,
	 * with no FiniteMapping rebuild and no argument pools. A second call on the same map
	 * overwrites bindings for variables with the same key.
	 */
	private void updateVariableMap(GeneralizedBehaviorState generalizedState,
			BehaviorState s1, Map<Variable<?>, Object> variableMap) {
		// Maps the intensional state attributes from the actual state
		for(SymbolicObserverApplication op : generalizedState.getAbstraction().keySet())
		{				
			Identity<Object> id = (Identity<Object>)((EquivalenceToFunctionUnaryRelation<?>)generalizedState.getAbstraction().get(op)).getFunctor();
			EquivalenceUnaryRelation<? extends Object> opabstraction = (EquivalenceUnaryRelation<?>)s1.getAbstraction().get(op);
			Object val = null;
			if (opabstraction instanceof ExceptionalValueRelation){
				val=((ExceptionalValueRelation)opabstraction).getExceptionalValue();
			}else{
				val = opabstraction.retrieveConstant().get(0);
			}
			variableMap.put(id.getVariable(), val);
			}
	}
	public GeneralizedBehaviorState getSourceState() {
		return lhs0;
	}
	public GeneralizedBehaviorState getTargetState() {
		return rhs1;
	}
	public Collection<Invariant> getApplicationConditions() {
		// Read-only view over the live set: callers see later changes but cannot modify it.
		return Collections.unmodifiableCollection(applicationConditions); 
	}
	
	public Collection<Invariant> getTargetStateInvariants() {
		return Collections.unmodifiableCollection(targetStateInvariants); 
	}

	public FunctionalPatternSet generateFunctionalPatterns(int diff,
			VariableDirector globalDirector, Map<Class, ? extends List<? extends Function>> map) 
	{
		// Combines this rule's variable space from buildVariables with patterns the detector
		// generates from the global director, the given function map and diff.
		InvariantDetector rhs_id=new InvariantDetector();
		Map<Class, ? extends List<? extends Function>> localPatterns=null;
		SortedSet variableSpace=null;
		variableSpace=buildVariables();
		localPatterns=rhs_id.generateFunctionalPatterns(globalDirector, map, diff);
		return new FunctionalPatternSet(variableSpace, localPatterns);
	}

	/**
	 * Maps each boxed type to candidate functions. Target variable types get an empty list so
	 * their key exists. Each source variable gets its identity, a term length for Term-typed ones,
	 * and two Sum functions with constant 1 (differing in the boolean flag) for Integer variables
	 * without exceptional values or null. Fixed constants, comparators, relations and predicates
	 * follow, then modifier candidates and the operation arguments. The director comes from the
	 * first source variable, else the first target one, so at least one must exist.
	 */
	public Map<Class, List<Function>> buildIdentityFunctionsSpace() {
		VariableDirector d = null;
		if (lhsVars.size () > 0)
			d = lhsVars.get(0).getDirector();
		else 
			d = rhsVars.get(0).getDirector();
		
	// insert variables into lhs and rhs
		
	Map<Class, List<Function>> lhsFuns=new HashMap<Class, List<Function>>();
	// rhs
	for (Variable<?> v : rhsVars)
	{
		List<Function> funs = lhsFuns.get(v.getBoxedType());		
		if (funs == null)
			lhsFuns.put(v.getBoxedType(), new ArrayList<Function>());
	}
		
	for (Variable<?> v : lhsVars)
	{
		Identity varId = new Identity(v);
		// special case: the length of a term 
		if (v.getBoxedType().equals(Term.class))
		{
			List<Function> intFun = lhsFuns.get(Integer.class);
			if (intFun == null)
				lhsFuns.put(Integer.class, new ArrayList<Function>());
							
			lhsFuns.get(Integer.class).add(new AlgebraicTermLength(varId));
		}
		
		List<Function> funs = lhsFuns.get(v.getBoxedType());		
		if (funs == null) {
			lhsFuns.put(v.getBoxedType(), new ArrayList<Function>());
		}
		lhsFuns.get(v.getBoxedType()).add(varId);
		
		if (v.getBoxedType().equals(Integer.class) && ! v.containsExceptionalValues() && ! v.contains(null))
		{
			lhsFuns.get(Integer.class).add(new Sum(varId, new Identity(d.constructConstant(Integer.class, 1)), true));
			lhsFuns.get(Integer.class).add(new Sum(varId, new Identity(d.constructConstant(Integer.class, 1)), false));
		}
	}
	
	// add the canonical methods
   	
	for (MemberAccessor m : holder.getCanonicalMembers()) {
		if (m instanceof MethodAccessor) {
			List<Function> funs = lhsFuns.get(MemberAccessor.class);
			if (funs == null) {
				lhsFuns.put(MemberAccessor.class, new ArrayList<Function>());
			}
			lhsFuns.get(MemberAccessor.class).add(new Identity(d.constructConstant(MemberAccessor.class, (MethodAccessor) m)));
		}
	}
	
	
	// lhs - basic constants space: 0, 1
	
	List<Function> funs = lhsFuns.get(Integer.class);
	if (funs == null)
		lhsFuns.put(Integer.class, new ArrayList<Function>());
	// 0 and 1 are added after the variable-derived functions, so they sit at the end of the
	// Integer list.
	lhsFuns.get(Integer.class).add(new Identity(d.constructConstant(Integer.class, 0)));
	lhsFuns.get(Integer.class).add(new Identity(d.constructConstant(Integer.class, 1)));
	
	
	// lhs - basic functions space: boolean (true, false), comparators, numeric relations
	
	List<Function> booleanFuns = lhsFuns.get(Boolean.class);
	if (booleanFuns == null)
		lhsFuns.put(Boolean.class, new ArrayList<Function>());
	lhsFuns.get(Boolean.class).add(new Identity(d.constructConstant(Boolean.class, true)));
	lhsFuns.get(Boolean.class).add(new Identity(d.constructConstant(Boolean.class, false)));
	
	// numeric comparators
	List<Function> comparatorFuns = lhsFuns.get(Comparator.class);
	if (comparatorFuns == null)
		lhsFuns.put(Comparator.class, new ArrayList<Function>());
	
	lhsFuns.get(Comparator.class).add(new Identity(d.constructConstant(Comparator.class, ComparableComparator.INTEGER_COMPARATOR)));
	lhsFuns.get(Comparator.class).add(new Identity(d.constructConstant(Comparator.class, ComparableComparator.INVERSE_INTEGER_COMPARATOR)));
	
	// numeric relations
	List<Function> relationFuns = lhsFuns.get(Relation.class);
	if (relationFuns == null)
		lhsFuns.put(Relation.class, new ArrayList<Function>());
	
	lhsFuns.get(Relation.class).add(new Identity(d.constructConstant(Relation.class, new EqualityRelation<Integer>(ComparableComparator.INTEGER_COMPARATOR))));
	
	// binary predicates
	List<Function> binaryPredicateFuns = lhsFuns.get(BinaryPredicate.class);
	if (binaryPredicateFuns == null)
		lhsFuns.put(BinaryPredicate.class, new ArrayList<Function>());
	
	List<Function> bps = lhsFuns.get(BinaryPredicate.class);
	Comparator<Integer> c = new ComparableComparator();
	bps.add(new Identity(d.constructConstant(BinaryPredicate.class, new EqualityBinaryPredicate(c))));
	bps.add(new Identity(d.constructConstant(BinaryPredicate.class, new GreaterThanBinaryPredicate(c))));
	bps.add(new Identity(d.constructConstant(BinaryPredicate.class, new GreaterThanOrEqualToBinaryPredicate(c))));
	
	// methods
	List<Function> modifierFuns = lhsFuns.get(SymbolicModifierApplication.class);
	if (modifierFuns == null)
		lhsFuns.put(SymbolicModifierApplication.class, new ArrayList<Function>());
	

	// A canonical rule offers only its own operation as a modifier constant, named "op".
	if (canonicalFormRule && this.op instanceof SymbolicModifierApplication) 
	{						
		Variable<?> v = d.constructConstant(SymbolicModifierApplication.class, "op", (SymbolicModifierApplication) this.op);
		((List<Function>) lhsFuns.get(SymbolicModifierApplication.class)).add(new Identity(v));
	}
	
	// For a generic rule, each canonical method is compared with this operation by parameter
	// count. With fewer parameters, only single-parameter methods count: one candidate per
	// argument, e.g. two arguments give m(x0) and m(x1). With equal counts, every generated
	// candidate application is added. With more parameters, one candidate comes from
	// convertMember. A zero-parameter method with a non-empty operation adds nothing.
	if (!canonicalFormRule)
	{
		Set<MemberAccessor> canonicalMembers = holder.getCanonicalMembers();
		for (MemberAccessor member : canonicalMembers) 
		{
			if (member instanceof MethodAccessor ) {
		   		// generate candidates 
				int canonicalMemberParameterNumber = ((MethodAccessor) member).getGenericParameterTypes().length;
				int thisOperationParameterNumber = this.op.getArguments().size();
				
				if (canonicalMemberParameterNumber < thisOperationParameterNumber)
				{
					// only single-parameter canonical members are considered here
					if (canonicalMemberParameterNumber == 1) {
						// one candidate for each argument of this operation
						List<Variable<? super Object>> arguments = this.op.getArguments();
						for (Variable<? super Object> argument : arguments)
						{
							SymbolicModifierApplication candidate = new SymbolicModifierApplication((MethodAccessor) member,  (List<Variable<? super Object>>) Collections.singletonList(argument));
							Variable<?> v = d.constructConstant(SymbolicModifierApplication.class, "op", (SymbolicModifierApplication) candidate);
							((List<Function>) lhsFuns.get(SymbolicModifierApplication.class)).add(new Identity(v));
						}
					}
				} 
				else if (canonicalMemberParameterNumber == thisOperationParameterNumber) 
				{
					List<SymbolicModifierApplication> candidates = ((SymbolicModifierApplication) this.op).generateCandidateApplications((MethodAccessor) member);

					// add the candidates to the pool
					for (SymbolicModifierApplication op : candidates)
					{
						Variable<?> v = d.constructConstant(SymbolicModifierApplication.class, "op", (SymbolicModifierApplication) op);
						((List<Function>) lhsFuns.get(SymbolicModifierApplication.class)).add(new Identity(v));												
					}
				} 
				else if (canonicalMemberParameterNumber > thisOperationParameterNumber)
				{
					// converts this operation to the canonical member
					SymbolicModifierApplication candidate = ((SymbolicModifierApplication) this.op).convertMember((MethodAccessor) member);
					Variable<?> v = d.constructConstant(SymbolicModifierApplication.class, "op", (SymbolicModifierApplication) candidate);
					((List<Function>) lhsFuns.get(SymbolicModifierApplication.class)).add(new Identity(v));								
				}
			}
		}
	}
	
	// build lhs identity functions
	for (Variable<?> v : op.getArguments ())
	{
		List<Function> argumentFuns = lhsFuns.get(v.getBoxedType());		
		if (argumentFuns == null)
			lhsFuns.put(v.getBoxedType(), new ArrayList<Function>());

		Identity varId = new Identity(v);
		lhsFuns.get(v.getBoxedType()).add(varId);
		
		// add {v}+1
		if (v.getBoxedType().equals(Integer.class))
		{
			// Operation arguments get only the Sum with flag true, not the pair given to Integer
			// source variables.
			lhsFuns.get(Integer.class).add(new Sum(varId, new Identity(d.constructConstant(Integer.class, 1)), true));
		}
	}
	return lhsFuns;
	}

	/**
	 * Collects target, source and operation-argument variables plus "op" modifier constants into a
	 * lexically ordered set, so entries with equal text collapse. Unlike
	 * buildIdentityFunctionsSpace, a generic rule adds one convertMember candidate per canonical
	 * method regardless of parameter count.
	 */
	public SortedSet<Variable<?>> buildVariables() {
		VariableDirector d = null;
		SortedSet<Variable<?>> variableSpace = new TreeSet<Variable<?>>(new LexicalComparator());
		if (lhsVars.size () > 0)
			d = lhsVars.get(0).getDirector();
		else 
			d = rhsVars.get(0).getDirector();
		
		// insert variables into variablespace
		for (Variable<?> v : rhsVars)
		{
			variableSpace.add(v);
		}
		for (Variable<?> v : lhsVars)
		{
			variableSpace.add(v);
		}
		if (canonicalFormRule && op instanceof SymbolicModifierApplication) 
		{						
			Variable<?> v = d.constructConstant(SymbolicModifierApplication.class, "op", (SymbolicModifierApplication) op);
			variableSpace.add(v);
		}
		
		if (!canonicalFormRule)
		{
			Set<MemberAccessor> x = holder.getCanonicalMembers();
			for (MemberAccessor member : x) 
			{
				if (member instanceof MethodAccessor ) {
				Variable<?> v = d.constructConstant(SymbolicModifierApplication.class, "op", op.convertMember((MethodAccessor) member));
				variableSpace.add(v);
				}
			}
		}
			
		// insert more variables into variableSpace
		for (Variable<?> v : op.getArguments ())
		{
			variableSpace.add(v);
		}
		return variableSpace;

	}
	
	/**
	 * Mirrors buildVariables in the same order, keyed by the pattern-side variable with the same
	 * name. The patterns must come from a space with matching names, such as the one
	 * generateFunctionalPatterns builds. Entries put later replace earlier ones with the same key.
	 */
	public Map<Variable<?>, Variable<?>> buildVariableMap(FunctionalPatternSet patterns) {
		VariableDirector d = null;
		Map<Variable<?>, Variable<?>> variableMap = new TreeMap<Variable<?>, Variable<?>> (new LexicalComparator());
		if (lhsVars.size () > 0)
			d = lhsVars.get(0).getDirector();
		else 
			d = rhsVars.get(0).getDirector();
		
		// insert variables into variableMap
		for (Variable<?> v : rhsVars)
		{
			variableMap.put(patterns.fromName(v.getName()),v);
		}
		for (Variable<?> v : lhsVars)
		{
			variableMap.put(patterns.fromName(v.getName()),v);
		}
		if (canonicalFormRule && op instanceof SymbolicModifierApplication) 
		{						
			Variable<?> v = d.constructConstant(SymbolicModifierApplication.class, "op", (SymbolicModifierApplication) op);
			variableMap.put(patterns.fromName(v.getName()),v);
		}
		
		if (!canonicalFormRule)
		{
			Set<MemberAccessor> x = holder.getCanonicalMembers();
			for (MemberAccessor member : x) 
			{
				if (member instanceof MethodAccessor ) {
				Variable<?> v = d.constructConstant(SymbolicModifierApplication.class, "op", op.convertMember((MethodAccessor) member));
				variableMap.put(patterns.fromName(v.getName()),v);
				}
			}
		}
			
		// insert more variables into variableMap
		for (Variable<?> v : op.getArguments ())
		{
			variableMap.put(patterns.fromName(v.getName()),v);
		}
		return variableMap;
	}

	/**
	 * Detects equality-to-function invariants for each target variable, then stops for generic
	 * rules. Canonical rules also get constants for FiniteMapping-typed target observers. They
	 * further get invariants relating each FiniteMapping source observer to its target
	 * counterpart, with operation arguments and source variables grouped by boxed type as
	 * candidate functions.
	 */
	public void inferLikelyInvariantsForTargetState(FunctionalPatternSet patterns) {
		InvariantDetector rhs_id = new InvariantDetector();
		List<Function> rhsFuns = new ArrayList<Function>();
		Map<Variable<?>, Variable<?>> variableMap = buildVariableMap(patterns);		
		for (Variable<? extends Object> v : rhsVars)
		{
				Identity id = new Identity(v);
				rhsFuns.add(id);
		}
		targetStateInvariants.addAll(rhs_id.detectEqualityToFunctionInvariants(rhsFuns, variableMap, patterns, isCanonicalFormRule()));
		
		
		if (!isCanonicalFormRule())
			return;
		for(SymbolicObserverApplication obs1 : rhs1.getAbstraction().keySet()) {
			Function rhsFun = ((EquivalenceToFunctionUnaryRelation<?>)rhs1.getAbstraction().get(obs1)).getFunctor();
			if(rhsFun instanceof Identity && rhsFun.getBoxedType().equals(FiniteMapping.class)){
				targetStateInvariants.addAll(rhs_id.detectFiniteMappingConstants(rhsFun));
				targetStateInvariants.addAll(rhs_id.detectAdHocFiniteMappingConstants(rhsFun));
			}
		}

		//TODO detectFiniteMappingInvariants without observers;
		for(SymbolicObserverApplication obs1 : lhs0.getAbstraction().keySet()) {
			Function lhsFun = ((EquivalenceToFunctionUnaryRelation<?>)lhs0.getAbstraction().get(obs1)).getFunctor();
			// Looks up the same observer in rhs1, so the target state is expected to hold every
			// FiniteMapping observer of the source state.
			Function rhsFun = ((EquivalenceToFunctionUnaryRelation<?>)rhs1.getAbstraction().get(obs1)).getFunctor();
			
			if(lhsFun instanceof Identity && lhsFun.getBoxedType().equals(FiniteMapping.class)){
				Map<Class, List<Function>> vars=new HashMap<Class, List<Function>>();
				for (Variable v : op.getArguments()){
					if (vars.get(v.getBoxedType())==null)
						vars.put(v.getBoxedType(),new ArrayList<Function>());
					vars.get(v.getBoxedType()).add(new Identity(v));
				}
				for (Variable v: lhsVars){
					if (vars.get(v.getBoxedType())==null){
						vars.put(v.getBoxedType(),new ArrayList<Function>());
					}
					Function candidate=null;
					candidate=new Identity<Object>(v);
					vars.get(v.getBoxedType()).add(candidate);
				}
				targetStateInvariants.addAll(rhs_id.detectFiniteMappingInvariants(lhsFun, rhsFun,vars)) ;
				targetStateInvariants.addAll(rhs_id.detectAdHocFiniteMappingInvariants(lhsFun, rhsFun,vars)) ;
			}
		}
		// Prints one asterisk to standard output per call that reaches the end, that is, per
		// canonical rule.
		System.out.print("*");
	}

	public void addApplicationCondition(Invariant<?> inv) {
		// The target is a HashSet, so an invariant equal to one already present is not added
		// again.
		applicationConditions.add(inv);
	}

	public List<Variable<?>> getTargetStateVariables() {
		// Returns a fresh list, so callers may modify it without affecting rhsVars.
		return new ArrayList<Variable<?>>(rhsVars);
	}
	
	public Collection<Invariant<?>> targetStateInvariantIntersection(IntensionalRule rule1) {
		// Copies this rule's set before retainAll, so neither rule is modified. Membership follows
		// Invariant.equals and hashCode. The result is what merge expects as rhsIntersection.
		Collection<Invariant> targetStateInvariants=new HashSet<Invariant>(this.targetStateInvariants);
		targetStateInvariants.retainAll(rule1.targetStateInvariants);
		
		ArrayList<Invariant<?>> res=new ArrayList<Invariant<?>>();
		res.addAll((Collection) targetStateInvariants);
		return res;
	}

	/*
	 * Printable Representation of an IntensionalRule
	 */
	public String toString() {
		StringBuilder rep=new StringBuilder();
		
		// IntensionalRule defines no hashCode of its own, so the suffix is Object's hash and tells
		// apart rules with the same operation.
		rep.append("Rule "+op.toString() +"@"+this.hashCode());
		return rep.toString();
	}

	/**
	 * Alias for targetStateInvariants.add
	 * @param inv
	 */
	public synchronized void addTargetStateInvariant(Invariant<?> inv) {
		// Locks on the rule instance while adding; duplicates are absorbed by the HashSet.
		this.targetStateInvariants.add(inv);
	}

	public Variable<AlgebraicTerm> getTargetStateCanonicalTermVariable(){
		// Null when the target state had no variable with the name the constructor looks for.
		return targetStateCanonicalTermVar;
	}

	


	
}
