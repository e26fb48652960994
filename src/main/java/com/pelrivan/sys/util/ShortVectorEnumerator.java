/*
 * Walks a ShortVector from index 0 upward with its own cursor, reading the vector's fields
 * directly. Each nextElement locks the vector so the bound check and the read see the same state;
 * past the end it throws NoSuchElementException.
 */
package com.pelrivan.sys.util;

import java.util.NoSuchElementException;

final class ShortVectorEnumerator implements ShortEnumeration
{

    /*package*/ ShortVectorEnumerator(ShortVector vector)
    {
        this.vector = vector;
        count = 0;
    }

    public boolean hasMoreElements()
    {
        return count < vector.m_elementCount;
    }

    public short nextElement()
    {
        synchronized(vector)
        {
            if(count < vector.m_elementCount)
                return vector.m_elementData[count++];
        }
        throw new NoSuchElementException("VectorEnumerator");
    }

    /**
     * The vector's fields are read live, not copied.
     */
    ShortVector vector;
    int count;
}
