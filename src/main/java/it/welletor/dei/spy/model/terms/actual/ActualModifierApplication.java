/*
 * Binds a method or constructor accessor to concrete arguments. Each argument term is executed
 * once and cast to the parameter class resolved from the generic signature, and values, terms and
 * classes are kept in parallel lists. invoke runs the member on a target object. applyToTerm
 * either starts a new AlgebraicTerm from a constructor or appends this application to a term.
 * matches lets star variables stand for any value. equals and hashCode rest on the string form of
 * the values.
 */
package it.welletor.dei.spy.model.terms.actual;

import it.welletor.dei.spy.SpyException;
import it.welletor.dei.spy.generics.GenericsUtil;
import it.welletor.dei.spy.model.artifacts.MethodAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactException;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.ModifierApplication;
import it.welletor.dei.spy.model.terms.ParameterizedApplication;
import it.welletor.dei.spy.model.terms.Term;
import it.welletor.dei.spy.util.PrettyPrinter;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  ActualModifierApplication directly applies a method (or a constructor) to its actual arguments.
 * 
 */
public class ActualModifierApplication extends ModifierApplication implements ParameterizedApplication<Constant<?>>, Serializable{

	/**
	 * Shared logger for arguments that print as null and for exceptions thrown by invoked members,
	 * at debug level.
	 */
	private static Log log = LogFactory.getLog("Spy.IBem.Transitions"); 
	
	private static final long serialVersionUID = -2746820022642888744L;

	private final MethodAccessor method;
	private final SoftwareArtifact accessor;
	private List<Object> actualObjectParams = null;
	private List<Term> actualTermParams = null;
	private List<Class<?>> formalParams = null;
	private String rep = "";

	public ActualModifierApplication(MethodAccessor member, List<Term> params) { 
		super(member); 
		this.method = super.getMember(); 
		this.accessor = member.getSoftwareAccessor(); 

		// constrain must run before toString, which reads the bound values and caches its text. If
		// that text contains "null" anywhere, a debug message is written.
		this.constrain(params); 
		
		if (this.toString().contains("null")) { 
			log.debug("ActualModifierApplication is constrained with a null parameter: " + this.toString()); 
		} 
	} 

	/**
	 * Conversion between an ActualObserverApplication and an ActualModifierApplication.
	 */
	public ActualModifierApplication(ActualObserverApplication obs) { 
		// Reuses the observer's method accessor and argument terms, so constrain executes those
		// terms again.
		this(obs.getMember(), obs.getTermParams());
	}

	private void constrain(List<Term> params) {
		actualObjectParams = new ArrayList<Object>();
		actualTermParams = new ArrayList<Term>(params); 
		formalParams = new ArrayList<Class<?>>(); 		


		Type[] genericParameterTypes = this.method.getGenericParameterTypes(); 

		// params needs at least one term per declared parameter, or get(i) throws
		// IndexOutOfBoundsException; extra terms are kept in actualTermParams without being
		// executed.
		for (int i = 0; i < genericParameterTypes.length; i++) {
			Type type = genericParameterTypes[i]; 
			Class<?> _class = GenericsUtil.resolveGenericType(this.method.getSoftwareAccessor(), type); 
			Term termParam = params.get(i);
			Object param = null;

			try {
				param = termParam.execute();
				
				// HOWTO: cast to the correct generic class ??
				Object casted = null;
				// Primitive parameter classes skip the cast, because Class.cast on boolean.class
				// and the like rejects every boxed value; a Boolean true for a boolean parameter
				// is stored as is.
				if (_class.isPrimitive()) {
					casted = param;
				} else {
					casted = _class.cast(param);
				}

				actualObjectParams.add(casted);
				formalParams.add(_class);
			} catch (ClassCastException e) {
				throw new SpyException("Error on constraining term", e); //TODO it should allways be succesfully evaluated
			} catch (SoftwareArtifactException e) {
				throw new SpyException("Error on constraining term", e);
			} catch (InvocationTargetException e) {
				throw new SpyException("Error on constraining term", e);
			}
		}
	}

	@Override
	public AlgebraicTerm applyToTerm(AlgebraicTerm term){
		// specifically here we check for the case of a constructor so
		// that we return a term made only of it
		if (this.isConstructor() && term == null) {
			List<Term> termParams = new ArrayList<Term>(); 
			for (Term t : this.actualTermParams)
					termParams.add(t);			
			return new AlgebraicTerm(this.getAccessor(), this);
		}
		return term.append(this); 
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Only the string form of the values is hashed, which matches the strings equals compares;
		// applications of different methods with equal arguments hash alike.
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
		if (!this.getClass().equals(obj.getClass()))
			return false;
		ActualModifierApplication other = (ActualModifierApplication) obj;
		if (actualObjectParams == null) {
			if (other.actualObjectParams != null) {
				return false;
			}
		} else if (!this.actualObjectParams.toString().equals(other.actualObjectParams.toString())) {
			return false;
		}
		if (this.method == null) {
			if (other.method != null) {
				return false;
			}
		} else if (!this.method.equals(other.method)) {
			return false;
		}
		return true;
	}

