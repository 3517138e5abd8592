/*
 * Binds a constructor to concrete arguments. Each argument term is executed once, and its result
 * is cast to the parameter class resolved from the generic signature. The values and classes are
 * kept in parallel lists. invoke calls the constructor with those values, and toString builds and
 * caches a readable form. equals compares the string form of the values and the constructor.
 * expand makes one application per argument list that ParamsUtil generates.
 */
package it.welletor.dei.spy.model.terms.actual;

import it.welletor.dei.spy.generics.GenericsUtil;
import it.welletor.dei.spy.model.artifacts.ConstructorAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.ParameterizedApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.util.ParamsUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  ActualConstructorApplication directly applies a constructor to its actual arguments.
 * 
 */
@Deprecated public class ActualConstructorApplication extends ModifierApplication implements ParameterizedApplication<Constant<?>>, Serializable{

	private static final long serialVersionUID = -2746820022642888744L;

	private final SoftwareArtifact accessor;
	private final ConstructorAccessor constructor;
	/**
	 * The three lists stay null until constrain fills them; after that, index i in each refers to
	 * the constructor's parameter i.
	 */
	private List<Object> actualObjectParams = null;
	private List<Term> actualTermParams = null;
	private List<Class<?>> formalParams = null;
	/**
	 * Cache for toString; an empty string means the text has not been built yet.
	 */
	private String rep = "";

	public ActualConstructorApplication(ConstructorAccessor member) { 
		super(member); 
		this.constructor = (ConstructorAccessor) super.getMember(); 
		this.accessor = member.getSoftwareAccessor(); 
	} 

	public ActualConstructorApplication(ConstructorAccessor member, List<Term> params) { 
		this(member);
		constrain(params); 
	} 

	private void constrain(List<Term> params) {
		actualObjectParams = new ArrayList<Object>();
		actualTermParams = new ArrayList<Term>(params); 
		formalParams = new ArrayList<Class<?>>(); 		

		Type[] genericParameterTypes = this.constructor.getGenericParameterTypes(); 

		// params needs at least one term per constructor parameter, or get(i) throws
		// IndexOutOfBoundsException; extra terms are copied into actualTermParams but never
		// executed.
		for (int i = 0; i < genericParameterTypes.length; i++) {
			
			Type type = genericParameterTypes[i]; 
			Class<?> _class = GenericsUtil.resolveGenericType(this.constructor.getSoftwareAccessor(), type); 
			
			Term termParam = params.get(i);
			Object param = null;

			try {
				// Any failure while executing the argument term, runtime errors included, becomes
				// an Error naming the term and the constructor.
				param = termParam.execute();
			} catch (Throwable e) {
				throw new Error("Unexecutable parameter " + termParam.toString() + " for constructor application of " + this.constructor + ". Unrecoverable Error ");
			}

			try {
				// HOWTO: cast to the correct generic class ??
				Object casted = null;
				// Class.cast on a primitive class such as int.class rejects every boxed value, so
				// primitive parameters keep the executed object as is; e.g. an Integer 5 for an
				// int parameter is stored unchanged.
				if (_class.isPrimitive()) {
					casted = param;
				} else {
					casted = _class.cast(param);
				}

				actualObjectParams.add(casted);
				formalParams.add(_class);
			} catch (ClassCastException e) {
				throw e; //TODO it should allways be succesfully evaluated
			}
		}
	}

	public List<ActualConstructorApplication> expand(SoftwareArtifactConfigurationType type) {

		List<ActualConstructorApplication> list = new ArrayList<ActualConstructorApplication>();

		// Each list of argument terms becomes a new application whose constrain executes those
		// terms; an empty list of lists gives an empty result.
		List<List<Term>> actualParams = ParamsUtil.generateParameters(this.constructor, type);
		for (List<Term> actualParam : actualParams) {
			list.add(new ActualConstructorApplication(this.constructor, actualParam));
		}
		return list;
	}

