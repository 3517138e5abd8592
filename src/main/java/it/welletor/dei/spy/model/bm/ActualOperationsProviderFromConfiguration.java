/*
 * Supplies a behavior model's constructors, modifiers and observers by asking the software
 * artifact for each set, passing the same stored configuration type every time. Nothing is cached,
 * so each getter call queries the artifact again.
 */
package it.welletor.dei.spy.model.bm;

import it.welletor.dei.spy.model.artifacts.SoftwareArtifact;
import it.welletor.dei.spy.model.artifacts.SoftwareArtifactConfigurationType;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.util.SortedSet;

public class ActualOperationsProviderFromConfiguration implements ActualOperationsProvider {

	private static final long serialVersionUID = -3737479936694503766L;
	
	/**
	 * Both fields are fixed at construction and used by every getter; a null accessor makes each
	 * getter throw NullPointerException.
	 */
	private final SoftwareArtifact accessor;
	private final SoftwareArtifactConfigurationType cfgType;
	
	public ActualOperationsProviderFromConfiguration(SoftwareArtifact accessor, SoftwareArtifactConfigurationType cfgType) {
		super();
		this.accessor = accessor;
		this.cfgType = cfgType;
	}

	@Override
	public SortedSet<ActualModifierApplication> getConstructors() {
		return this.accessor.getActualConstructors(this.cfgType);
	}

	@Override
	public SortedSet<ActualModifierApplication> getModifiers() {
		// Modifiers are the artifact's actual methods; BehaviorModel copies them into an
		// insertion-ordered set.
		return this.accessor.getActualMethods(this.cfgType);
	}

	@Override
	public SortedSet<ActualObserverApplication> getObservers() {
		return this.accessor.getActualObservers(this.cfgType);
	}

}
