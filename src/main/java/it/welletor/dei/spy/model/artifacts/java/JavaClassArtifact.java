/*
 * Models a Java class for the spy engine: on construction it scans the public members of the
 * wrapper class (or of the base class when none is given) that carry @Test, turns each into an
 * accessor, and expands each accessor into applications with concrete parameter lists, kept in
 * separate mining and testing sorted sets. Artifacts are cached per class name in a static map and
 * obtained through getArtifact. retrieveObservableState executes a term, runs observers on the
 * result and compares serialization hashes to tell state-changing observers from pure ones,
 * pruning pure ones from the mining modifiers after 40 clean calls. An optional @OnFinish method
 * releases every produced instance, and the transient configurations and finisher are rebuilt in
 * readObject.
 */
package it.welletor.dei.spy.model.artifacts.java;

import it.welletor.dei.spy.config.ConfigurationException;
import it.welletor.dei.spy.config.NamedInstancePool;
import it.welletor.dei.spy.config.annotations.OnFinish;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.model.artifacts.ConstructorAccessor;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.artifacts.SideEffectAbsenceThresholdException;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.bm.abstraction.AbstractionUtil;
import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.MemberApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;
import it.welletor.dei.spy.util.InternalStateHashProvider;
import it.welletor.dei.spy.util.LexicalComparator;
import it.welletor.dei.spy.util.NaiveObjectHashProvider;
import it.welletor.dei.spy.util.ParamsUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Software Artifact abstraction for Java package members.
 * 
 * 
 */
public class JavaClassArtifact implements SoftwareArtifact, Serializable {

	/**
	 * Shared by all artifacts; every state comparison in this class goes through its serialization
	 * hash, so two states count as equal exactly when their hash strings match.
	 */
	private static final InternalStateHashProvider hashProvider = new NaiveObjectHashProvider();

	private static final Log log = LogFactory.getLog(JavaClassArtifact.class.getCanonicalName());


	private static final long serialVersionUID = 4458715725843839654L;


	/**
	 * configuredClass is the class being modelled; wrapperClass is where members are scanned and
	 * defaults to configuredClass; hasWrappedClass records whether a distinct wrapper was given so
	 * readObject can pass null again.
	 */
	private final Class<?> configuredClass;
	private final Class<?> wrapperClass;
	private final boolean hasWrappedClass;
	/**
	 * Transient, so they are rebuilt in readObject from configuredClass and wrapperClass after
	 * deserialization.
	 */
	private transient JavaClassAccessorConfiguration miningConfiguration;
	private transient JavaClassAccessorConfiguration testingConfiguration;
	/**
	 * Each actual/testing pair holds the same members expanded with MINING_CONFIGURATION and
	 * TESTING_CONFIGURATION parameters respectively; LexicalComparator orders them and decides
	 * which entries count as duplicates.
	 */
	private final SortedSet<ActualObserverApplication> actualObservers;
	private final SortedSet<ActualObserverApplication> testingObservers;
	private final SortedSet<ActualModifierApplication> actualConstructors;
	private final SortedSet<ActualModifierApplication> testingConstructors;
	private final SortedSet<ActualModifierApplication> actualModifiers;
	private final SortedSet<ActualModifierApplication> testingModifiers;


	/**
	 * Filled only by initConstructors and initModifiers; initObservers builds accessors without
	 * registering them here.
	 */
	private final Set<MethodAccessor> methods;
	private final Set<ConstructorAccessor> constructors;

	/**
	 * Transient like the configurations; initFinisherMethod sets both fields and is rerun on
	 * deserialization.
	 */
	private transient Method finisherMethod;
	private boolean hasFinisherMethod = false;

	/**
	 * Counts side-effect-free invocations per observer; NEGATIVE_INFINITY marks an observer seen
	 * changing state, and since incrementing it leaves it infinite it can never reach the
	 * threshold of 40 afterwards.
	 */
	Map<ActualObserverApplication, Double> sideEffectFreeCounter = null;


	/**
	 * Keyed by Class.getName and shared by every caller, so there is at most one artifact per
	 * class name in the JVM.
	 */
	private static SortedMap<String, JavaClassArtifact> accessors = new TreeMap<String, JavaClassArtifact>();



