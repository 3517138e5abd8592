/*
 * Derives, from reflection and annotations on a base class and an optional wrapper class, the
 * settings used to mine and test that class: size limits, the behavior-model kind, a named
 * instance pool for each parameter position of each public constructor and method, the pool for
 * each non-void method's return value, and bindings for its type variables. The constructor does
 * all of the work in a fixed order. It pairs wrapper members with base members and reads
 * @HeurekaConfig limits. Only if the wrapper carries @InstancePoolTypes does it then register
 * pools, resolve parameter pools and read generic bindings. Afterwards the object is only read,
 * through its getters and the two pool lookups.
 */
package it.welletor.dei.spy.model.artifacts.java;

import com.google.common.collect.HashBiMap;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.analysis.bm.BehaviorModelMiner;
import it.welletor.dei.spy.config.ConfigurationException;
import it.welletor.dei.spy.config.NamedInstancePool;
import it.welletor.dei.spy.config.annotations.BindAbstraction;
import it.welletor.dei.spy.config.annotations.BindInstancePool;
import it.welletor.dei.spy.config.annotations.BindTypeVariable;
import it.welletor.dei.spy.config.annotations.GenericsConfiguration;
import it.welletor.dei.spy.config.annotations.HeurekaConfig;
import it.welletor.dei.spy.config.annotations.InstancePoolTypes;
import it.welletor.dei.spy.config.annotations.Pool;
import it.welletor.dei.spy.config.annotations.Test;
import it.welletor.dei.spy.config.annotations.TestInstancePool;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareAccessorConfiguration;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.util.LexicalComparator;
import it.welletor.dei.spy.util.PrettyPrinter;
import it.welletor.dei.spy.util.serialization.SerializedInstancePool;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaClassAccessorConfiguration implements
		SoftwareAccessorConfiguration, Serializable{

	private static final long serialVersionUID = 1L;
	private static Log log = LogFactory.getLog("Spy.Configuration");

	private final Class<?> baseClass;
	/**
	 * Set to the base class when no wrapper is given, so every annotation read from wrapperClass
	 * falls back to the base class's own annotations.
	 */
	private final Class<?> wrapperClass;
	/**
	 * Taken from the argument, not from comparing classes, so passing the base class again as the
	 * wrapper still takes the wrapper branches.
	 */
	private final boolean hasWrapperClass;

	private boolean isGenericSignature = false;
	private int maxSizeOfTerms = 0;
	private int maxSizeOfTestCases = 0;

	/**
	 * Keys are wrapper members and values are base members. A Guava bimap rejects a value already
	 * bound to another key, so two wrapper members naming the same base signature make
	 * construction fail.
	 */
	private final HashBiMap<Member,Member> wrapped2baseMember;
	
	private int additionalSizeOfInequalityDemonstrators = 0;
	private Map<String, Class<?>> genericBindings = null;
	private Map<String, NamedInstancePool> instancePoolMap = null;
	
	/**
	 * Being transient, this field is null after deserialization, and getReturnTypeInstancePool
	 * then returns null for every member.
	 */
	private transient Map<Member,String> member2instancePool = null; 
	
	/**
	 * Maps a parameter or return type to the name of its default pool, covering both boxed and
	 * primitive classes such as Integer.class and Integer.TYPE.
	 */
	private Map<Class<?>, String> type2defaultInstancePool = null; 
	private BehaviorModelMiner.BehaviorModelTypes modelType = null;
	private boolean extendedObserverEquations = false;
	/**
	 * Holds entries for wrapper members and for their base counterparts alike, keyed by Member and
	 * then by zero-based parameter position.
	 */
	private final Map<Member, Map<Integer,NamedInstancePool>> parameterConfiguration;
	
	/**
	 * Chooses which pool annotation counts as the primary one for this configuration type; the
	 * other kind is only used as a fallback in the wrapper path.
	 */
	private final Class<? extends Annotation> annotationType;
	
	private final SoftwareArtifactConfigurationType type;
	
	public JavaClassAccessorConfiguration(Class<?> _class, Class<?> wrapperClass, SoftwareArtifactConfigurationType type) throws ConfigurationException{
		this.baseClass = _class;
		this.wrapperClass = (wrapperClass!=null)?wrapperClass:_class;
		this.hasWrapperClass = wrapperClass != null;
		this.wrapped2baseMember = HashBiMap.create();
		// Must run before processParameterConfiguration, which reads wrapped2baseMember to find
		// the base member for each wrapper member.
		this.processWrapped2baseMember();
		this.type = type;
		
		if(this.wrapperClass.isAnnotationPresent(HeurekaConfig.class)){
			HeurekaConfig heurekaConfiguration = this.wrapperClass.getAnnotation(HeurekaConfig.class);
			this.additionalSizeOfInequalityDemonstrators = heurekaConfiguration.additionalSizeOfInequalityDemonstrators();
			this.maxSizeOfTerms = heurekaConfiguration.maxSizeOfTerms();
			this.maxSizeOfTestCases = heurekaConfiguration.maxSizeOfTestCases();
			this.modelType = heurekaConfiguration.behaviorModel();
			this.extendedObserverEquations = heurekaConfiguration.extendedObserverEquations();
		}
		else{
			// Without @HeurekaConfig every limit defaults to 5, modelType stays null and
			// extendedObserverEquations stays false.
			this.additionalSizeOfInequalityDemonstrators = 5;
			this.maxSizeOfTerms = 5;
			this.maxSizeOfTestCases = 5;
		}
		this.parameterConfiguration = new LinkedHashMap<Member, Map<Integer,NamedInstancePool>>();
		
		
		this.annotationType = (this.type == SoftwareArtifactConfigurationType.MINING_CONFIGURATION)?BindInstancePool.class:TestInstancePool.class;
		
		// When this annotation is absent, instancePoolMap, member2instancePool and genericBindings
		// stay null and parameterConfiguration stays empty. As a result getInstancePool throws and
		// getGenericBinding returns null for every argument.
		if(!this.wrapperClass.isAnnotationPresent(InstancePoolTypes.class)){
			log.debug("(W) Configuration Warning: Instance Pool not configured for "+_class.getName()+", @InstancePoolTypes annotation required");
		}
		else{
			InstancePoolTypes instanceUniverseAnnotation = this.wrapperClass.getAnnotation(InstancePoolTypes.class);
			// Pools must be registered first because parameter resolution looks names up in
			// instancePoolMap and type2defaultInstancePool.
			processInstanceUniverse(instanceUniverseAnnotation);
			processParameterConfiguration();
			buildGenericConfiguration();
		}
		
	}
	
	private void processWrapped2baseMember(){

		List<Constructor<?>> baseConstructors = new ArrayList<Constructor<?>>();
		List<Method> baseMethods = new ArrayList<Method>();
		
		baseConstructors.addAll(Arrays.asList(this.baseClass.getConstructors()));
		baseMethods.addAll(Arrays.asList(this.baseClass.getMethods()));

		
		if(this.hasWrapperClass){
					
			List<Constructor<?>> wrapperConstructors = new ArrayList<Constructor<?>>();
			List<Method> wrapperMethods = new ArrayList<Method>();

			wrapperConstructors.addAll(Arrays.asList(this.wrapperClass.getConstructors()));
			wrapperMethods.addAll(Arrays.asList(this.wrapperClass.getMethods()));
			
			for(Constructor<?> constructor: wrapperConstructors){
				if(constructor.isAnnotationPresent(Test.class)){
					Constructor<?> baseConstructor = findBaseMember(constructor,baseConstructors);
					this.wrapped2baseMember.put(constructor, baseConstructor);
				}
			}
			
			for(Method method: wrapperMethods){
				if(method.isAnnotationPresent(Test.class)){
					Method baseMethod = findBaseMember(method,baseMethods);
					this.wrapped2baseMember.put(method, baseMethod);
				}
			}


		}
		else{
			
			for(Constructor<?> constructor: baseConstructors)
				if(constructor.isAnnotationPresent(Test.class))
					this.wrapped2baseMember.put(constructor, constructor);
			
			for(Method method: baseMethods)
				if(method.isAnnotationPresent(Test.class))
					this.wrapped2baseMember.put(method, method);

		}
		
	}

	
	/**
	 * Matches the annotation's wrappedMethodSignature against Constructor.toString() character for
	 * character and returns the first hit. A text that matches nothing throws SpyException, which
	 * propagates out of the constructor.
	 */
	private Constructor<?> findBaseMember(Constructor<?> wrapperConstructor,
			List<Constructor<?>> baseConstructors) {
		
		Test annotation = wrapperConstructor.getAnnotation(Test.class);
		String signature = annotation.wrappedMethodSignature();
		Constructor<?> foundConstructor = null;
		for(Constructor<?> baseConstructor:baseConstructors){
			if(baseConstructor.toString().equals(signature)){
				foundConstructor = baseConstructor;
				break;
			}
		}
		
		if(foundConstructor!=null){
			return foundConstructor;
		}	
		else
			throw new SpyException("Wrapped member annotated with "+signature+" has no correspondent element in base class ");
			
		
	}

	/**
	 * Uses the same exact match as the constructor version. Method.toString() includes modifiers,
	 * return type, the qualified declaring class and parameter types, so overloads differ. For a
	 * hypothetical class p.Stack, the text would have to read like "public int p.Stack.size()".
	 */
	private Method findBaseMember(Method wrapperMethod,
			List<Method> baseMethods) {
		
		Test annotation = wrapperMethod.getAnnotation(Test.class);
		String signature = annotation.wrappedMethodSignature();
		Method foundMethod = null;
		for(Method baseMethod:baseMethods){
			if(baseMethod.toString().equals(signature)){
				foundMethod = baseMethod;
				break;
			}
		}
		
		if(foundMethod!=null){
			return foundMethod;
		}	
		else
			throw new SpyException("Wrapped member annotated with "+signature+" has no correspondent element in base class ");
		
	}

	/**
	 * Gives every public wrapper constructor and method an entry, even one without a base
	 * counterpart. In the wrapper case such an entry stays empty, and getInstancePool throws for
	 * it.
	 */
	private void processParameterConfiguration(){
		
		for(Constructor<?> constructor:this.wrapperClass.getConstructors()){
			
			LinkedHashMap<Integer, NamedInstancePool> memberParameterConfiguration = new LinkedHashMap<Integer, NamedInstancePool>();
			this.parameterConfiguration.put(constructor, memberParameterConfiguration);
			
			if(!this.hasWrapperClass){
				processMemberConfiguration(constructor, memberParameterConfiguration);
			}
			else{
			    // Constructors are only ever paired with constructors in
			    // processWrapped2baseMember, so this cast holds; the cast at the method loop holds
			    // for the same reason.
			    Constructor<?> baseConstructor = (Constructor<?>) this.wrapped2baseMember.get(constructor);
			    if(baseConstructor!=null){
			       LinkedHashMap<Integer, NamedInstancePool> baseMemberParameterConfiguration = new LinkedHashMap<Integer, NamedInstancePool>();
			       this.parameterConfiguration.put(baseConstructor, baseMemberParameterConfiguration);
			       processMemberConfiguration(constructor, memberParameterConfiguration, baseConstructor, baseMemberParameterConfiguration);
			    }
			}
		}
		
		for(Method method:this.wrapperClass.getMethods()){
		
			LinkedHashMap<Integer, NamedInstancePool> memberParameterConfiguration = new LinkedHashMap<Integer, NamedInstancePool>();
			this.parameterConfiguration.put(method, memberParameterConfiguration);
			
			
			if(!this.hasWrapperClass){
				processMemberConfiguration(method, memberParameterConfiguration);
			}
			else{
				Method baseMethod = (Method) this.wrapped2baseMember.get(method);
				if(baseMethod!=null){
				    LinkedHashMap<Integer, NamedInstancePool> baseMemberParameterConfiguration = new LinkedHashMap<Integer, NamedInstancePool>();
				    this.parameterConfiguration.put(baseMethod, baseMemberParameterConfiguration);
				    processMemberConfiguration(method, memberParameterConfiguration, baseMethod, baseMemberParameterConfiguration);
				}
			}		
			
			
		}
	}

	/**
	 * Walks the wrapper member's parameters by position and pairs each with the base member's
	 * parameter at the same index. It fills the wrapper map with the resolved pool and the base
	 * map with the same pool, or with a converted one when the two parameter types differ.
	 */
	private void processMemberConfiguration(Member member,
			LinkedHashMap<Integer, NamedInstancePool> memberParameterConfiguration,
			Member baseMember,
			LinkedHashMap<Integer, NamedInstancePool> baseMemberParameterConfiguration) {
	
		Annotation[][] allAnnotations = null;
		Class<?>[] wrappedParameterTypes = null;
		Class<?>[] baseParameterTypes = null;

		if(member instanceof Constructor){
			allAnnotations = ((Constructor<?>)member).getParameterAnnotations();
			wrappedParameterTypes = ((Constructor<?>)member).getParameterTypes();
			baseParameterTypes = ((Constructor<?>)baseMember).getParameterTypes();
		}
		else if(member instanceof Method){
			allAnnotations = ((Method)member).getParameterAnnotations();
			wrappedParameterTypes = ((Method)member).getParameterTypes();
			baseParameterTypes = ((Method)baseMember).getParameterTypes();
		}
		else{
			throw new SpyException("Member is neither constructor nor member: "+member);
		}
		
		for(int i=0;i< wrappedParameterTypes.length;i++){
		
			Annotation[] annotations = allAnnotations[i];
			Class<?> wrappedType = wrappedParameterTypes[i];
			Class<?> baseType = baseParameterTypes[i];

			// Prefers the annotation kind matching this configuration type and falls back to the
			// other kind, so a mining configuration can still use @TestInstancePool bindings.
			Annotation annotation = findBestMatchingAnnotation(annotations);
			
			if(annotation != null){
				
				// A fallback annotation only produces a warning; its pool name is still used
				// below.
				if(!this.annotationType.isAssignableFrom(annotation.getClass())){
					log.warn("(W) Unconfigured instance pool, type " +this.annotationType+ "; member: "+baseMember + ", pos: "+i+"; back to other configured annotation ");
				}
				
				String name = null;
				if(annotation instanceof BindInstancePool){
					name = ((BindInstancePool)annotation).value();
				}
				else if(annotation instanceof TestInstancePool){
					name = ((TestInstancePool)annotation).value();
				}
				
				NamedInstancePool ip = retrieveNamedInstancePool(name);
				if(ip == null){
					log.warn("(W) Unconfigured or Unknown instance pool with name "+name+" for member "+member);
					// When the named pool is unknown, the default pool for the wrapper's parameter
					// type is tried, and SpyException is thrown only if that is missing too.
					ip = retrieveNamedInstancePool(this.type2defaultInstancePool.get(wrappedType));
					if(ip == null) 
						throw new SpyException("(E) Unconfigured instance pool with name "+name+" for member "+member+" with no possible default IP");
					else{
						log.warn("(W) Falling to default IP "+name+" for member "+member);
					}
				}
				memberParameterConfiguration.put(i, ip);

				// Differing types mean the wrapper parameter holds symbolic values. Each value is
				// cast to String and passed with the pool name to
				// SerializedInstancePool.loadInstance to get the concrete object. For a pool named
				// "accounts" with two symbolic values, the base position gets a new two-value pool
				// named "w_accounts" typed with the base parameter class.
				if(!baseType.equals(wrappedType)){
					log.info("(I) Wrapped symbolic instance pool: "+ip.getName()+" of "+ip.getType() +" with symbolic values: "+Arrays.asList(ip.pool()));
					log.info("(I) Base type is "+baseType.getCanonicalName());
					SerializedInstancePool sip = SerializedInstancePool.load();
					List<Object> cvs = new ArrayList<Object>();
					for(Object symbolicValue: ip.pool()){
						Object concreteValue = sip.loadInstance(ip.getName(), (String)symbolicValue);
						log.info("(I) For symbolic value <"+symbolicValue+"> loaded value is "+PrettyPrinter.toString(concreteValue));
						cvs.add(concreteValue);
					}
					NamedInstancePool cip = new NamedInstancePool("w_"+ip.getName(),baseType,cvs);
					baseMemberParameterConfiguration.put(i, cip);
				}
				else{
					baseMemberParameterConfiguration.put(i, ip);
				}
			}
			else{
				// An unannotated parameter gets the default pool for its type. When the types
				// differ, the base side gets the default for the base type instead of the
				// wrapper's pool.
				log.warn("(W) Unconfigured instance pool, type " +this.annotationType+ "; member: "+baseMember + ", pos: "+i+"; back to default case if possible");
				Class<?> type = wrappedType;
				NamedInstancePool ip = this.instancePoolMap.get(this.type2defaultInstancePool.get(type));
				memberParameterConfiguration.put(i, ip);
				
				if(baseType.equals(wrappedType)){
					baseMemberParameterConfiguration.put(i, ip);
				}
				else{
					NamedInstancePool cip = this.instancePoolMap.get(this.type2defaultInstancePool.get(baseType));
					baseMemberParameterConfiguration.put(i, cip);
				}
				
			}
			
			
		}
		
	}

	/**
	 * Tries the primary annotation type first and, on a miss, the other of BindInstancePool and
	 * TestInstancePool, returning null only when neither is present.
	 */
	private Annotation findBestMatchingAnnotation(Annotation[] annotations) {

		Annotation rv = findBestMatchingAnnotation(this.annotationType,annotations);
		
		if(rv==null){
			
			if(this.annotationType.equals(BindInstancePool.class)){
				return findBestMatchingAnnotation(TestInstancePool.class,annotations);
			}
			else{
				return findBestMatchingAnnotation(BindInstancePool.class,annotations);
			}
		}
		else{
			return rv;
		}
	}

	/**
	 * Runtime annotation objects are proxies implementing the annotation interface, so
	 * isAssignableFrom on their class tests the annotation kind. The loop does not break, so when
	 * several annotations match, the last one is returned.
	 */
	private Annotation findBestMatchingAnnotation(
			Class<?> annotationTypeToFind, Annotation[] annotations) {
		
		int annIndex = -1;
		for(int j=0;j<annotations.length;j++){
			
				Annotation annotation = annotations[j];
				Class<?> annotationType = annotation.getClass();

				if(annotationTypeToFind.isAssignableFrom(annotationType)){
					annIndex = j;
				}
		}

		if(annIndex>=0){
			return annotations[annIndex];
		}
		else{
			return null;
		}
	}

	/**
	 * Resolves parameters when there is no wrapper. Unlike the wrapper path, it considers only the
	 * primary annotation type, with no fallback to the other kind, and the first matching
	 * annotation wins because of the break.
	 */
	private void processMemberConfiguration(Member member, LinkedHashMap<Integer, NamedInstancePool> memberParameterConfiguration){

		Annotation[][] allAnnotations = null;
		Class<?>[] parameterTypes = null;

		if(member instanceof Constructor){
			allAnnotations = ((Constructor<?>)member).getParameterAnnotations();
			parameterTypes = ((Constructor<?>)member).getParameterTypes();
		}
		else if(member instanceof Method){
			allAnnotations = ((Method)member).getParameterAnnotations();
			parameterTypes = ((Method)member).getParameterTypes();
		}
		else{
			throw new SpyException("Member is neither constructor nor member: "+member);
		}
		
		for(int i=0;i< parameterTypes.length;i++){
		
			Annotation[] annotations = allAnnotations[i];
			boolean matched = false; 
			
			for(int j=0;j<annotations.length;j++){
				
				Annotation annotation = annotations[j];
				
				if(!this.annotationType.isAssignableFrom(annotation.getClass())){
					continue;
				}
				
				String name = null;
				if(annotation instanceof BindInstancePool){
					name = ((BindInstancePool)annotation).value();
				}
				else if(annotation instanceof TestInstancePool){
					name = ((TestInstancePool)annotation).value();
				}
				
				NamedInstancePool ip = retrieveNamedInstancePool(name);
				if(ip == null){
					log.warn("(W) Unconfigured or Unknown instance pool with name "+name+" for member "+member);
					// Same fallback as the wrapper path: an unknown name falls to the type's
					// default pool, and SpyException is thrown when that is missing.
					ip = retrieveNamedInstancePool(this.type2defaultInstancePool.get(parameterTypes[i]));
					if(ip == null) 
						throw new SpyException("(E) Unconfigured instance pool with name "+name+" for member "+member+" with no possible default IP");
					else{
						log.warn("(W) Falling to default IP "+name+" for member "+member);
					}
				}
				
				memberParameterConfiguration.put(i, ip);
				matched = true;
				break;
				
			}
			
			// A parameter with no matching annotation gets the default pool for its declared type.
			// Default names exist only for the types registered in processInstanceUniverse.
			if(!matched){
				Class<?> type = parameterTypes[i];
				NamedInstancePool ip = this.instancePoolMap.get(this.type2defaultInstancePool.get(type));
				memberParameterConfiguration.put(i, ip);
			}
		}
		
	}

	/**
	 * Registers seven built-in default pools and their type mappings, then the pools declared in
	 * the annotation. It then decides the pool for each non-void public method's return value of
	 * the base class.
	 */
	private void processInstanceUniverse(
			InstancePoolTypes instancePoolAnnotation) throws ConfigurationException {
		
		this.instancePoolMap = new TreeMap<String, NamedInstancePool>(new LexicalComparator());
		this.member2instancePool = new TreeMap<Member, String>(new LexicalComparator());
		this.type2defaultInstancePool = new TreeMap<Class<?>, String>(new LexicalComparator());

		// The built-in pools are built from these string arrays. The numeric ones share a single
		// value, and the others hold two.
		String[] numericValues = {"0"};
		String[] booleanValues = {"true","false"};
		String[] stringValues = {"a","b"};
		String[] objectValues = {"o_1","o_2"};
		
		NamedInstancePool defaultIntegerInstancePool = new NamedInstancePool("defaultInteger", Integer.class, numericValues,null,false);
		NamedInstancePool defaultStringInstancePool = new NamedInstancePool("defaultString", String.class, stringValues,null,false);
		NamedInstancePool defaultShortInstancePool = new NamedInstancePool("defaultShort", Short.class, numericValues,null,false);
		NamedInstancePool defaultLongInstancePool = new NamedInstancePool("defaultLong", Long.class, numericValues,null,false);
		NamedInstancePool defaultDoubleInstancePool = new NamedInstancePool("defaultDouble", Double.class, numericValues,null,false);
		NamedInstancePool defaultBooleanInstancePool = new NamedInstancePool("defaultBoolean", Boolean.class, booleanValues,null,false);
		NamedInstancePool defaultObjectInstancePool = new NamedInstancePool("defaultObject", Object.class, objectValues,null,false);
		
		
		// Each default is stored under its name, and every type that should use it, primitive and
		// boxed where both exist, points at that name.
		this.instancePoolMap.put("defaultInteger",defaultIntegerInstancePool);
		this.type2defaultInstancePool.put(Integer.class,"defaultInteger");
		this.type2defaultInstancePool.put(Integer.TYPE,"defaultInteger");

		this.instancePoolMap.put("defaultString",defaultStringInstancePool);
		this.type2defaultInstancePool.put(String.class,"defaultString");

		this.instancePoolMap.put("defaultShort",defaultShortInstancePool);
		this.type2defaultInstancePool.put(Short.class,"defaultShort");
		this.type2defaultInstancePool.put(Short.TYPE,"defaultShort");
		
		this.instancePoolMap.put("defaultLong",defaultLongInstancePool);
		this.type2defaultInstancePool.put(Long.class,"defaultLong");
		this.type2defaultInstancePool.put(Long.TYPE,"defaultLong");

		this.instancePoolMap.put("defaultDouble",defaultDoubleInstancePool);
		this.type2defaultInstancePool.put(Double.class,"defaultDouble");
		this.type2defaultInstancePool.put(Double.TYPE,"defaultDouble");

		this.instancePoolMap.put("defaultBoolean",defaultBooleanInstancePool);
		this.type2defaultInstancePool.put(Boolean.class,"defaultBoolean");
		this.type2defaultInstancePool.put(Boolean.TYPE,"defaultBoolean");

		this.instancePoolMap.put("defaultObject",defaultObjectInstancePool);
		this.type2defaultInstancePool.put(Object.class,"defaultObject");

		
		
		// Declared pools are inserted after the defaults, so a declared pool named like a default,
		// such as "defaultString", replaces it.
		for(Pool pool: instancePoolAnnotation.value()){
		
			NamedInstancePool namedInstancePool =new NamedInstancePool(pool);
			String name = namedInstancePool.getName();
			this.instancePoolMap.put(name,namedInstancePool);
		
			
		}
		
		// Only base-class methods are scanned here, not wrapper methods, and methods returning
		// void are skipped.
		for(Method m:this.baseClass.getMethods()){
			if(m.getReturnType().equals(Void.TYPE)) continue;
			if(m.isAnnotationPresent(BindAbstraction.class)){
				String instancePoolName = m.getAnnotation(BindAbstraction.class).value();
				// A @BindAbstraction naming an unregistered pool aborts construction with
				// ConfigurationException, unlike unknown parameter pools, which fall back to
				// defaults.
				if(this.instancePoolMap.containsKey(instancePoolName)){
					log.debug("(I) Binding abstraction for "+m+" to "+instancePoolName);
					this.member2instancePool.put(m,instancePoolName);
				}
				else{
					throw new ConfigurationException("Unconfigured Instance Pool: "+instancePoolName);				
				}
			}
			else{
				// Without @BindAbstraction the return type's default pool name is stored. A return
				// type without a registered default has no name in type2defaultInstancePool.
				this.member2instancePool.put(m,this.type2defaultInstancePool.get(m.getReturnType()));
			}
		}
	}

	private void buildGenericConfiguration() {

		this.genericBindings = new Hashtable<String, Class<?>>();

		// A class without type parameters is not generic, so it returns early and is not marked
		// generic.
		if(this.baseClass.getTypeParameters().length == 0){ 
			return;
		}
		this.isGenericSignature = true;
		Set<String> typeVariables = new HashSet<String>();
		
		for(TypeVariable<?> v: this.baseClass.getTypeParameters()){
			typeVariables.add(v.getName());
		}
		
		// Read from the base class, not the wrapper, unlike the other configuration annotations.
		if(this.baseClass.isAnnotationPresent(GenericsConfiguration.class)){
			GenericsConfiguration genericsConfiguration = this.baseClass.getAnnotation(GenericsConfiguration.class);
			for(BindTypeVariable binding: genericsConfiguration.bindings()){
				Class<?> clazz = null;
				if(!typeVariables.contains(binding.name())){
					log.warn("(W) WARNING: Unknown type variable "+binding.name()+" for class "+this.baseClass+"; ignoring configuration ");	
					continue;
				}
				
				try{
					// Class.forName needs a fully qualified binary name such as
					// "java.lang.String". Any failure skips the binding, so that variable stays
					// unbound and is reported below.
					clazz = Class.forName(binding.type());

				}catch(Exception e){
					log.warn("(W) WARNING: Unknown class "+binding.type()+" for type variable "+binding.name()+" on class "+this.baseClass+" ; falling back to default upperbound ");	
					continue;
				}
				
				this.genericBindings.put(binding.name(), clazz);
			}
			
			// Removing the bound names leaves only the variables that got no usable binding.
			typeVariables.removeAll(this.genericBindings.keySet());
			if(typeVariables.size() > 0 ){
				for(String v:typeVariables){
					log.warn("(W) WARNING: No configuration for type variable "+v+" in class "+this.baseClass+"; using default upper bound");
				}
			}
			
			
		}
		else{
			log.warn("(W) WARNING: No type variable configuration for a generic class; using default upper bounds for type variables ");
		}
	}
	
	/**
	 * Returns null for a non-generic class, and for a variable that was never successfully bound.
	 */
	public Class<?> getGenericBinding(String typeVariable){
		if(this.isGenericSignature){
			return this.genericBindings.get(typeVariable);
		}
		return null;
	}
	
	public boolean isGenericSignature(){
		return this.isGenericSignature; 
	}
	
	public int getMaxSizeOfTerms() {
		return maxSizeOfTerms;
	}

	public BehaviorModelMiner.BehaviorModelTypes getBehaviorModelToInfer() {
		return modelType;
	}
	
	public int getAdditionalSizeOfInequalityDemonstrators(){
		return this.additionalSizeOfInequalityDemonstrators;
	}

	public int getMaxSizeOfTestCases() {
		return maxSizeOfTestCases;
	}

	public Class<?> getConfiguredClass() {
		return this.baseClass;
	}
	

	@SuppressWarnings("unchecked")
	public <T extends Member> T getBaseMember(T member){
		return (T) this.wrapped2baseMember.get(member);
	}
	
	/**
	 * Looks the base member up in the inverse view of the bimap. A member that was never paired
	 * gives null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Member> T getWrapperMember(T member){
		return (T) this.wrapped2baseMember.inverse().get(member);
	}

	/**
	 * Only JavaMethodAccessor is accepted; any other accessor throws IllegalArgumentException. The
	 * result is null when member2instancePool was never built or its name has no pool.
	 */
	@Override
	public NamedInstancePool getReturnTypeInstancePool(
			MemberAccessor ma) {
		if(ma instanceof JavaMethodAccessor){
			Member m = ((JavaMethodAccessor)ma).getMember();
			if(this.member2instancePool == null) return null;
			return this.instancePoolMap.get(this.member2instancePool.get(m));
		}
		else{
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Looks up the pool chosen during construction for this member and zero-based position. A
	 * member without an entry, or a position beyond its parameters, throws
	 * IllegalArgumentException.
	 */
	@Override
	public NamedInstancePool getInstancePool(MemberAccessor ma, int parameterPos) {
		Member member = null;
		if(ma instanceof IJavaMemberWrapper){
			member = ((IJavaMemberWrapper) ma).getMember();
			if(this.parameterConfiguration.get(member) != null && this.parameterConfiguration.get(member).containsKey(parameterPos)){
				return this.parameterConfiguration.get(member).get(parameterPos);
			}
			else{
				throw new IllegalArgumentException("Unconfigured instance pool for "+ma+" with parameter pos "+parameterPos);
			}
	
		}
		else{
        	throw new RuntimeException("MemberAccessor "+ma+" is not a Java Entity Wrapper");
		}
		

	}

	public NamedInstancePool retrieveNamedInstancePool(String name){
		
		return this.instancePoolMap.get(name);
		
	}
	
	public boolean extendedObserverEquations(){
		return this.extendedObserverEquations;
	}
	
	/**
	 * Adds the extra size for inequality demonstrators to the term limit; with the defaults of 5
	 * and 5 the result is 10.
	 */
	@Override
	public int getConfiguredMaxTermSize(){
		return this.getMaxSizeOfTerms() + this.getAdditionalSizeOfInequalityDemonstrators();
	}

}
