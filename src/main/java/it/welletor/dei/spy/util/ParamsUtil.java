/*
 * Builds argument values for a constructor or method from the instance pools configured for each
 * parameter position. generateParameters resolves each formal type, converts that position's pool
 * into Terms and combines the positions into every possible argument list.
 * generateTestingInstancePoolAsVariable instead loads one position's raw pool objects into a
 * temporary Variable.
 */
package it.welletor.dei.spy.util;

import it.welletor.dei.spy.config.NamedInstancePool;
import it.welletor.dei.spy.generics.GenericsUtil;
import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.artifacts.java.JavaConstructorAccessor;
import it.welletor.dei.spy.model.artifacts.java.JavaMethodAccessor;
import it.welletor.dei.spy.model.artifacts.util.PrimitiveTypesUtil;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.terms.Term;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParamsUtil {
	private static final HashMap<Class<?>, List<Term>> classToMutableParams = new HashMap<>();
	

	public static List<List<Term>> generateParameters(MemberAccessor memberAccessor, SoftwareArtifactConfigurationType type) {
		List<List<Term>> actualParams = new ArrayList<>();
		List<Term> firstParam = new ArrayList<>();
		// Starting from one empty list makes the first position's pool yield one single-element
		// list per value. With no parameters, the result is a single empty list.
		actualParams.add(firstParam);

		Type[] formalParams = null;
		
		formalParams = memberAccessor.getGenericParameterTypes();
		int paramPos = 0;
		
		for (Type formalParamType : formalParams) {
			List<List<Term>> newParams = new ArrayList<>();
			
			Class<?> formalParamClass = GenericsUtil.resolveGenericType(memberAccessor.getSoftwareAccessor(), formalParamType);

			// Pools are looked up per member and per position, in the configuration selected by
			// type.
			NamedInstancePool declaredPool = memberAccessor.getSoftwareAccessor().getConfiguration(type).getInstancePool(memberAccessor, paramPos);
			List<Term> paramPool = generateImmutableParams(declaredPool,formalParamClass);
			
			// cartesian product of the previous parameter lists with the pool of this position
			for(Term t: paramPool) {
				for(List<Term> beforeParam: actualParams) {
					List<Term> newParam = new ArrayList<>();
					newParam.addAll(beforeParam);
					newParam.add(t);
					newParams.add(newParam);
				}
			}
			// Each round multiplies the number of lists by the pool size. Pools {1,2} and {x,y}
			// give [1,x], [2,x], [1,y], [2,y], and an empty pool at any position leaves no lists.
			actualParams.clear();
			actualParams.addAll(newParams);
			paramPos++;
		}
		return actualParams;
	}
	
	public static Variable<Object> generateTestingInstancePoolAsVariable(NamedInstancePool declaredPool, MemberAccessor memberAccessor, int  pos, VariableDirector director) {
		Type[] formalParams = null;
		
		// Only Java method and constructor accessors are accepted; anything else raises
		// IllegalArgumentException. pos must be a valid parameter index.
		if(memberAccessor instanceof JavaMethodAccessor)
			formalParams = ((JavaMethodAccessor)memberAccessor).getGenericParameterTypes();
		else if (memberAccessor instanceof JavaConstructorAccessor)
			formalParams = ((JavaConstructorAccessor)memberAccessor).getGenericParameterTypes();
		else 
			throw new IllegalArgumentException("ParamsUtil.generateParameters(): Illegal member "+memberAccessor+
				"; neither a Constructor nor a Method");
		
		
		Class formalParam = GenericsUtil.resolveGenericType(memberAccessor.getSoftwareAccessor(), formalParams[pos]);
		Variable<Object> var = director.constructTemporaryVariable(formalParam);
		// Pool objects are added as they are, without being converted into Terms.
		for (Object o: declaredPool.pool())
			var.put(o);
		return var;
	}
	
	
	private static List<Term> generateImmutableParams(NamedInstancePool declaredPool, Class<?> formalParamClass) {
		List<Term> params = new ArrayList<>();
		Object[] pool = declaredPool.pool();
		
		for (int i=0;i<pool.length;i++) {
			// Each pooled value is turned into a Term using the resolved parameter class, in pool
			// order.
			Term constant = PrimitiveTypesUtil.buildPrimitiveConstant(pool[i], formalParamClass);
			params.add(constant);
		}

		return params;
	}
}
