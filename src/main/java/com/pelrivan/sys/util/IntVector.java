/*
 * Keeps a growable array of primitive ints, tracking the element count separately from array
 * capacity. Adding or inserting grows the array through ensureCapacityHelper: by the fixed
 * increment when it is positive, otherwise by doubling. Removing elements or shrinking the size
 * zeroes the freed slots, so growing with setSize exposes zeros. Contents can be written to a data
 * stream and read back as a count followed by the values. IntVectorEnumerator reads the live
 * fields directly.
 */
package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.NoSuchElementException;

public class IntVector implements Cloneable, Serializable, DataStreamable {

	/**
	 * A capacityIncrement of zero or less selects doubling; a negative initial capacity makes
	 * array creation throw NegativeArraySizeException.
	 */
	public IntVector(int initialCapacity, int capacityIncrement) {
		super();
		m_elementData = new int[initialCapacity];
		m_capacityIncrement = capacityIncrement;
	}

	public IntVector(int initialCapacity) {
		this(initialCapacity, 0);
	}
	public IntVector() {
		this(10);
	}

	/**
	 * Copies the first size() values, writing from the end; the target must be at least that long,
	 * or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public final synchronized void copyInto(int anArray[]) {
		int i = m_elementCount;
		while (i-- > 0)
			anArray[i] = m_elementData[i];
	}

	/**
	 * Shrinks capacity to exactly the count. An empty vector ends with a zero-length array, which
	 * later growth handles through the minimum-capacity check.
	 */
	public final synchronized void trimToSize() {
		int oldCapacity = m_elementData.length;
		if (m_elementCount < oldCapacity) {
			int oldData[] = m_elementData;
			m_elementData = new int[m_elementCount];
			System.arraycopy(oldData, 0, m_elementData, 0, m_elementCount);
		}
	}

	public final synchronized void ensureCapacity(int minCapacity) {
		if (minCapacity > m_elementData.length)
			ensureCapacityHelper(minCapacity);
	}

	private void ensureCapacityHelper(int minCapacity) {
		int oldCapacity = m_elementData.length;
		int oldData[] = m_elementData;
		// With capacity 10 and increment 0, adding the eleventh element grows the array to 20;
		// with increment 5, it grows to 15. From capacity 0, doubling gives 0, so minCapacity
		// wins.
		int newCapacity = m_capacityIncrement <= 0 ? oldCapacity * 2
				: oldCapacity + m_capacityIncrement;
		if (newCapacity < minCapacity)
			newCapacity = minCapacity;
		m_elementData = new int[newCapacity];
		System.arraycopy(oldData, 0, m_elementData, 0, m_elementCount);
	}

	/**
	 * Growing past capacity reallocates the array. Shrinking zeroes the dropped slots so old
	 * values never reappear. Growing within capacity relies on those slots already being zero.
	 */
	public final synchronized void setSize(int aNewSize) {
		if (aNewSize > m_elementCount && aNewSize > m_elementData.length)
			ensureCapacityHelper(aNewSize);
		else
			for (int i = aNewSize; i < m_elementCount; i++)
				m_elementData[i] = 0;
		m_elementCount = aNewSize;
	}

	public final int capacity() {
		return m_elementData.length;
	}

	public final int size() {
		return m_elementCount;
	}

	public final boolean isEmpty() {
		return m_elementCount == 0;
	}

	public final synchronized IntEnumeration elements() {
		return new IntVectorEnumerator(this);
	}

	public final boolean contains(int aValue) {
		return indexOf(aValue, 0) >= 0;
	}

	public final int indexOf(int aValue) {
		return indexOf(aValue, 0);
	}

	public final synchronized int indexOf(int aValue, int aIndex) {
		for (int i = aIndex; i < m_elementCount; i++)
			if (aValue == m_elementData[i])
				return i;
		return -1;
	}

	public final int lastIndexOf(int aValue) {
		return lastIndexOf(aValue, m_elementCount - 1);
	}

	public final synchronized int lastIndexOf(int aValue, int aIndex) {
		for (int i = aIndex; i >= 0; i--)
			if (aValue == m_elementData[i])
				return i;
		return -1;
	}

	public final synchronized int elementAt(int aIndex) {
		// An index at or past the count is rejected here with a message. A negative index fails on
		// the array access and is rethrown with a "< 0" message.
		if (aIndex >= m_elementCount)
			throw new ArrayIndexOutOfBoundsException((new StringBuffer())
					.append(aIndex).append(" >= ").append(m_elementCount)
					.toString());
		try {
			return m_elementData[aIndex];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException((new StringBuffer())
					.append(aIndex).append(" < 0").toString());
		}
	}

	public final synchronized int firstElement() {
		if (m_elementCount == 0)
			throw new NoSuchElementException();
		else
			return m_elementData[0];
	}

	public final synchronized int lastElement() {
		if (m_elementCount == 0)
			throw new NoSuchElementException();
		else
			return m_elementData[m_elementCount - 1];
	}