	public Object invoke(Object object) throws SoftwareArtifactException {
		try{
			// For a constructor, the object the accessor produces replaces object. For a method,
			// the call's return value is dropped and the target is returned. An
			// InvocationTargetException is only logged.
			if (this.isConstructor()){
				object =  this.method.invoke(object, this.actualObjectParams.toArray());	
			} else {
				this.method.invoke(object, this.actualObjectParams.toArray());

			}

		} catch (InvocationTargetException e){
			log.debug("InvocationTargetException", e);
		}
		return object;
	}

	@Override
	public String toString() {

		// Cached after the first call; e.g. short name push with one argument gives push(x).state,
		// where x is the PrettyPrinter text of the argument, and no arguments give push().
		if (this.rep.equals("")) {

			this.rep += this.method.getShortName();
			this.rep += "(";
			if (actualObjectParams.size() != 0) {
				for (int i = 0; i < actualObjectParams.size() - 1; i++) {
					this.rep += PrettyPrinter.toString(actualObjectParams.get(i)) + ", ";
				}
				this.rep += PrettyPrinter.toString(actualObjectParams.get(actualObjectParams.size() - 1)) + ")" + ".state";
			} else {
				this.rep += ")";
			}

		} 
		return this.rep;
	}

	/**
	 * getParameters and getTermParameters return copies, while getActualParameters further down
	 * returns a read-only view of the same list.
	 */
	public List<Object> getParameters(){
		return new ArrayList<Object>(actualObjectParams);
	}

	public List<Term> getTermParameters() {
		return new ArrayList<Term>(actualTermParams);
	}
	
	@Override
	public int size() {
		// Counts the method plus its arguments, so two arguments give size 3.
		return 1 + actualObjectParams.size(); 
	}

	public Constant<Object> param(int pos) {
		if (pos < 0 || pos >= this.actualObjectParams.size())
			throw new IllegalArgumentException("ActualModifierApplication.param: invalid position (out of bounds)");
		// Position must lie between 0 and the argument count minus one; each call makes a new
		// Constant from the resolved parameter class and the stored value.
		return new VariableDirector().constructConstant(this.formalParams.get(pos), this.actualObjectParams.get(pos));
	}

	public boolean matches(ActualModifierApplication obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!this.getClass().equals(obj.getClass()))
			return false;
		
		ActualModifierApplication other = obj;
		
		if (this.method == null) {
			if (other.method != null) {
				return false;
			}
		} else if (!this.method.equals(other.method)) {
			return false;
		}
		
		if (this.actualObjectParams != null) { 
			if (other.actualObjectParams == null) { 
				return false; 
			} 
			if (this.actualObjectParams.toString().contains("null")) {
				log.debug("When trying to match ActualModifierApplication, encountered " + this.toString()); 
			} 
			
			int i = -1; 
			
			// star variables on either side match any value
			for (Object o1 : this.actualObjectParams) { 
				i++; 
				// Walks this side's values by index into other's list; e.g. 1 and a star variable
				// against 1 and 5 match, while 1, 2 against 1, 3 fail at the second position.
				Object o2 = other.actualObjectParams.get(i); 
				
				if (o1 instanceof Variable) {  
					Variable<?> v1 = (Variable<?>)o1; 
					if (v1.isStar())  
						continue; 
				}
				if (o2 instanceof Variable) { 
					Variable<?> v2 = (Variable<?>)o2; 
					if (v2.isStar()) 
						continue; 
				} 
				// Two null arguments match; a null and a value do not.
				if (o1 == null ? o2 != null : !o1.equals(o2)) { 
					return false; 
				} 
			}
			return true; 
		} else if (other.actualObjectParams != null) { 
			return false; 
		} 
		
		return true;
	}


	@Override
	public Class<?> getReturnType() {
		return this.getMember().getSoftwareAccessor().getRepresentativeClass(); 
	}

	public List<Object> getActualParameters() {
		return Collections.unmodifiableList(actualObjectParams); 
	}
	@Override
	public List<Constant<?>> getArguments() {
		List<Constant<?>> retval = new ArrayList<Constant<?>>(); 
		for (int i = 0 ; i < this.actualObjectParams.size(); i++) { 
			Constant<?> constant = this.param(i); 
			retval.add(constant); 
		} 
		return Collections.unmodifiableList(retval); 
	} 	
	
}
