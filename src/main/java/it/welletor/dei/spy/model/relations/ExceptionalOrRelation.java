package it.welletor.dei.spy.model.relations;

import it.welletor.dei.spy.analysis.invariantdetection.TrivialInvariantException;
import it.welletor.dei.spy.model.functions.decl.ExceptionalValue;
import it.welletor.dei.spy.model.intensional.Constant;
import it.welletor.dei.spy.model.intensional.Variable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Class representing an exceptional relation between two Variables.
 * 
 * Two variables are related iff for each index i, the wrapped relation holds between e_1,i and e_2,i,
 * unless in one of the elements the exceptional value is present. In this latter case the pair is not considered. 
 * 
 * @param <T> The type of the compared classes.
 */
public class ExceptionalOrRelation<T> extends Relation<T> implements Serializable{

	private static final long serialVersionUID = -7398545947762466810L;
	
	private ExceptionalValue<?> exception = null;
	private Relation<T> relation = null;

	public ExceptionalOrRelation(ExceptionalValue<?> e, Relation<T> r, Comparator<T> c){
		super(c);
		exception = e;
		relation=r;
	}
	
	/**
	 * Pairs where either side equals the stored exceptional value are skipped; every other pair
	 * must satisfy the wrapped relation.
	 */
	@Override
	public boolean holds(Variable<T> x, Variable<T> y) {
		if(!(x instanceof Constant) && !(y instanceof Constant))
			if(x.domainSize()!=y.domainSize()) return false;
			
		
		if(x instanceof Constant && y instanceof Constant){
			if(x.equals(y)){
				throw new TrivialInvariantException("x throws exception || x R x is a trivial invariant");
			}
		}
		
		Iterator<?> tx;
		Iterator<?> ty;
		// The mixed iterator is used only when exceptional values exist, so the skip test sees
		// them.
		tx = x.containsExceptionalValues()?x.mixedIterator():x.iterator();
		ty = y.containsExceptionalValues()?y.mixedIterator():y.iterator();
		
		while(tx.hasNext() && ty.hasNext()){
			Object t1=tx.next();
			Object t2=ty.next();
			if( (t1!=null && t1.equals(exception)) || (t2!=null && t2.equals(exception)) ){
				continue;
			}
			// Each pair is wrapped in single-element temporary variables because the wrapped
			// relation works on Variables, not on raw values.
			Variable<T> v1 = x.getDirector().constructTemporaryVariable(x.getType()); 
			Variable<T> v2 = x.getDirector().constructTemporaryVariable(y.getType());
			v1.put((T) t1);
			v2.put((T) t2);
			// A wrapped relation that sees two equal constants may throw TrivialInvariantException
			// here, and that exception propagates.
			if(!relation.holds(v1, v2))
				return false;
		}		
		return true;
	}

	@Override
	public Relation<T> merge(Relation<T> r) {
		// Merging is not supported and always returns null.
		return null;
	}

	@Override
	public String toString() {
		return " "+exception+" || (.) "+relation;
	}

	@Override
	public String getFormatString() {
		return " %1$s "+exception+ " || %1$s "+relation+" %2$s ";
	}
}
