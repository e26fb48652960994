/*
 * Walks a LongVector from index 0 upward, reading its fields directly and checking the live
 * element count on each call, so elements added mid-walk are returned.
 */
package com.pelrivan.sys.util;

import java.util.NoSuchElementException;

/**
 * Enumeration for the LongVector type.
 * 
 */

final class LongVectorEnumerator implements LongEnumeration {

    LongVector vector;

    int count;

    LongVectorEnumerator(LongVector vector) {
        this.vector = vector;
        count = 0;
    }

    public boolean hasMoreElements() {
        return (count < vector.m_elementCount);
    }

    public long nextElement() {
        // Locking the vector keeps the count check and the read together.
        synchronized (vector) {
            if (count < vector.m_elementCount) {
                return vector.m_elementData[count++];
            }
        }
        throw new NoSuchElementException("VectorEnumerator");
    }
}
