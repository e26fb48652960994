/*
 * Keeps bytes in an array that doubles when full; only the first m_elementCount entries count, and
 * elementAt and setElementAt reject an index at or past that count even where the array has room.
 */
package com.pelrivan.sys.util;

/**
 * Growable byte array, the byte member of IntVector, LongVector and ShortVector.
 */
public class ByteVector
{
    public ByteVector(int initialCapacity)
    {
        m_elementData = new byte[initialCapacity];
    }

    public final synchronized byte elementAt(int i)
    {
        if (i >= m_elementCount)
            throw new ArrayIndexOutOfBoundsException(i + " >= " + m_elementCount);
        return m_elementData[i];
    }

    public final synchronized void setElementAt(byte b, int i)
    {
        if (i >= m_elementCount)
            throw new ArrayIndexOutOfBoundsException(i + " >= " + m_elementCount);
        m_elementData[i] = b;
    }

    public final synchronized void addElement(byte b)
    {
        if (m_elementCount == m_elementData.length)
        {
            byte[] oldData = m_elementData;
            // Math.max keeps a vector built with capacity 0 growable: 0 doubled is still 0, so it
            // goes to 1, then 2, 4.
            m_elementData = new byte[Math.max(1, oldData.length * 2)];
            System.arraycopy(oldData, 0, m_elementData, 0, m_elementCount);
        }
        m_elementData[m_elementCount++] = b;
    }

    public final synchronized void removeAllElements()
    {
        // The array is kept, so later adds overwrite the old bytes.
        m_elementCount = 0;
    }

    private byte[] m_elementData;
    private int m_elementCount;
}
