package it.welletor.dei.spy.testing.instancePoolGenerator.instances;

import japa.parser.ast.expr.Expression;

/**
 * A literal: the same value passed twice to the same point of usage is one instance.
 */
public class ConstantValue<T> extends Instance<T> {

	private T value;

	public ConstantValue(Class<T> type, Expression expression, T value) {
		super(type, expression);
		this.value = value;
	}

	@Override
	public <R, A> R accept(InstanceVisitor<R, A> visitor, A argument) {
		return visitor.visit(this, argument);
	}

	@Override
	protected String identity() {
		return this.value.getClass().getName() + ":" + this.value;
	}
}
