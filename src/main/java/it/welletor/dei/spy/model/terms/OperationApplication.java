/*
 * Keeps the applied member typed as a MethodAccessor, so getMember can return that narrower type.
 * It tells constructors apart from ordinary methods by the accessor's runtime class.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.artifacts.ConstructorAccessor;
import it.welletor.dei.spy.model.artifacts.MethodAccessor;

import java.io.Serializable;

public abstract class OperationApplication extends MemberApplication implements InvokableApplication, Serializable {

	private static final long serialVersionUID = -6659138331527517958L;

	protected MethodAccessor method; 

	protected OperationApplication(MethodAccessor member) { 
		super(member);
		this.method = member; 
	} 
	
	public MethodAccessor getMember() { 
		return this.method; 
	} 
	
	public final boolean isConstructor() { 
		return (this.method instanceof ConstructorAccessor);
	} 
}
