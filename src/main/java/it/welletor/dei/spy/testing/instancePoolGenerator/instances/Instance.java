package it.welletor.dei.spy.testing.instancePoolGenerator.instances;

import japa.parser.ast.expr.Expression;

/**
 * A value passed as argument to the class under test, as written in the test suite, together
 * with the argument position where it is used.
 * Two instances are equal when they feed the same pool and have the same identity: the value for
 * a constant, the expression and its place in the source otherwise.
 */
public abstract class Instance<T> {

	private Class<T> type;
	private Expression expression;
	private PointOfUsage pointOfUsage;

	protected Instance(Class<T> type, Expression expression) {
		this.type = type;
		this.expression = expression;
	}

	public abstract <R, A> R accept(InstanceVisitor<R, A> visitor, A argument);

	public Expression getExpression() {
		return this.expression;
	}

	public void setPointOfUsage(PointOfUsage pointOfUsage) {
		this.pointOfUsage = pointOfUsage;
	}

	public String getInstancePoolIdentifier() {
		return this.pointOfUsage.generateInstancePoolIdentifier();
	}

	/**
	 * The formal parameter type at the point of usage, e.g. int for setLevel even when the
	 * instance is the Integer literal 5; the instance's own type while no point is set.
	 */
	public Class<?> getParameterType() {
		return this.pointOfUsage != null ? this.pointOfUsage.getParameterType() : this.type;
	}

	/**
	 * What tells this instance apart from others of the same pool.
	 */
	protected String identity() {
		return this.expression + "@" + this.expression.getBeginLine() + ":" + this.expression.getBeginColumn();
	}

	private String poolIdentifier() {
		return this.pointOfUsage == null ? null : getInstancePoolIdentifier();
	}

	@Override
	public boolean equals(Object object) {
		if (object == null || object.getClass() != getClass())
			return false;
		Instance<?> other = (Instance<?>) object;
		return identity().equals(other.identity()) && String.valueOf(poolIdentifier()).equals(String.valueOf(other.poolIdentifier()));
	}

	@Override
	public int hashCode() {
		return (getClass().getName() + identity() + poolIdentifier()).hashCode();
	}
}
