package it.welletor.dei.spy.model.functions.decl;

import java.util.List;

/**
 * Describes one function kind: its signature and a factory that builds checked instances.
 */
public interface IFunctionDescription<T>{

	/**
	 * A predicate is created using the supplied arguments.
	 * Semantic check may be performed, depending on the implementation.
	 * Trivial invariant are not created if discovered.
	 * @param args the arguments of the function
	 * @return the created function
	 */
	public Function<T> create(Object ... args);

	public Class<T> getType();
	
	public String getName();

	public List<Class<?>> getArguments();
	
	public int arity();


	@Override
	public String toString();
	
	public boolean isCommutative();

	/**
	 * Index-aligned with getArguments(); true marks an argument that must be a constant.
	 */
	public List<Boolean> getConstantMask();

}