	public final synchronized void setElementAt(int aValue, int aIndex) {
		if (aIndex >= m_elementCount)
			throw new ArrayIndexOutOfBoundsException((new StringBuffer())
					.append(aIndex).append(" >= ").append(m_elementCount)
					.toString());
		else
			m_elementData[aIndex] = aValue;
	}

	public final synchronized void removeElementAt(int aIndex) {
		if (aIndex >= m_elementCount)
			throw new ArrayIndexOutOfBoundsException((new StringBuffer())
					.append(aIndex).append(" >= ").append(m_elementCount)
					.toString());
		if (aIndex < 0)
			throw new ArrayIndexOutOfBoundsException(aIndex);
		// Shifts the tail left by one: removing index 1 from [4, 5, 6] copies one value, then the
		// freed last slot is set to zero.
		int numMoved = m_elementCount - aIndex - 1;
		if (numMoved > 0)
			System.arraycopy(m_elementData, aIndex + 1, m_elementData,
					aIndex, numMoved);
		m_elementCount--;
		m_elementData[m_elementCount] = 0;
	}

	/**
	 * aIndex may equal the count, which appends; any higher index is rejected.
	 */
	public final synchronized void insertElementAt(int aValue, int aIndex) {
		int newCount = m_elementCount + 1;
		if (aIndex >= newCount)
			throw new ArrayIndexOutOfBoundsException((new StringBuffer())
					.append(aIndex).append(" > ").append(m_elementCount)
					.toString());
		if (newCount > m_elementData.length)
			ensureCapacityHelper(newCount);
		// The tail is shifted right by one before the new value is written into the gap.
		System.arraycopy(m_elementData, aIndex, m_elementData, aIndex + 1,
				m_elementCount - aIndex);
		m_elementData[aIndex] = aValue;
		m_elementCount++;
	}

	public final synchronized void addElement(int aElement) {
		int newCount = m_elementCount + 1;
		if (newCount > m_elementData.length)
			ensureCapacityHelper(newCount);
		m_elementData[m_elementCount++] = aElement;
	}

	public final synchronized boolean removeElement(int aElement) {
		// Only the first occurrence, searching from the front, is removed.
		int i = indexOf(aElement);
		if (i >= 0) {
			removeElementAt(i);
			return true;
		} else {
			return false;
		}
	}

	public final synchronized void removeAllElements() {
		for (int i = 0; i < m_elementCount; i++)
			m_elementData[i] = 0;

		m_elementCount = 0;
	}

	/**
	 * The copy's array is sized to the count, so its capacity equals its size; the increment is
	 * carried over by Object.clone's field copy.
	 */
	public synchronized Object clone() {
		try {
			IntVector v = (IntVector) super.clone();
			v.m_elementData = new int[m_elementCount];
			System.arraycopy(m_elementData, 0, v.m_elementData, 0,
					m_elementCount);
			return v;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * Output has a leading space: the values 1 and 2 give " [1, 2]", and an empty vector gives "
	 * []".
	 */
	public final synchronized String toString() {
		int max = size() - 1;
		StringBuffer buf = new StringBuffer();
		IntEnumeration e = elements();
		buf.append(" [");
		int i = 0;

		while (i <= max) {
			String s1 = (new StringBuffer()).append("").append(e.nextElement())
					.toString();
			buf.append(s1);
			if (i < max)
				buf.append(", ");
			i++;
		}
		buf.append("]");
		return buf.toString();
	}

	/**
	 * A non-IntVector argument is caught as ClassCastException and yields false. Only count and
	 * values are compared; capacity and increment are ignored.
	 */
	public boolean equals(Object obj) {
		IntVector other = null;
		try {
			other = (IntVector) obj;
		} catch (ClassCastException e) {
			return false;
		}
		if (other == null)
			return false;

		if (other.size() != size())
			return false;
		for (int i = 0; i < size(); i++)
			if (elementAt(i) != other.elementAt(i))
				return false;
		return true;
	}
	/** Save this object data to a data stream. */
	public void dataSave(DataOutput dataOutput) throws IOException {
		// The stream layout is the count, then each value, each as a four-byte int: [7, 9] is
		// written as 2, 7, 9.
		int size = size();
		dataOutput.writeInt(size);
		int li = 0;
		for (int i = 0; i < size; i++) {
			li = elementAt(i);
			dataOutput.writeInt(li);
		}
	}
	/** Load this object data from a data stream. */
	public void dataLoad(DataInput dataInput) throws IOException {
		// Existing contents are discarded first, so loading replaces rather than appends. A stream
		// that ends early throws EOFException from readInt.
		removeAllElements();
		int size = dataInput.readInt();
		for (int i = 0; i < size; i++) {
			addElement(dataInput.readInt());
		}
	}

	/**
	 * Only the first m_elementCount slots hold values; the rest of the array is spare capacity.
	 */
	protected int m_elementData[];
	protected int m_elementCount;
	protected int m_capacityIncrement;
	private static final long m_serialVersionUID = -2767605614048989439L;

}
