/*
 * Base for applications of a class member. The constructor records the member and the software
 * artifact that member reports, and accept hands this object to a visitor by double dispatch.
 * Subclasses must supply equality, hashing, a size and a return type.
 */
package it.welletor.dei.spy.model.terms;

import it.welletor.dei.spy.model.artifacts.MemberAccessor;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.bm.BehaviorModelVisitable;
import it.welletor.dei.spy.model.bm.BehaviorModelVisitor;

import java.io.Serializable;

public abstract class MemberApplication implements BehaviorModelVisitable, Serializable {

	private static final long serialVersionUID = 4179446213687840131L;

	private SoftwareArtifact accessor; 
	private MemberAccessor member; 
	
	protected MemberApplication(MemberAccessor member) { 
		// Dereferences member at once, so a null member fails here with NullPointerException.
		this.accessor = member.getSoftwareAccessor(); 
		this.member = member; 
	}
	
	public MemberAccessor getMember() { 
		return this.member; 
	} 
	
	public SoftwareArtifact getAccessor() { 
		return this.accessor;
	} 
	
	public abstract int hashCode(); 
	public abstract boolean equals(Object o);
	public abstract int size();
	public abstract Class<?> getReturnType();
	
	public void accept(BehaviorModelVisitor visitor) { 
		visitor.visit(this); 
	} 
}
