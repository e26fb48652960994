/*
 * Keeps a growable array of shorts in m_elementData, of which only the first m_elementCount slots
 * hold elements. Every growth path ends in ensureCapacityHelper, which either doubles the array or
 * adds m_capacityIncrement. Most readers and mutators synchronize on the vector. The enumerator
 * from elements() reads the same two fields directly and takes the vector's lock for each element.
 * dataSave writes an int count and then each short, and dataLoad clears the vector and reads that
 * layout back.
 */
package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * A variable-size short array of the same kind as Vector<Short>.
 */
public class ShortVector implements Cloneable, Serializable, DataStreamable
{
    /**
     * Backing store: its length is the capacity, which may be larger than the element count.
     */
    protected short m_elementData[];
    /**
     * Number of live elements, held at the front of m_elementData.
     */
    protected int m_elementCount;
    /**
     * Amount added on each growth; zero or less means the capacity doubles instead.
     */
    protected int m_capacityIncrement;
    
    public ShortVector(int initialCapacity, int capacityIncrement)
    {
        // A negative initialCapacity makes this array creation throw NegativeArraySizeException.
        m_elementData = new short[initialCapacity];
        m_capacityIncrement = capacityIncrement;
    }

    public ShortVector(int initialCapacity)
    {
        this(initialCapacity, 0);
    }

    public ShortVector()
    {
        this(10);
    }

    /**
     * Copies from the last element down, so an anArray shorter than size() fails on its very first
     * write.
     */
    public final synchronized void copyInto(short anArray[])
    {
        int i = m_elementCount;
        while(i-- > 0)
            anArray[i] = m_elementData[i];
    }

    /**
     * Shrinks the capacity to the count, so the next add must grow the array again; with no
     * elements the array becomes empty.
     */
    public final synchronized void trimToSize()
    {
        int oldCapacity = m_elementData.length;
        if(m_elementCount < oldCapacity)
        {
            short oldData[] = m_elementData;
            m_elementData = new short[m_elementCount];
            System.arraycopy(oldData, 0, m_elementData, 0, m_elementCount);
        }
    }
    /**
     * Only grows: a request at or below the current capacity leaves the array unchanged.
     */
    public final synchronized void ensureCapacity(int minCapacity)
    {
        if(minCapacity > m_elementData.length)
            ensureCapacityHelper(minCapacity);
    }

    /**
     * Called only from synchronized methods; only the live prefix is copied into the new array.
     */
    private void ensureCapacityHelper(int minCapacity)
    {
        int oldCapacity = m_elementData.length;
        short oldData[] = m_elementData;
        // Example: length 10 and increment 0 gives 20, while increment 5 gives 15. The result is
        // never less than minCapacity, so an empty array with increment 0 grows straight to minCapacity.
        int newCapacity = m_capacityIncrement <= 0 ? oldCapacity * 2 : oldCapacity + m_capacityIncrement;
        if(newCapacity < minCapacity)
            newCapacity = minCapacity;
        m_elementData = new short[newCapacity];
        System.arraycopy(oldData, 0, m_elementData, 0, m_elementCount);
    }

    /**
     * Example with count 5 and capacity 10: setSize(8) keeps the array and raises the count to 8;
     * setSize(12) grows the array to 20; setSize(2) zeroes slots 2 to 4.
     */
    public final synchronized void setSize(int newSize)
    {
        if(newSize <= m_elementCount || newSize <= m_elementData.length)
        {
            for(int j = newSize; j < m_elementCount; j++)
                m_elementData[j] = 0;

        } else
        {
            ensureCapacityHelper(newSize);
        }
        m_elementCount = newSize;
    }

    public final int capacity()
    {
        return m_elementData.length;
    }

    public final int size()
    {
        return m_elementCount;
    }

    public final boolean isEmpty()
    {
        return m_elementCount == 0;
    }

    /**
     * The enumerator is not a snapshot: it reads the live fields, so changes made during
     * enumeration show up in it.
     */
    public final synchronized ShortEnumeration elements()
    {
        return new ShortVectorEnumerator(this);
    }

    public final boolean contains(short s)
    {
        return indexOf(s, 0) >= 0;
    }

    public final int indexOf(short s)
    {
        return indexOf(s, 0);
    }

    /**
     * Linear scan starting at i; returns -1 when i is at or past size().
     */
    public final synchronized int indexOf(short s, int i)
    {
        for(int j = i; j < m_elementCount; j++)
            if(s == m_elementData[j])
                return j;

        return -1;
    }

    public final int lastIndexOf(short s)
    {
        // On an empty vector this passes -1, so the backward loop never runs and -1 comes back.
        return lastIndexOf(s, m_elementCount - 1);
    }

    public final synchronized int lastIndexOf(short s, int i)
    {
        for(int j = i; j >= 0; j--)
            if(s == m_elementData[j])
                return j;

        return -1;
    }

    /**
     * The upper bound is checked here; a negative index fails at the array access and is rethrown
     * with a "< 0" message.
     */
    public final synchronized short elementAt(int i)
    {
        if(i >= m_elementCount)
            throw new ArrayIndexOutOfBoundsException((new StringBuffer()).append(i).append(" >= ").append(m_elementCount).toString());
        try
        {
            return m_elementData[i];
        }
        catch(ArrayIndexOutOfBoundsException _ex)
        {
            throw new ArrayIndexOutOfBoundsException((new StringBuffer()).append(i).append(" < 0").toString());
        }
    }

