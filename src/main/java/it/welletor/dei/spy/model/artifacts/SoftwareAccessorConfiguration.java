/*
 * Per-member configuration: a maximum term size, plus named instance pools for a member's return
 * type or for one formal parameter position.
 */
package it.welletor.dei.spy.model.artifacts;

import it.welletor.dei.spy.config.NamedInstancePool;

public interface SoftwareAccessorConfiguration {
	
	public int getConfiguredMaxTermSize();
	
	public NamedInstancePool getReturnTypeInstancePool(MemberAccessor member);
	
	public NamedInstancePool getInstancePool(MemberAccessor member, int formalParameterPosition);

}
