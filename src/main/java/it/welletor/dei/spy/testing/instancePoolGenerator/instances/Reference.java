package it.welletor.dei.spy.testing.instancePoolGenerator.instances;

import japa.parser.ast.expr.NameExpr;

/**
 * A variable or field read where it is passed: its value is the one it holds at that line.
 */
public class Reference<T> extends Instance<T> {

	private String scopeOfUsage;
	private int lineOfUsage;
	private boolean fieldReference;

	/**
	 * @param scope the method using the name, as pkg.Class.method
	 */
	public Reference(Class<T> type, NameExpr expression, String scope, int line, boolean isField) {
		super(type, expression);
		this.scopeOfUsage = scope;
		this.lineOfUsage = line;
		this.fieldReference = isField;
	}

	@Override
	public <R, A> R accept(InstanceVisitor<R, A> visitor, A argument) {
		return visitor.visit(this, argument);
	}

	public String getScopeOfUsage() {
		return this.scopeOfUsage;
	}

	public int getLineOfUsage() {
		return this.lineOfUsage;
	}

	public boolean isFieldReference() {
		return this.fieldReference;
	}

	public String getIdentifier() {
		return ((NameExpr) getExpression()).getName();
	}
}