    public final synchronized short firstElement()
    {
        if(m_elementCount == 0)
            throw new NoSuchElementException();
        else
            return m_elementData[0];
    }

    public final synchronized short lastElement()
    {
        if(m_elementCount == 0)
            throw new NoSuchElementException();
        else
            return m_elementData[m_elementCount - 1];
    }

    /**
     * A negative index is not checked and fails at the array store itself.
     */
    public final synchronized void setElementAt(short s, int i)
    {
        if(i >= m_elementCount)
            throw new ArrayIndexOutOfBoundsException((new StringBuffer()).append(i).append(" >= ").append(m_elementCount).toString());
        else
            m_elementData[i] = s;
    }

    public final synchronized void removeElementAt(int i)
    {
        if(i >= m_elementCount)
            throw new ArrayIndexOutOfBoundsException((new StringBuffer()).append(i).append(" >= ").append(m_elementCount).toString());
        if(i < 0)
            throw new ArrayIndexOutOfBoundsException(i);
        // numMoved is the number of elements after i that shift left one slot. Example: count 5 and i 2
        // gives numMoved 2.
        int numMoved = (m_elementCount - i) - 1;
        if(numMoved > 0)
            System.arraycopy(m_elementData, i + 1, m_elementData, i, numMoved);
        m_elementCount--;
        // Zeroes the vacated last slot so that slots past the count hold zero.
        m_elementData[m_elementCount] = 0;
    }

    public final synchronized void insertElementAt(short s, int i)
    {
        int newCount = m_elementCount + 1;
        // i may equal size(), which appends; a larger i throws before any change is made.
        if(i >= newCount)
            throw new ArrayIndexOutOfBoundsException((new StringBuffer()).append(i).append(" > ").append(m_elementCount).toString());
        if(newCount > m_elementData.length)
            ensureCapacityHelper(newCount);
        // Shifts elements i through count-1 right by one. Example: count 3 and i 1 move two
        // elements into slots 2 and 3.
        System.arraycopy(m_elementData, i, m_elementData, i + 1, m_elementCount - i);
        m_elementData[i] = s;
        m_elementCount++;
    }

    public final synchronized void addElement(short s)
    {
        int newCount = m_elementCount + 1;
        if(newCount > m_elementData.length)
            ensureCapacityHelper(newCount);
        m_elementData[m_elementCount++] = s;
    }

    /**
     * Removes only the first occurrence, found by indexOf.
     */
    public final synchronized boolean removeElement(short s)
    {
        int i = indexOf(s);
        if(i >= 0)
        {
            removeElementAt(i);
            return true;
        } else
        {
            return false;
        }
    }

    public final synchronized void removeAllElements()
    {
        for(int i = 0; i < m_elementCount; i++)
            m_elementData[i] = 0;

        m_elementCount = 0;
    }

    public synchronized Object clone()
    {
        try
        {
            // super.clone copies m_capacityIncrement and the count; the new array is sized to the
            // count, so the copy starts with no spare capacity.
            ShortVector v = (ShortVector)super.clone();
            v.m_elementData = new short[m_elementCount];
            System.arraycopy(m_elementData, 0, v.m_elementData, 0, m_elementCount);
            return v;
        }
        catch(CloneNotSupportedException _ex)
        {
            // Not reached, since the class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
     * Example: elements 1 and 2 give " [1, 2]", and an empty vector gives " []"; note the leading
     * space.
     */
    public final synchronized String toString()
    {
        int lastIndex = size() - 1;
        StringBuffer sb = new StringBuffer();
        ShortEnumeration e = elements();
        sb.append(" [");
        for(int k = 0; k <= lastIndex; k++)
        {
            Short s = new Short(e.nextElement());
            sb.append(s);
            if(k < lastIndex)
                sb.append(", ");
        }

        sb.append("]");
        return new String(sb);
    }
    
    /**
     * Equal when the other object is a ShortVector with the same elements in the same order;
     * capacity and increment are ignored, and a non-ShortVector makes the cast fail and returns
     * false.
     */
    public boolean equals(Object obj)
    {
    	ShortVector v = null;
    	try
    	{
    		v = (ShortVector)obj;
    	}
    	catch ( ClassCastException ex )
    	{
    		return false;
    	}
    	if ( v == null )
    	{
    		return false;
    	}
    	if ( v.size() != this.size() )
    	{
    		return false;
    	}
    	for ( int i = 0; i < this.size(); i++ )
    	{
    		if ( this.elementAt( i ) != v.elementAt( i ) )
    		{
    			return false;
    		}
    	}
    	
    	return true;
    }



	/**
	 * Layout is a 4-byte count followed by 2 bytes per element, so three elements take 10 bytes.
	 */
	public void dataSave(DataOutput ds)
			throws IOException 
	{
		int count = size();
		ds.writeInt(count);
		for(int i = 0; i < count; i++)
			ds.writeShort(elementAt(i));
		
	}

	/**
	 * Replaces the contents rather than appending; a count of zero or less leaves the vector
	 * empty.
	 */
	public void dataLoad(DataInput ds)
			throws IOException 
	{
		removeAllElements();
		int count = ds.readInt();
		for(int i = 0; i < count; i++)
			addElement(ds.readShort());
	}

    private static final long m_serialVersionUID = -2767605614048989439L;
    // The value computed for this class so far, so stored vectors still load.
    private static final long serialVersionUID = 2158990562884801504L;
}
