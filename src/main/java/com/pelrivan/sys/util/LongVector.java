package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * A growable array of primitive longs. Slots from m_elementCount up to capacity are kept at zero,
 * which lets setSize grow by just moving the count.
 */
public class LongVector
        implements Cloneable, Serializable, com.pelrivan.sys.util.DataStreamable {

    /* ********** MEMBER VARIABLES ***************** */

    /**
     * The array buffer into which the components of the vector are stored. The
     * capacity of the vector is the length of this array buffer.
     * 
     */
    protected long[] m_elementData;

    /**
     * count of elements in vector. This is the number of valid components in
     * the vector.
     * 
     */
    protected int m_elementCount;

    /**
     * The amount by which the capacity of the vector is automatically
     * incremented when its size becomes greater than its capacity. If
     * <code>capacityIncrement</code> is less than or equal to zero, the
     * capacity of the vector is doubled each time it needs to grow.
     */
    protected int m_capacityIncrement;

    /* ************* PUBLIC MEMBER FUNCTIONS ************** */

    /**
     * Constructs an empty vector with the specified initial capacity and
     * capacity increment.
     * 
     * @param initialCapacity
     *            The intial capacity of the vector.
     * @param capacityIncrement
     *            The amount by which the capacity is increased when the vector
     *            overflows.
     */
    public LongVector(int initialCapacity, int capacityIncrement) {
        // A negative capacity throws at allocation. Zero is allowed; with no increment it grows 0
        // -> 1 -> 2 -> 4, since minCapacity wins over doubling.
        m_elementData = new long[initialCapacity];
        m_capacityIncrement = capacityIncrement;
    }

    /**
     * Constructs an empty vector with the specified initial capacity.
     * 
     * @param initialCapacity
     *            The intial capacity of the vector.
     */
    public LongVector(int initialCapacity) {
        this(initialCapacity, 0);
    }

    /**
     * Constructs an empty vector so that its internal data array has size
     * <tt>10</tt> and its standard capacity increment is zero.
     */
    public LongVector() {
        this(10);
    }

    /**
     * Copies the components of this vector into the specified array. The item
     * at index <tt>k</tt> in this vector is copied into component <tt>k</tt>
     * of <tt>anArray</tt>. The array must be big enough to hold all the
     * objects in this vector.
     * 
     * @param anArray
     *            Array into which the components get copied.
     */
    public final synchronized void copyInto(long anArray[]) {
        // anArray needs at least size() slots. Copying starts at the last element, so a short
        // array throws before anything is written.
        int i = m_elementCount;
        while (i-- > 0) {
            anArray[i] = m_elementData[i];
        }
    }

    /**
     * Trims the capacity of this vector to be the vector's current size. If the
     * capacity of this vector is larger than its current size, then the
     * capacity is changed to equal the size by replacing its internal data
     * array, kept in the field <tt>elementData</tt>, with a smaller one. An
     * application can use this operation to minimize the storage of a vector.
     */
    public final synchronized void trimToSize() {
        int oldCapacity = m_elementData.length;
        // A full vector is left unchanged.
        if (m_elementCount < oldCapacity) {
            long oldData[] = m_elementData;
            m_elementData = new long[m_elementCount];
            System.arraycopy(oldData, 0, m_elementData, 0, m_elementCount);
        }
    }

    /**
     * Ensures that the capacity of this vector is at least as great as the
     * specified minimum capacity. If the current capacity of this vector is
     * less than <tt>minCapacity</tt>, then its capacity is increased by
     * replacing its internal data array, kept in the field <tt>elementData</tt>,
     * with a larger one. The size of the new data array will be the old size
     * plus <tt>capacityIncrement</tt>, unless the value of
     * <tt>capacityIncrement</tt> is less than or equal to zero, in which case
     * the new capacity will be twice the old capacity; but if this new size is
     * still smaller than <tt>minCapacity</tt>, then the new capacity will be
     * <tt>minCapacity</tt>.
     * 
     * @param minCapacity
     *            The minimum desired capacity.
     */
    public final synchronized void ensureCapacity(int minCapacity) {
        if (minCapacity > m_elementData.length) {
            ensureCapacityHelper(minCapacity);
        }
    }

    /**
     * 
     * @param minCapacity
     *            int
     */
    private void ensureCapacityHelper(int minCapacity) {
        int oldCapacity = m_elementData.length;
        long oldData[] = m_elementData;
        // Example: capacity 10 grows to 20 with increment 0, or to 15 with increment 5. A request
        // for 25 gets 25 directly.
        int newCapacity = (m_capacityIncrement > 0) ? oldCapacity + m_capacityIncrement :
                oldCapacity * 2;
        if (newCapacity < minCapacity) {
            newCapacity = minCapacity;
        }
        m_elementData = new long[newCapacity];
        // Only the live elements are copied; the new tail is zero.
        System.arraycopy(oldData, 0, m_elementData, 0, m_elementCount);
    }

    /**
     * Sets the size of this vector. If the new size is greater than the current
     * size, new zero items are added to the end of the vector. If
     * the new size is less than the current size, all components at index
     * <tt>newSize</tt> and greater are discarded.
     * 
     * @param newSize
     *            The new size of this vector.
     */
    public final synchronized void setSize(int newSize) {
        // Growing past capacity gets a fresh zeroed array. Shrinking zeroes the dropped slots, so
        // growing again later exposes zeros, not old values.
        if ((newSize > m_elementCount) && (newSize > m_elementData.length)) {
            ensureCapacityHelper(newSize);
        } else {
            for (int i = newSize; i < m_elementCount; i++) {
                m_elementData[i] = 0;
            }
        }
        m_elementCount = newSize;
    }

    /**
     * Returns the current capacity of this vector.
     * 
     * @return The current capacity (that is, the length of its internal data
     *         array, kept in the field <tt>elementData</tt> of this vector).
     */
    public final int capacity() {
        return m_elementData.length;
    }

    /**
     * Returns the number of components in this vector.
     * 
     * @return The number of components in this vector.
     */
    public final int size() {
        return m_elementCount;
    }

    /**
     * Tests if this vector has no components.
     * 
     * @return <code>true</code> if and only if this vector has no
     *         components, that is, its size is zero; <code>false</code>
     *         otherwise.
     */
    public final boolean isEmpty() {
        return m_elementCount == 0;
    }

    /**
     * Returns an enumeration of the components of this vector. The returned
     * <tt>Enumeration</tt> object will generate all items in this vector. The
     * first item generated is the item at index <tt>0</tt>, then the item at
     * index <tt>1</tt>, and so on.
     * 
     * @return An enumeration of the components of this vector.
     * @see LongEnumeration
     */
    public final synchronized LongEnumeration elements() {
        // The enumerator reads the live array and count; there is no snapshot.
        return new LongVectorEnumerator(this);
    }

    /**
     * Tests if the specified value is a component in this vector.
     * 
     * @param elem
     *            A value.
     * @return <code>true</code> if and only if the specified value is
     *         equal to a component in this vector; <code>false</code> otherwise.
     */
    public final boolean contains(long elem) {
        return indexOf(elem, 0) >= 0;
    }

    /**
     * Searches for the first occurence of the given argument, testing for
     * equality using <tt>==</tt>.
     * 
     * @param elem
     *            A value.
     * @return The index of the first occurrence of the argument in this vector;
     *         returns <tt>-1</tt> if the value is not found.
     */
    public final int indexOf(long elem) {
        return indexOf(elem, 0);
    }

    /**
     * Searches for the first occurence of the given argument, beginning the
     * search at <tt>index</tt>, and testing for equality using <tt>==</tt>.
     * 
     * @param elem
     *            A value.
     * @param index
     *            Index from where to start searching in the vector.
     * @return The index of the first occurrence of the argument in this vector
     *         at position <tt>index</tt> or later in the vector; returns 
     *            <tt>-1</tt> if the value is not found.
     */
    public final synchronized int indexOf(long elem, int index) {
        for (int i = index; i < m_elementCount; i++) {
            if (elem == m_elementData[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the last occurrence of the specified value in this
     * vector.
     * 
     * @param elem
     *            The desired component.
     * @return The index of the last occurrence of the specified value in this
     *         vector; returns -1 if the value is not found.
     */
    public final int lastIndexOf(long elem) {
        // For an empty vector the start index is -1, the loop does not run, and the result is -1.
        return lastIndexOf(elem, m_elementCount - 1);
    }

    /**
     * Searches backwards for the specified value, starting from the specified
     * index, and returns an index to it.
     * 
     * @param elem
     *            The desired value.
     * @param index
     *            The index to start searching from.
     * @return The index of the match, or -1 if none is found.
     */
    public final synchronized int lastIndexOf(long elem, int index) {
        for (int i = index; i >= 0; i--) {
            if (elem == m_elementData[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the component at the specified index.
     * 
     * @param index
     *            An index into this vector.
     * @return The component at that index.
     * @exception ArrayIndexOutOfBoundsException
     *                If an invalid index was given.
     */
    public final synchronized long elementAt(int index) {
        // The bound is the count, not the capacity. A negative index passes this test and fails on
        // the array access, which is rethrown with its own message.
        if (index >= m_elementCount) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + m_elementCount);
        }
        try {
            return m_elementData[index];
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(index + " < 0");
        }
    }

    /**
     * Returns the first component (the item at index <tt>0</tt>) of this
     * vector.
     * 
     * @return The first component of this vector.
     * @exception NoSuchElementException
     *                    if this vector has no components.
     */
    public final synchronized long firstElement() {
        if (m_elementCount == 0) {
            throw new NoSuchElementException();
        }
        return m_elementData[0];
    }

    /**
     * Returns the last component of the vector.
     * 
     * @return The last component of the vector, i.e., the component at index
     *            <code>size()&nbsp;- 1</code>.
     * @exception NoSuchElementException
     *                If this vector is empty.
     */
    public final synchronized long lastElement() {
        if (m_elementCount == 0) {
            throw new NoSuchElementException();
        }
        return m_elementData[m_elementCount - 1];
    }

    /**
     * Sets the component at the specified <code>index</code> of this vector
     * to be the specified value. The previous component at that position is
     * discarded.
     * <p>
     * The index must be a value greater than or equal to <code>0</code> and
     * less than the current size of the vector.
     * 
     * @param elem
     *            What the component is to be set to.
     * @param index
     *            The specified index.
     * @exception ArrayIndexOutOfBoundsException
     *                If an invalid index was given.
     */
    public final synchronized void setElementAt(long elem, int index) {
        // Only the upper bound is checked here. A negative index fails on the array access.
        if (index >= m_elementCount) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + m_elementCount);
        }
        m_elementData[index] = elem;
    }

    /**
     * Deletes the component at the specified index. Each component in this
     * vector with an index greater or equal to the specified <code>index</code>
     * is shifted downward to have an index one smaller than the value it had
     * previously.
     * <p>
     * The index must be a value greater than or equal to <code>0</code> and
     * less than the current size of the vector.
     * 
     * @param index
     *            The index of the component to remove.
     * @exception ArrayIndexOutOfBoundsException
     *                    If an invalid index was given.
     */
    public final synchronized void removeElementAt(int index) {
        if (index >= m_elementCount) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + m_elementCount);
        } else if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // numMoved is the number of elements after index. Example: size 5, index 1 gives numMoved = 3, moving
        // slots 2..4 down to 1..3.
        int numMoved = m_elementCount - index - 1;
        if (numMoved > 0) {
            System.arraycopy(m_elementData, index + 1, m_elementData, index, numMoved);
        }
        m_elementCount--;
        // Zeroes the vacated slot to keep the tail invariant.
        m_elementData[m_elementCount] = 0;
    }

    /**
     * Inserts the specified value as a component in this vector at the
     * specified <code>index</code>. Each component in this vector with an
     * index greater or equal to the specified <code>index</code> is shifted
     * upward to have an index one greater than the value it had previously.
     * <p>
     * The index must be a value greater than or equal to <code>0</code> and
     * less than or equal to the current size of the vector.
     * 
     * @param elem
     *            The component to insert.
     * @param index
     *            Where to insert the new component.
     * @exception ArrayIndexOutOfBoundsException
     *                If an invalid index was given.
     */
    public final synchronized void insertElementAt(long elem, int index) {
        int newCount = m_elementCount + 1;
        // index == size is accepted and appends. For size 3, indices 0..3 pass.
        if (index >= newCount) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + m_elementCount);
        }
        if (newCount > m_elementData.length) {
            ensureCapacityHelper(newCount);
        }
        // arraycopy handles the overlapping ranges, shifting index..size-1 up by one.
        System.arraycopy(m_elementData, index, m_elementData, index + 1, m_elementCount - index);
        m_elementData[index] = elem;
        m_elementCount++;
    }

    /**
     * Adds the specified component to the end of this vector, increasing its
     * size by one. The capacity of this vector is increased if its size becomes
     * greater than its capacity.
     * 
     * @param elem
     *            The component to be added to this vector.
     */
    public final synchronized void addElement(long elem) {
        int newCount;
        // The vector grows only when it is full.
        if ((newCount = m_elementCount + 1) > m_elementData.length) {
            ensureCapacityHelper(newCount);
        }
        m_elementData[m_elementCount++] = elem;
    }

    /**
     * Removes the first occurrence of the argument from this vector. If the
     * value is found in this vector, each component in the vector with an
     * index greater or equal to its index is shifted downward to have
     * an index one smaller than the value it had previously.
     * 
     * @param elem
     *            Element to remove from this vector.
     */
    public final synchronized boolean removeElement(long elem) {
        int i = indexOf(elem);
        if (i >= 0) {
            removeElementAt(i);
            return true;
        }
        return false;
    }

    /**
     * Removes all components from this vector and sets its size to zero.
     */
    public final synchronized void removeAllElements() {
        for (int i = 0; i < m_elementCount; i++) {
            m_elementData[i] = 0;
        }
        m_elementCount = 0;
    }

    /**
     * Returns a clone of this vector. The copy will contain a reference to a
     * clone of the internal data array, not a reference to the original
     * internal data array of this <tt>LongVector</tt> object.
     * 
     * @return A clone of this vector.
     */
    public synchronized Object clone() {
        try {
            LongVector v = (LongVector) super.clone();
            // The clone's array is exactly size() long, so its capacity equals its size.
            // super.clone has already copied the count and the increment.
            v.m_elementData = new long[m_elementCount];
            System.arraycopy(m_elementData, 0, v.m_elementData, 0, m_elementCount);
            return v;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * 
     * @return String
     */
    public final synchronized String toString() {
        // Output starts with a space. An empty vector gives " []".
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        LongEnumeration e = elements();

        buf.append(" [");

        for (int i = 0; i <= max; i++) {
            String s1 = e.nextElement() + "";
            buf.append(s1);

            if (i < max) {
                buf.append(", ");
            }
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * 
     * @param obj
     *            java.lang.Object
     * @return boolean
     */
    public boolean equals(Object obj) {
        // Any object that is not a LongVector compares unequal. Otherwise the sizes and then each
        // element are compared.
        if (obj == null)
            return false;
        LongVector compareWith = null;
        try {
            compareWith = (LongVector) obj;
        } catch (ClassCastException cc) {
            return false;
        }
        if (compareWith.size() != this.size())
			return false;
        for (int i = 0; i < this.size(); i++) {
            if (this.elementAt(i) != compareWith.elementAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a hash code consistent with equals, computed from the size and the elements.
     * 
     * @return int
     */
    public int hashCode() {
        int h = 1;
        for (int i = 0; i < this.size(); i++) {
            long v = this.elementAt(i);
            h = 31 * h + (int) (v ^ (v >>> 32));
        }
        return h;
    }

    /**
     * Delegates to setSize, so this changes the element count, adding or dropping zero-filled
     * elements, not just the capacity.
     */
    public void setCapacity(int newCapacity) {
        setSize(newCapacity);
    }

    /**
     * Saves the elements to the passed output stream.
     */
    public void dataSave(DataOutput ds) throws IOException {
        // The layout is an int count followed by that many longs, the same layout dataLoad reads.
        int vectorSize = size();
        ds.writeInt(vectorSize);
        for (int i = 0; i < vectorSize; i++) {
            ds.writeLong(elementAt(i));
        }
    }

    /**
     * Replaces the contents with the elements read from the passed input.
     * 
     * @param ds
     *            java.io.DataInput
     */
    public void dataLoad(DataInput ds) throws IOException {
        // Existing contents are discarded before reading. A count of zero or less leaves the
        // vector empty.
        removeAllElements();
        int iNumElems = ds.readInt();
        for (int i = 0; i < iNumElems; i++) {
            addElement(ds.readLong());
        }
    }

    private static final long m_serialVersionUID = -2767605614048989439L;
    // The value computed for this class before hashCode was added, so stored vectors still load.
    private static final long serialVersionUID = -1285802396389204513L;
}