	/**
	 * Factory method to instantiate JavaClassArtifacts starting from  their corresponding Java Class.
	 * 
	 * @param baseClass The Java Class to be accessed.
	 * @return A new JavaClassArtifact  
	 * @throws ConfigurationException If there are configuration errors.
	 */
	public static JavaClassArtifact getArtifact(Class<?> baseClass, Class<?> wrappedClass) throws ConfigurationException{
		// If we already have an accessor for that class we return the accessor for that class

		if(accessors.containsKey(baseClass.getName())){
			// On a hit the wrappedClass argument is ignored: the artifact built by the first call
			// is returned whatever wrapper is passed now.
			return accessors.get(baseClass.getName());
		}else{
			//If not we cache the newly created accessor and return it.
			JavaClassArtifact accessor = null;
			// Both branches end in the two-argument constructor, since the one-argument one
			// delegates with a null wrapper.
			if(wrappedClass == null){
				accessor = new JavaClassArtifact(baseClass);
			}else{
				accessor = new JavaClassArtifact(baseClass,wrappedClass);
			}
			// Caching happens only after construction succeeds, so a ConfigurationException leaves
			// no entry behind.
			accessors.put(baseClass.getName(), accessor);
			return accessor;
		}

	}
	public static JavaClassArtifact getArtifact(Class<?> baseClass) throws ConfigurationException{
		return getArtifact(baseClass,null);
	}




	/**
	 * Internal constructor to perform setup of software element.
	 */
	private JavaClassArtifact(Class<?> baseClass) throws ConfigurationException {
		this(baseClass,null);
	}

	/**
	 * Internal constructor to perform setup of software element.
	 */
	private JavaClassArtifact(Class<?> baseClass, Class<?> wrapperClass) throws ConfigurationException {
		configuredClass = baseClass;
		this.wrapperClass = (wrapperClass != null)? wrapperClass : baseClass;
		hasWrappedClass = (wrapperClass != null);
		// The configurations receive the raw wrapperClass argument, possibly null, not the
		// defaulted field; they must exist before the init calls below because those call
		// miningConfiguration.getBaseMember.
		miningConfiguration = new JavaClassAccessorConfiguration(baseClass,wrapperClass,SoftwareArtifactConfigurationType.MINING_CONFIGURATION);
		testingConfiguration = new JavaClassAccessorConfiguration(baseClass,wrapperClass,SoftwareArtifactConfigurationType.TESTING_CONFIGURATION);
		constructors = new HashSet<ConstructorAccessor>();
		methods = new HashSet<MethodAccessor>();


		actualConstructors = new TreeSet<ActualModifierApplication>(new LexicalComparator());
		testingConstructors = new TreeSet<ActualModifierApplication>(new LexicalComparator());
		// Each init runs once per configuration type; accessors are always built from the mining
		// configuration's base member, only the generated parameters differ between the two
		// passes.
		initConstructors(actualConstructors,SoftwareArtifactConfigurationType.MINING_CONFIGURATION);
		initConstructors(testingConstructors,SoftwareArtifactConfigurationType.TESTING_CONFIGURATION);

		actualObservers = new TreeSet<ActualObserverApplication>(new LexicalComparator());
		testingObservers = new TreeSet<ActualObserverApplication>(new LexicalComparator());
		initObservers(actualObservers,SoftwareArtifactConfigurationType.MINING_CONFIGURATION);
		initObservers(testingObservers,SoftwareArtifactConfigurationType.TESTING_CONFIGURATION);

		actualModifiers = new TreeSet<ActualModifierApplication>(new LexicalComparator());
		testingModifiers = new TreeSet<ActualModifierApplication>(new LexicalComparator());
		initModifiers(actualModifiers,SoftwareArtifactConfigurationType.MINING_CONFIGURATION);
		initModifiers(testingModifiers,SoftwareArtifactConfigurationType.TESTING_CONFIGURATION);

		// A TreeMap with LexicalComparator, so observer keys are matched by that comparator rather
		// than by equals.
		sideEffectFreeCounter = new TreeMap<ActualObserverApplication, Double>(new LexicalComparator());

		initFinisherMethod();
	}

