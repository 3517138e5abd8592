package it.welletor.dei.spy.model.functions.decl;

import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of all function trees; tracks the declared type, its boxed form, parameter types, and an
 * optional cached evaluation.
 */
public abstract class Function<T> implements Serializable{

	private static final long serialVersionUID = -2322118557228726559L;
	protected Class<T> boxedType = null;
	protected Class<T> type = null;
	protected List<Class<?>> paramTypes = null;
	// caching for evaluation
	private boolean evaluated = false;
	private Variable<T> evaluation = null;
	// global switch
	private static boolean trackEvaluation = false;
	
	/**
	 * Switching tracking off does not clear values already cached; switching it back on later
	 * returns those old results.
	 */
	public static void setEvaluationTrack(boolean value){
		trackEvaluation = value;
	}
	
	public abstract String repr();

	public final static Map<Class<?>, Class<?>> primitive2boxedTypes = new HashMap<Class<?>, Class<?>>();

	static{
		primitive2boxedTypes.put(int.class, Integer.class);
		primitive2boxedTypes.put(double.class, Double.class);
		primitive2boxedTypes.put(float.class, Float.class);
		primitive2boxedTypes.put(boolean.class, Boolean.class);
	}

	/**
	 * Primitive types missing from the map, such as long, keep themselves as boxedType.
	 */
	protected Function(Class<T> type, Class<?> ... paramTypes){
		if(primitive2boxedTypes.containsKey(type))
			boxedType = (Class<T>) primitive2boxedTypes.get(type);
		else
			boxedType = type;
		this.type = type;
		this.paramTypes = new ArrayList<Class<?>>();
		// The varargs array is copied into a new list, so later changes to the caller's array have
		// no effect here.
		this.paramTypes.addAll(Arrays.asList(paramTypes));
	}

	public Class<T> getBoxedType() {
		return boxedType;
	}

	public final Class<T> getType(){
		return type;
	}

	public abstract int arity();
	
	protected abstract Variable<T> internalEval();
	
	/**
	 * While tracking is on, the first result is cached for the rest of the object's life, even if
	 * the inputs change afterwards.
	 */
	public final Variable<T> eval(){
		if(!trackEvaluation)
			return internalEval();
		if(evaluated)
			return evaluation;
		else{
			evaluation = internalEval();
			evaluated = true;
			return evaluation;
		}
	}
	

	/**
	 * Compares the current function with the function received as argument.
	 * Two functions are compatible if they are instances of the same class and
	 * recursively if all of their variable (intensional) members are compatible.
	 * 
	 * @param g	the function to check against
	 * @return true if this function is compatible with 'g'
	 */
	public abstract boolean isCompatibleWith(Function<T> g);


	@Override
	public String toString(){
		return this.repr();
	}

	public abstract Variable<T> eval(Map<Variable<?>, Object> values);

	public abstract int length();

	public abstract Function<T> clone(Map<Variable<?>, Variable<?>> variableMap);
	}
