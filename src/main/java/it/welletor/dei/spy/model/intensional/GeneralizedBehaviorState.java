package it.welletor.dei.spy.model.intensional;

import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.bm.abstraction.ArrayHolder;
import it.welletor.dei.spy.model.bm.abstraction.EquivalenceUnaryRelation;
import it.welletor.dei.spy.model.bm.abstraction.ExceptionalValueRelation;
import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.functions.impl.EquivalenceToFunctionUnaryRelation;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.states.BehaviorState;
import it.welletor.dei.spy.model.states.CanonicalFormBehaviorState;
import it.welletor.dei.spy.model.states.State;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.OperationApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.model.terms.generalized.SymbolicObserverApplication;
import it.welletor.dei.spy.util.LexicalComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/** The intensional database abstraction of behavior states of a specific software artifact. An intensional state is based on
 * intensional observer applications and intensional relations. */
public final class GeneralizedBehaviorState extends State<SymbolicObserverApplication, EquivalenceToFunctionUnaryRelation<? extends Object>>
							implements Serializable {
	/** Default serialVersionUID. */
	private static final long serialVersionUID = -1843779674171340893L;
	/** The list of all the state variables, to be exclusively used by the solver. */
	private List<Variable<? super Object>> stateVariables = null;
	/** The director used to construct the state variables. */
	private VariableDirector director;
	/** The namespace to use for the state variables. */
	private String variableNameSpace = null;
	/** True when built from the initial state, which this state then stands for. */
	private boolean initial = false;
	/** Constructs a fresh generalized state in which based on the state passed as a parameter and add 
	 * the given observation at the end of the state result.
	 * @param state the state based on which the new state will be derived
	 * @param newObs the new observation to add
	 * @param f the update applied to the new observation */
	public GeneralizedBehaviorState(GeneralizedBehaviorState state, SymbolicObserverApplication newObs, Identity<?> f) {
		// The new director and list are created here so the private constructor can pass them to
		// produceAbstraction before super is called.
		this(state, newObs, f, new VariableDirector(), new ArrayList<Variable<? super Object>>());
	}
	/** Constructs a fresh generalized state in which based on the state passed as a parameter and add 
	 * the given observation at the end of the state result.
	 * @param state the state based on which the new state will be derived
	 * @param newObs the new observation to add
	 * @param f the update applied to the new observation
	 * @param director the variable director
	 * @param stateVariables the state variables for the current state */
	private GeneralizedBehaviorState(GeneralizedBehaviorState state, SymbolicObserverApplication newObs, Identity<?> f, 
			VariableDirector director, List<Variable<? super Object>> stateVariables) {
		// The abstraction must exist before super is called, so it is built by a static method
		// that also fills stateVariables.
		super(state.getSoftwareArtifact(), GeneralizedBehaviorState.produceAbstraction(state, newObs, f, director, stateVariables));
		this.director = director;
		// variableNameSpace is copied from state, so states derived this way keep its
		// namespace.
		this.variableNameSpace = state.variableNameSpace;
		this.stateVariables = new ArrayList<Variable<? super Object>>(stateVariables);
	}
	/** Produces the abstraction for the new generalized state.
	 * @param state the state based on which the new state will be derived
	 * @param newObs the new observation to add
	 * @param f the update applied to the new observation
	 * @param director the variable director
	 * @param stateVariables the state variables for the current state
	 * @return an unmodifiable map representing the generalized state abstraction */
	private static SortedMap<SymbolicObserverApplication,EquivalenceToFunctionUnaryRelation<? extends Object>> produceAbstraction(GeneralizedBehaviorState state, 
			SymbolicObserverApplication newObs, Identity<?> f, VariableDirector director, List<Variable<? super Object>> stateVariables) {
		SortedMap<SymbolicObserverApplication,EquivalenceToFunctionUnaryRelation<? extends Object>> abstraction = 
			new TreeMap<SymbolicObserverApplication,EquivalenceToFunctionUnaryRelation<? extends Object>>(new LexicalComparator());
		for (SymbolicObserverApplication mapp : state.getAbstraction().keySet()) {
			// The keys are already SymbolicObserverApplication, so this test only filters out
			// null.
			if (mapp instanceof SymbolicObserverApplication) updateAbstraction(abstraction, state, newObs, f, mapp, director, stateVariables);
		}
		return Collections.unmodifiableSortedMap(abstraction);
	}
	/** Updates the new generalized state abstraction.
	 * @param abstraction the abstraction to update
	 * @param state the state based on which the new state will be derived
	 * @param newObs the new observation to add
	 * @param f the update applied to the new observation
	 * @param mapp the actual observer method application
	 * @param director the variable director
	 * @param stateVariables the state variables for the current state */
	@SuppressWarnings("unchecked")
	private static void updateAbstraction(SortedMap<SymbolicObserverApplication,EquivalenceToFunctionUnaryRelation<? extends Object>> abstraction, 
			GeneralizedBehaviorState state, SymbolicObserverApplication newObs, Identity<?> f, SymbolicObserverApplication mapp, VariableDirector director, 
			List<Variable<? super Object>> stateVariables) {
		SymbolicObserverApplication obs = mapp;
		Class<?> type = obs.getMember().getReturnType();
		// Only the new observation gets the update f; every other observation keeps its relation
		// from the source state.
		EquivalenceToFunctionUnaryRelation<? extends Object> rel = obs.equals(newObs) ? 
				new EquivalenceToFunctionUnaryRelation<>(f) :
				((EquivalenceToFunctionUnaryRelation<? extends Object>)state.getAbstraction().get(obs));
		Variable v = director.construct(type, state.variableNameSpace, obs.getMember().toString());
		stateVariables.add(v); // add to the state variables
		// The new variable takes the first constant of the previous relation, or null when there
		// is none.
		if(((EquivalenceToFunctionUnaryRelation) state.getAbstraction().get(obs)).retrieveConstant().size() >0){
			v.put(((EquivalenceToFunctionUnaryRelation) state.getAbstraction().get(obs)).retrieveConstant().get(0));
		}else{
			v.put(null);
		}
		abstraction.put(obs,rel);
	}
	/** Construct a generalized state from a behavior state. */
	@SuppressWarnings("unchecked")
	public GeneralizedBehaviorState(VariableDirector director, CanonicalFormBehaviorState state, String variablenamespace) {
		super(state.getSoftwareArtifact(), GeneralizedBehaviorState.genAbstraction(director, state, variablenamespace));
		this.director = director;
		this.variableNameSpace = variablenamespace;
		this.initial = state.isInitial();
		this.stateVariables = new ArrayList<Variable<? super Object>>();
		// get all the variables
		for (EquivalenceToFunctionUnaryRelation<? extends Object> fun : this.getAbstraction().values()) {
			// The abstraction built by genAbstraction holds only Identity functors, so this cast
			// holds for every entry.
			Identity id = (Identity) fun.getFunctor();
			this.stateVariables.add(id.getVariable());
		}
	}
	/** Generates an abstraction for a {@link CanonicalFormBehaviorState}.
	 * @param director the director to use for creating variables
	 * @param state the state to use for
	 * @param variablenamespace the namespace to use for state variables
	 * @return an abstraction unrelated to that of the state (i.e., it is a deep copy of the original state) */
	@SuppressWarnings("unchecked")
	private static SortedMap<SymbolicObserverApplication,EquivalenceToFunctionUnaryRelation<? extends Object>> genAbstraction(
			VariableDirector director, CanonicalFormBehaviorState state, String variablenamespace)  {
		SortedMap<SymbolicObserverApplication,EquivalenceToFunctionUnaryRelation<? extends Object>> abstraction = 
			new TreeMap<SymbolicObserverApplication,EquivalenceToFunctionUnaryRelation<? extends Object>>(new LexicalComparator());
		// keep track of visited method accessor applications
		TreeSet<MethodAccessor> visitedMethods = new TreeSet<MethodAccessor>(new LexicalComparator());
		for (OperationApplication mapp : state.getAbstraction().keySet()) {
			// Only observer applications become state variables; all other operation applications
			// are skipped.
			if (!(mapp instanceof ActualObserverApplication)) continue;

			// Create a key which identifies this method application
			MethodAccessor member =  mapp.getMember();
			// Ignore the method if it has been already visited
			if (visitedMethods.contains(member)) continue;

			ActualObserverApplication actualObserverApplication = (ActualObserverApplication)mapp;

			SymbolicObserverApplication obs = new SymbolicObserverApplication(director, actualObserverApplication);
			Class<?> type = obs.getMember().getReturnType();
			Variable<?> v = null;
			// A size of one is taken to mean the observer has no parameters.
			if(mapp.size()==1){
				v = addObserverWoParameters(director, state, variablenamespace, mapp, type);
			}else{				
				v = addObserverWithParameters(director, state, variablenamespace, visitedMethods, actualObserverApplication, member, obs, type);
			}
			EquivalenceToFunctionUnaryRelation<Object> rel = new EquivalenceToFunctionUnaryRelation<Object>(new Identity<Object>((Variable<Object>) v));
			abstraction.put(obs, rel);
			
		}
		return abstraction;
	}
	
	/** Creates a finite mapping variable holding the observed values of an observer with parameters. */
	@SuppressWarnings("unchecked")
	private static Variable addObserverWithParameters(VariableDirector director,
			CanonicalFormBehaviorState state, String variablenamespace,
			TreeSet<MethodAccessor> visitedMethods,
			ActualObserverApplication mapp, MethodAccessor member,
			SymbolicObserverApplication obs, Class<?> type) {
		FiniteMapping map = null;
		for(OperationApplication mapp2 : state.getAbstraction().keySet()){
			if (!(mapp2 instanceof ActualObserverApplication)) continue;
			ActualObserverApplication mapp2a = (ActualObserverApplication)mapp2;
			// Comparing string forms skips this application itself, so its arguments are not
			// merged twice.
			if(mapp2.toString().equals(mapp.toString())) continue;
			if(mapp2.getMember().equals(member)){
				//add arguments
				obs.mergeWithActual(mapp2a);
			}
			// Runs for every observer application, so member counts as visited even if no other
			// application matched it.
			visitedMethods.add(member);
		}
		// The null initial value is what f(List) returns for argument tuples never observed.
		map = new FiniteMapping(type, obs.getArguments(), null);
		for(OperationApplication mapp2 : state.getAbstraction().keySet()){
			if (!(mapp2 instanceof ActualObserverApplication)) continue;
			ActualObserverApplication mapp2a = (ActualObserverApplication)mapp2;
			if(mapp2.getMember().equals(member)){
				//add values
				Object val = ((EquivalenceUnaryRelation) state.getAbstraction().get(mapp2)).retrieveConstant().get(0);
				// Thrown results are wrapped as ExceptionalValue so the mapping stores them the
				// same way constants do.
				if(val instanceof Throwable){
					val = new ExceptionalValue(((Throwable) val).getClass(), (Throwable) val);
				}
				map.set(val, mapp2a.getObjectParams().toArray());
			}
		}
		Variable v = director.construct(FiniteMapping.class, variablenamespace, mapp.getMember().toString());
		v.put(map);
		return v;
	}
	/** Creates a variable holding the observed value of an observer without parameters. */
	@SuppressWarnings("unchecked")
	private static Variable addObserverWoParameters(VariableDirector director, CanonicalFormBehaviorState state, String variablenamespace, OperationApplication mapp, Class<?> type) throws Error {
		Variable v = null;
		// Arrays go in an ArrayHolder, and results of the artifact's own class are kept as
		// algebraic terms.
		if (type.isArray()) 
			v = director.construct(ArrayHolder.class, variablenamespace, mapp.getMember().toString());
		else if(type.equals(state.getSoftwareArtifact().getRepresentativeClass())){
			v = director.construct(AlgebraicTerm.class, variablenamespace, mapp.getMember().toString());
		}else{
			v = director.construct(type, variablenamespace, mapp.getMember().toString());
		}
		EquivalenceUnaryRelation<?> rel = (EquivalenceUnaryRelation) state.getAbstraction().get(mapp);
			if(rel.retrieveConstant().size() > 0){
				if(rel instanceof ExceptionalValueRelation){
					ExceptionalValueRelation er = (ExceptionalValueRelation)rel;
					v.putExceptional(new ExceptionalValue(er.getException(), er.getSample()));
				}else{
					v.put(((EquivalenceUnaryRelation) state.getAbstraction().get(mapp)).retrieveConstant().get(0));
				}
			}else{
				// Every parameterless observer is expected to carry at least one constant; a
				// relation without one stops the build.
				throw new Error("Fatal: unexpected relation on abstraction of state " + rel);
			}
		return v;
	}
	@Override
	public boolean isInitial() {
		return initial;
	}
	/** A state built from the initial state prints like it. */
	@Override
	public String toString() {
		return initial ? new BehaviorState(getSoftwareArtifact()).toString() : super.toString();
	}
	public Collection<? extends Variable<? super Object>> getVariables() {
		// Returns a copy, so callers cannot change this state's variable list.
		return new ArrayList<Variable<? super Object>>(stateVariables);
	}
}