	/*
	 * Looks for a @OnFinish method
	 */
	private void initFinisherMethod() {
		Method m;
		// getMethods returns public methods including inherited ones, in no particular order; the
		// first non-native method annotated @OnFinish is taken and the scan stops.
		Method[] methods = wrapperClass.getMethods();

		for(int i = 0;i<methods.length;i++){
			m = methods[i];
			if(!Modifier.isNative(m.getModifiers()) && m.isAnnotationPresent(OnFinish.class)){
				finisherMethod = m;
				hasFinisherMethod = true;
				break;
			}
		}
	}

	private void initConstructors(Set<ActualModifierApplication> modifiers, SoftwareArtifactConfigurationType configurationType) {
		Constructor<?> m;
		// Only public constructors of the wrapper are considered, and only those annotated @Test.
		Constructor<?>[] constructors = wrapperClass.getConstructors();

		for(int i = 0;i<constructors.length;i++){
			m = constructors[i];
			if(Modifier.isNative(m.getModifiers()) || !m.isAnnotationPresent(Test.class)){
				continue;
			}

			ConstructorAccessor method = new JavaConstructorAccessor(this,miningConfiguration.getBaseMember(m));

			this.constructors.add(method);

			// One application per parameter list from ParamsUtil; the sorted set merges
			// applications the comparator sees as equal.
			List<ActualModifierApplication> constrainedMethodApplications = expand(method,configurationType);

			modifiers.addAll(constrainedMethodApplications);
		}
	}

	/**
	 * Pairs the accessor with each parameter list produced for the given configuration type, in
	 * ParamsUtil's order; e.g. three generated lists give three applications, and an empty result
	 * gives an empty list.
	 */
	public List<ActualModifierApplication> expand(MethodAccessor method, SoftwareArtifactConfigurationType type){
		List<ActualModifierApplication> list = new ArrayList<ActualModifierApplication>();

		List<List<Term>> actualParams = ParamsUtil.generateParameters(method,type);

		for(List<Term> actualParam : actualParams){
			list.add(new ActualModifierApplication(method,actualParam));
		}

		return list;
	}


	private void initModifiers(Set<ActualModifierApplication> modifiers, SoftwareArtifactConfigurationType configurationType) {
		Method m;
		Method[] methods = wrapperClass.getMethods();

		for(int i = 0;i<methods.length;i++){
			m = methods[i];
			// The skip list differs from initObservers: modifiers exclude wait but not hashCode,
			// observers exclude hashCode but not wait.
			if(Modifier.isNative(m.getModifiers()) || m.getName().equals("toString") || m.getName().equals("equals") || m.getName().equals("clone") || m.getName().equals("wait") || !m.isAnnotationPresent(Test.class)){
				continue;
			}

			// Every annotated method becomes a modifier candidate, so the same method can appear
			// both here and among the observers; pureObserverTracer later drops candidates that
			// behave as pure observers.
			JavaMethodAccessor method = new JavaMethodAccessor(this,miningConfiguration.getBaseMember(m));

			this.methods.add(method);

			List<ActualModifierApplication> constrainedMethodApplications = expand(method,configurationType);

			modifiers.addAll(constrainedMethodApplications);
		}
	}



	/**
	 * This routine instantiate all the observers from the methods in the class.
	 * The produced applications are then filled with parameters.
	 * @param observers
	 */
	private void initObservers(Set<ActualObserverApplication> observers, SoftwareArtifactConfigurationType configurationType) {
		Method m;
		Method[] methods = wrapperClass.getMethods();

		for(int i = 0;i<methods.length;i++){
			m = methods[i]; 
			// Any remaining public @Test method becomes an observer, including inherited ones.
			if(Modifier.isNative(m.getModifiers()) || m.getName().equals("toString") || m.getName().equals("equals") || m.getName().equals("clone") || m.getName().equals("hashCode") || !m.isAnnotationPresent(Test.class)){
				continue;
			}

			JavaMethodAccessor methodAccessor = new JavaMethodAccessor(this,miningConfiguration.getBaseMember(m));

			List<ActualObserverApplication> constrainedMethodApplications = expandObservers(methodAccessor,configurationType);

			observers.addAll(constrainedMethodApplications);
		}
	}

