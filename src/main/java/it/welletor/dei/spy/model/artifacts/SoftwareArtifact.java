/*
 * Contract for an artifact under analysis, covering its names, its constructor and method
 * accessors, and the sorted sets of actual constructor, method and observer applications chosen
 * for a configuration type, mining or testing. Three methods take an AlgebraicTerm and return
 * either observer values keyed by ActualObserverApplication, an internal-state hash string or an
 * object hash string, and each may throw SoftwareArtifactException. getConfiguration supplies the
 * per-type SoftwareAccessorConfiguration. generateTestingInstancePoolAsVariable takes the same
 * member and position pair that its getInstancePool takes.
 */
package it.welletor.dei.spy.model.artifacts;

import it.welletor.dei.spy.model.bm.abstraction.UnaryRelation;
import it.welletor.dei.spy.model.intensional.Variable;
import it.welletor.dei.spy.model.intensional.VariableDirector;
import it.welletor.dei.spy.model.terms.AlgebraicTerm;
import it.welletor.dei.spy.model.terms.MemberApplication;
import it.welletor.dei.spy.model.terms.actual.ActualModifierApplication;
import it.welletor.dei.spy.model.terms.actual.ActualObserverApplication;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public interface SoftwareArtifact {

	public String getUniqueName();

	public String getShortName();

	public SortedSet<ActualModifierApplication> getActualConstructors(
			SoftwareArtifactConfigurationType configurationType);

	public SortedSet<ActualModifierApplication> getActualMethods(
			SoftwareArtifactConfigurationType configurationType);

	public SortedSet<ActualObserverApplication> getActualObservers(
			SoftwareArtifactConfigurationType configurationType);

	public Set<ConstructorAccessor> getConstructors();

	public Set<MethodAccessor> getMethods();

	public boolean isCompatibleWith(MemberApplication o);

	public Map<ActualObserverApplication, Object> retrieveObservableState(
			AlgebraicTerm algebraicTerm,
			Set<ActualObserverApplication> observers,
			Map<ActualObserverApplication, AlgebraicTerm> terms)
			throws SoftwareArtifactException;

	public Map<ActualObserverApplication, Set<UnaryRelation<? extends Object>>> generateFunctorMap();

	public String retrieveInternalStateHash(AlgebraicTerm algebraicTerm)
			throws SoftwareArtifactException;

	public String getObjectHash(AlgebraicTerm algebraicTerm, Object object)
			throws SoftwareArtifactException;

	public Variable<Object> generateTestingInstancePoolAsVariable(
			MemberAccessor ma, int position,
			VariableDirector variableDirector);

	public Class<?> getRepresentativeClass();

	public SoftwareAccessorConfiguration getConfiguration(SoftwareArtifactConfigurationType type);

	public void finish(Object status);
	
}