	@Override
	public ConstructorAccessor getMember() { 
		return this.constructor;
	}

	@Override
	public AlgebraicTerm applyToTerm(AlgebraicTerm term){
		List<Term> termParams = new ArrayList<Term>(); 
		for (Term t : this.actualTermParams)
			termParams.add(t);			
		
		return null; 
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Hashes the same string form of the arguments that equals compares.
		result = PRIME * result + ((actualObjectParams == null) ? 0 : actualObjectParams.toString().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ActualConstructorApplication other = (ActualConstructorApplication) obj;
		if (actualObjectParams == null) {
			if (other.actualObjectParams != null) {
				return false;
			}
		} else if (other.actualObjectParams == null || !actualObjectParams.toString().equals(other.actualObjectParams.toString())) {
			return false;
		}
		if (this.constructor == null) {
			if (other.constructor != null) {
				return false;
			}
		} else if (!this.constructor.equals(other.constructor)) {
			return false;
		}
		return true;
	}
	
	/**
	 * The target argument is not used, because the constructor creates the object. A
	 * SoftwareArtifactException from the accessor yields null, while an InvocationTargetException
	 * reaches the caller.
	 */
	public Object invoke(Object object) throws SoftwareArtifactException, InvocationTargetException{
		Object result = null;
		try {
			result = this.constructor.invoke(this.actualObjectParams.toArray());
		} catch (SoftwareArtifactException e) {
			return null;
		}
		return result;
	}
	
	@Override
	public String toString() {

		// Built once from the artifact's short name and the values in String.valueOf form, then
		// reused; e.g. short name Pair with values 1 and "a" gives Pair(1, a), and no values give
		// Pair().
		if (this.rep.equals("")) {

			this.rep += this.constructor.getSoftwareAccessor().getShortName();
			this.rep += "(";
			if (actualObjectParams.size() != 0) {
				for (int i = 0; i < actualObjectParams.size() - 1; i++) {
					this.rep += actualObjectParams.get(i) + ", ";
				}
				this.rep += actualObjectParams.get(actualObjectParams.size() - 1) + ")";
			} else {
				this.rep += ")";
			}
		} 
		return this.rep;
	}

	/**
	 * retrieveParameters, retrieveTermParameters and getActualParameters return fresh copies, so
	 * callers cannot change the bound arguments through them.
	 */
	public List<Object> retrieveParameters(){
		return new ArrayList<Object>(actualObjectParams);
	}

	public List<Term> retrieveTermParameters() {
		return new ArrayList<Term>(actualTermParams);
	}
	
	@Override
	public int size() {
		// Counts the constructor plus its arguments, so two arguments give 3.
		return 1 + actualObjectParams.size(); 
	}

	public Constant<Object> param(int pos) {
		// Positions run from 0 to the argument count minus one; each call builds a new Constant
		// from the resolved parameter class and the stored value.
		if (pos < 0 || pos >= this.actualObjectParams.size())
			throw new IllegalArgumentException("ActualModifierApplication.param: invalid position (out of bounds)");
		return new VariableDirector().constructConstant(this.formalParams.get(pos), this.actualObjectParams.get(pos));
	}

	@Override
	public Class<?> getReturnType() {
		return this.getMember().getSoftwareAccessor().getRepresentativeClass(); 
	}

	public List<Object> getActualParameters() {
		return new ArrayList<Object>(actualObjectParams); 
	}
	@Override
	public List<Constant<?>> getArguments() {
		// Builds one Constant per argument through param and wraps the list so it cannot be
		// modified.
		List<Constant<?>> retval = new ArrayList<Constant<?>>(); 
		for (int i = 0 ; i < this.actualObjectParams.size(); i++) { 
			Constant<?> constant = this.param(i); 
			retval.add(constant); 
		} 
		return Collections.unmodifiableList(retval); 
	} 	
	
}
