/*
 * Reads an IntVector's array and count directly through its own cursor, locking on the vector
 * while fetching, so it sees changes made during the walk.
 */
package com.pelrivan.sys.util;

import java.util.NoSuchElementException;

final class IntVectorEnumerator implements IntEnumeration {
	IntVectorEnumerator(IntVector v) {
		vector = v;
		count = 0;
	}

	public boolean hasMoreElements() {
		return count < vector.m_elementCount;
	}

	public int nextElement() {
		synchronized (vector) {
			if (count < vector.m_elementCount)
				return vector.m_elementData[count++];
		}
		throw new NoSuchElementException("VectorEnumerator");
	}

	IntVector vector;
	int count;
}
