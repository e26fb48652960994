/*
 * Supplies each new object that ObjectPool allocates when its pool grows.
 */
package com.pelrivan.xqsys.xqep.schema;

public interface ObjectPoolFactory {
   
    public Object allocateObject();
}
