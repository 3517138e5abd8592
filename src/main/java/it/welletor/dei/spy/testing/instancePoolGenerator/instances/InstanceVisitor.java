/*
 * Double dispatch: each Instance subclass's accept calls its own overload here.
 */
package it.welletor.dei.spy.testing.instancePoolGenerator.instances;

public interface InstanceVisitor<R, A> {

	R visit(Reference<?> instance, A argument);

	R visit(ComputedValue<?> instance, A argument);

	R visit(ConstantValue<?> instance, A argument);
}