	/**
	 * Same expansion as expand, but wraps each parameter list as an observer application.
	 */
	public List<ActualObserverApplication> expandObservers(MethodAccessor method, SoftwareArtifactConfigurationType type){
		List<ActualObserverApplication> list = new ArrayList<ActualObserverApplication>();

		List<List<Term>> actualParams = ParamsUtil.generateParameters(method,type);

		for(List<Term> actualParam : actualParams){
			list.add(new ActualObserverApplication(method,actualParam));
		}

		return list;
	}



	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.artifacts.SoftwareArtifact#generateTestingInstancePoolAsVariable(it.welletor.dei.spy.model.artifacts.MemberAccessor, int, it.welletor.dei.spy.model.intensional.VariableDirector)
	 */
	public Variable<Object> generateTestingInstancePoolAsVariable(MemberAccessor memberAccessor, int pos, VariableDirector director) {
		// The pool for argument position pos always comes from the testing configuration, whatever
		// configuration produced memberAccessor.
		NamedInstancePool pool = testingConfiguration.getInstancePool(memberAccessor, pos);

		return ParamsUtil.generateTestingInstancePoolAsVariable(pool, memberAccessor, pos, director);
	}

	public boolean isCompatibleWith(MemberApplication app) {
		// Compatible only when the application's accessor is a JavaClassArtifact modelling the
		// same Class object as this one.
		if(!(app.getAccessor() instanceof JavaClassArtifact)){
			return false;
		}

		if(!((JavaClassArtifact)app.getAccessor()).getAccessorClass().equals(configuredClass)){
			return false;
		}
		return true;

	}

	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.artifacts.SoftwareArtifact#getActualConstructors(it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType)
	 */
	public SortedSet<ActualModifierApplication> getActualConstructors(
			SoftwareArtifactConfigurationType type) {
		SortedSet<ActualModifierApplication> rSet = null;
		// Any type other than TESTING_CONFIGURATION selects the mining set.
		switch (type) {
		case TESTING_CONFIGURATION:
			rSet = testingConstructors;
			break;
		default:
			rSet = actualConstructors;
			break;
		}

		// Returns a copy; the TreeSet copy constructor keeps the source's comparator, so callers
		// can modify the result without touching this artifact.
		return new TreeSet<ActualModifierApplication>(rSet);
	}

	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.artifacts.SoftwareArtifact#getActualMethods(it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType)
	 */
	public SortedSet<ActualModifierApplication> getActualMethods(
			SoftwareArtifactConfigurationType type) {
		SortedSet<ActualModifierApplication> rSet = null;
		switch (type) {
		case TESTING_CONFIGURATION:
			rSet = testingModifiers;
			break;
		default:
			rSet = actualModifiers;
			break;
		}

		return new TreeSet<ActualModifierApplication>(rSet);
	}


	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.artifacts.SoftwareArtifact#getActualObservers(it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType)
	 */
	public SortedSet<ActualObserverApplication> getActualObservers(
			SoftwareArtifactConfigurationType type) {
		SortedSet<ActualObserverApplication> rSet = null;
		switch (type) {
		case TESTING_CONFIGURATION:
			rSet = testingObservers;
			break;
		default:
			rSet = actualObservers;
			break;
		}
		return new TreeSet<ActualObserverApplication>(rSet);
	}

	public String getShortName() {
		return configuredClass.getSimpleName();
	}

	public String getUniqueName() {
		return configuredClass.getCanonicalName();
	}

	/**
	 * Removal goes through the comparator of the modifier set.
	 */
	public void tracePureObserver(ActualModifierApplication obs) {
		// Only the mining modifiers are pruned; testingModifiers keep the application.
		actualModifiers.remove(obs);
	}

	/* (non-Javadoc)
	 * @see it.welletor.dei.spy.model.artifacts.SoftwareArtifact#getConfiguration(it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType)
	 */
	public JavaClassAccessorConfiguration getConfiguration(
			SoftwareArtifactConfigurationType configurationType) {
		switch (configurationType) {
		case TESTING_CONFIGURATION:
			return testingConfiguration;
		default:
			return miningConfiguration;
		}
	}

