/*
 * Builds an ArrayHolder from an array object and its runtime component type, and rejects any
 * argument whose class is not an array type.
 */
package it.welletor.dei.spy.model.util;

import it.welletor.dei.spy.model.bm.abstraction.ArrayHolder;

public class ArrayUtils
{

        public static ArrayHolder produceHolder(Object o)
        {
                ArrayHolder holder = null;
                // control parameter
                Class<?> arrayClass = o.getClass();
                // A null argument fails one line earlier, with a NullPointerException from
                // getClass.
                if (!arrayClass.isArray())
                        throw new IllegalArgumentException("parameter is not an array!");
                Class<?> componentType = arrayClass.getComponentType();
                // :TODO assert componentType is actually an observable

                holder =
                                new ArrayHolder(o, componentType);

                return holder;
        }
}
