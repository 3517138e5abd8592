package it.welletor.dei.spy.testing.instancePoolGenerator.instances;

import japa.parser.ast.expr.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * A value built by an expression, such as a call or an object creation, from the instances it
 * refers to.
 */
public class ComputedValue<T> extends Instance<T> {

	private List<Instance<?>> referencedInstances = new ArrayList<Instance<?>>();

	public ComputedValue(Class<T> type, Expression expression) {
		super(type, expression);
	}

	@Override
	public <R, A> R accept(InstanceVisitor<R, A> visitor, A argument) {
		return visitor.visit(this, argument);
	}

	public void addReferencedInstance(Instance<?> instance) {
		this.referencedInstances.add(instance);
	}

	public List<Instance<?>> getReferencedInstances() {
		return this.referencedInstances;
	}
}
