/*
 * States that a function's value is, or is not, null. It builds an invariant whose right side is
 * an identity over a null constant and whose relation is equality or inequality under a
 * NullComparator. The flag chooses the relation, the printed form and part of equals.
 */
package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.model.functions.decl.Function;
import it.welletor.dei.spy.model.functions.impl.Identity;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;

public class EqualityToNullInvariant<T> extends Invariant<T> implements Serializable {
	private static final long serialVersionUID = 7855606537810439117L;
	private boolean equality=true;

	private static <T> Constant<T>  nullEq(Variable<T> l){
		// The null constant is built by the variable's director with the variable's own type, so
		// both sides share that type.
		return l.getDirector().constructConstant(l.getType(), null);
	}

	public EqualityToNullInvariant(Function<T> lhs) {
		this(lhs,true);
	}

	public EqualityToNullInvariant(Function<T> lhs,boolean equality) {
		super(lhs, equality ? new EqualityRelation<T>(new NullComparator<T>()) : new InequalityRelation<T>(new NullComparator<T>()), new Identity<>(nullEq(lhs.eval())));
		this.equality=equality;
	}
	
	@Override
	public String toString() {
		return getLhs().repr()+(equality? " == " : " != ")+"null ";
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof EqualityToNullInvariant))
			return false;
		EqualityToNullInvariant co=(EqualityToNullInvariant)o;
		// Equality depends on the ==/!= flag and on the printed left-hand function.
		if(equality==co.equality && getLhs().repr().equals(co.getLhs().repr()))
			return true;
		return false;
	}
	
	@Override
	public boolean holds() {
		// A primitive-typed left side can never be null, so the invariant is reported as not
		// holding.
		if(getLhs().getType().isPrimitive()){
			return false;
		}
		return super.holds();
	}
}