	/**
	 * Built only from the mining observers; each observer maps to the union of its member's value
	 * functors and its exception functors.
	 */
	public Map<ActualObserverApplication,Set<UnaryRelation<? extends Object>>> generateFunctorMap(){
		Hashtable<ActualObserverApplication,Set<UnaryRelation<? extends Object>>> functorMap = new Hashtable<ActualObserverApplication,Set<UnaryRelation<? extends Object>>>();
		log.debug("(I) Generating Functor Map... ");
		for(ActualObserverApplication m : actualObservers){
			Set<UnaryRelation<? extends Object>> functors = new HashSet<UnaryRelation<? extends Object>>();
			functors.addAll(AbstractionUtil.generateFunctors(m.getMember()));
			functors.addAll(AbstractionUtil.generateExceptionFunctors(m));
			functorMap.put(m, functors);
		}
		log.debug(" done. ");
		return functorMap;
	}

	public Map<ActualObserverApplication,Object> retrieveObservableState(AlgebraicTerm term, Set<ActualObserverApplication> observers, Map<ActualObserverApplication,AlgebraicTerm> concreteStateTerms) throws SoftwareArtifactException {
		HashMap<ActualObserverApplication,Object> concreteState = new HashMap<ActualObserverApplication,Object>();

		boolean recompute = false;

		Object t = null;

		// Baseline hash of the freshly executed instance; every observer's after-state is compared
		// with it.
		String oldMd5 = "";

		try {
			t = term.execute();
			// Each later comparison hashes the same instance against obs.applyToTerm(term), so the
			// term passed to the hash provider differs between baseline and comparison.
			oldMd5 = hashProvider.getSerializationHash(term, t);
		} catch (Exception e) {
			throw new SoftwareArtifactException("Error Accessing Software Component while invoking term " + term.toString(), e);
		}

		try {
		for(ActualObserverApplication obs : observers){


			// re-generate the instance once a previous observer has modified its state
			Object val = null;
			String newMd5 = "";

			// Once any observer has changed state, every later observer gets a fresh instance: the
			// old one is finished and the term re-executed. recompute is never reset, so all
			// following observers pay this cost.
			if(recompute){
				try {
					finish(t);
					t = null;
					t = term.execute();
				}  catch(Exception e) {
					throw new SoftwareArtifactException("Error Accessing Software Component while invoking term " + term.toString(), e);
				}	
			}

			try{	
				val = obs.invoke(t);
			} catch(InvocationTargetException internalException){
				// An exception thrown by the observed method itself becomes the observed value, so
				// exceptional outcomes are part of the concrete state.
				val = internalException.getCause();
			} catch(Exception e) {
				// Any other reflective failure aborts the whole observation.
				throw new SoftwareArtifactException("Error Accessing Software Component while invoking observer " + obs.toString() + " on term " + t + " of class " + t.getClass(), e);
			}

			try {
				newMd5 = hashProvider.getSerializationHash(obs.applyToTerm(term), t);
			} catch (IOException e) {
				throw new SoftwareArtifactException("Error Accessing Software Component", e);
			}

			// Example with observers A, B, C in set order: A leaves the hash unchanged and is
			// traced as pure; B changes it, sets recompute and is marked impure; C then runs on a
			// re-executed instance. An exception from pureObserverTracer ends the loop here.
			if(!oldMd5.equals(newMd5)){
				// observer modifies the state
				recompute = true;
				impureObserverTracer(obs);
			}else{
				// observer does not modify the state
				pureObserverTracer(obs);
			}

			// fill concrete state for this observer
			concreteState.put(obs,val);
			// Records the term whose state this observer reflects, so the caller's map receives
			// one entry per processed observer.
			concreteStateTerms.put(obs,obs.applyToTerm(term));
		}
		} finally {
		// Releases the last live instance even when an observer or hash failed; finish ignores
		// null.
		finish(t);
		}
		return concreteState;
	}

	/**
	 * Wraps the hash provider's IOException so callers deal only with SoftwareArtifactException.
	 */
	public String getObjectHash(AlgebraicTerm term, Object object) throws SoftwareArtifactException {
		try {
			return hashProvider.getSerializationHash(term, object);
		} catch (IOException e) {
			throw new SoftwareArtifactException("IO Exception", e);
		}
	}

	private void impureObserverTracer(ActualObserverApplication obs){
		sideEffectFreeCounter.put(obs,Double.NEGATIVE_INFINITY);
	}

