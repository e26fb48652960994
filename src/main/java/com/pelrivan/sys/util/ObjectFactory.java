package com.pelrivan.sys.util;

/**
 *
 * Interface to create new Objects.
 *
 */

public interface ObjectFactory {
    /**
     * Create a new object.
     */
    public Object createNewObject();
}
