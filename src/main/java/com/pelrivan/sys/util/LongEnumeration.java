package com.pelrivan.sys.util;

/**
 * Enumeration using long number to represent each member.
 *
 */

public interface LongEnumeration {
    boolean hasMoreElements();
    /**
     * Returns the next member as a primitive long, with no boxing.
     */
    long nextElement();
}