	private void pureObserverTracer(ActualObserverApplication obs) throws SideEffectAbsenceThresholdException{
		// Counting applies only while the observer's modifier form is still among the mining
		// modifiers; once removed, later pure calls return here and never throw again.
		if(!actualModifiers.contains(new ActualModifierApplication(obs))){
			return;
		}

		Double sideEffectFreeInvocations = 0.0;

		if(sideEffectFreeCounter.containsKey(obs)){
			sideEffectFreeInvocations = sideEffectFreeCounter.get(obs);
		}

		sideEffectFreeInvocations++;
		sideEffectFreeCounter.put(obs, sideEffectFreeInvocations);

		// Example: the 40th pure call raises the count from 39.0 to 40.0, removes the modifier
		// form from the mining set, then throws to signal the caller.
		if(sideEffectFreeInvocations >= 40){
			// the observer is side-effect free
			actualModifiers.remove(new ActualModifierApplication(obs));

			throw new SideEffectAbsenceThresholdException(obs);
		}
	}


	public Class<?> getAccessorClass() {
		return this.configuredClass;
	}

	public String retrieveInternalStateHash(AlgebraicTerm term) throws SoftwareArtifactException {
		Object obj;
		try{
			// Any Throwable from executing the term is wrapped; in that case nothing was produced,
			// so there is nothing to finish.
			obj = term.execute();
		}catch(Throwable e){

			throw new SoftwareArtifactException("", e);
		}
		try{
			String md5 = hashProvider.getSerializationHash(term,obj);
			log.debug("Md5: " + term + ", " + obj + ", " + md5);
			return md5;
		}catch(IOException e){
			throw new SoftwareArtifactException("", e);
		} finally {
			// The executed instance is always finished after hashing, whether hashing succeeded or
			// not.
			finish(obj);

		}
	}



	/**
	 * Matches by the full Method.toString signature among the public methods of configuredClass,
	 * not the wrapper; a new accessor is made each call and null is returned when nothing matches.
	 */
	public MethodAccessor getInstrumentedAccessorFromMethod(Method method) {
		for(Method m : configuredClass.getMethods()){
			if(method.toString().equals(m.toString())){
				return new JavaMethodAccessor(this,m);
			}
		}
		return null;
	}


	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();

		try {			
			// Passes null when no distinct wrapper was given, reproducing the arguments the
			// constructor used; the member and application sets come back through default
			// serialization.
			this.miningConfiguration = new JavaClassAccessorConfiguration(configuredClass,(hasWrappedClass)?wrapperClass:null, SoftwareArtifactConfigurationType.MINING_CONFIGURATION);
			this.testingConfiguration = new JavaClassAccessorConfiguration(configuredClass,(hasWrappedClass)?wrapperClass:null, SoftwareArtifactConfigurationType.TESTING_CONFIGURATION);
			// finisherMethod is transient, so it must be found again; hasFinisherMethod was
			// serialized but is reassigned by the scan.
			initFinisherMethod();
		} catch (ConfigurationException e) {
			// readObject cannot throw ConfigurationException, so it is wrapped in an unchecked
			// exception.
			throw new RuntimeException("Unable to deserialize SoftwareComponentAccessor", e);
		}


	}


	public Class<?> getRepresentativeClass() {
		return this.configuredClass;
	}

	@Override
	public String toString() {
		return "JavaClassAccessor<" + configuredClass.toString() + ">";
	}


	public Class<?> getGenericBinding(String typeVariable) {
		// Generic bindings always come from the mining configuration.
		return this.miningConfiguration.getGenericBinding(typeVariable);
	}




	public Set<ConstructorAccessor> getConstructors() {
		// A read-only view backed by the live set, not a copy.
		return Collections.unmodifiableSet(constructors);
	}




	public Set<MethodAccessor> getMethods() {
		return Collections.unmodifiableSet(methods);
	}




	public void finish(Object o) {
		if(o != null){
			if(hasFinisherMethod){
				Exception te = null;
				try {
					// Invoked with a null receiver and the instance as its only argument, so only
					// a static single-parameter method works; access and target failures are
					// logged, not rethrown, while other reflective exceptions propagate.
					finisherMethod.invoke(null, o);
				} catch (IllegalAccessException e) {
					te = e;
				} catch (InvocationTargetException e) {
					te = e;
				}

				if(te != null){
					log.info("(W) On finish: " + te);
				}

				return;
			}
		}
	}
}
