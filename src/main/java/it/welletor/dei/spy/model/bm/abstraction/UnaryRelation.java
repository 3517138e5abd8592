/*
 * Narrows UnaryPredicate to Boolean-valued functors, so subclasses describe true-or-false
 * relations.
 */
package it.welletor.dei.spy.model.bm.abstraction;

import java.io.Serializable;
import java.util.List;

public abstract class UnaryRelation< T > extends UnaryPredicate< T, Boolean > implements Serializable {
    private static final long serialVersionUID = -7549548490640800192L;

    protected UnaryRelation( List< T > values ) {
        super( values );
    }
}
