/*
 * Maps primitive int keys to non-null object values using separate chaining, and also serves the
 * Dictionary interface by unboxing Integer keys. Each key is its own hash, and its bucket is the
 * key with the sign bit cleared, modulo the table length. Every method shares the bucket array,
 * entry count and threshold. put calls rehash, which grows the array and relinks the same entry
 * objects. Keys, values and the string form all come from IntHashtableEnumerator walking that same
 * array.
 */
package com.pelrivan.sys.util;

import java.util.Dictionary;
import java.util.Enumeration;

public class IntHashtable extends Dictionary
			implements Cloneable {
	/**
	 * Both arguments must be positive, or IllegalArgumentException is thrown. The threshold is
	 * capacity times load factor, truncated, so 101 and 0.75 give 75.
	 */
	public IntHashtable(int aInitialCapacity, float aLoadFactor) {
		super();
		if (aInitialCapacity <= 0 || aLoadFactor <= 0)
			throw new IllegalArgumentException();
		m_loadFactor = aLoadFactor;
		m_table = new IntHashtableEntry[aInitialCapacity];
		m_threshold = (int) (aInitialCapacity * m_loadFactor);
	}

	public IntHashtable(int aInitialCapacity) {
		this(aInitialCapacity, 0.75F);
	}

	public IntHashtable() {
		this(101, 0.75F);
	}

	public int size() {
		return m_count;
	}

	public boolean isEmpty() {
		return m_count == 0;
	}

	public synchronized Enumeration keys() {
		return new IntHashtableEnumerator(m_table, true);
	}

	/**
	 * Returns the concrete enumerator type, so callers can use nextKey to get primitive keys
	 * without boxing.
	 */
	public synchronized IntHashtableEnumerator ikeys() {
		return new IntHashtableEnumerator(m_table, true);
	}

	public synchronized Enumeration elements() {
		return (new IntHashtableEnumerator(m_table, false));
	}

	/**
	 * Scans every bucket and compares values with equals, so the cost grows with capacity as well
	 * as size; a null argument throws NullPointerException.
	 */
	public synchronized boolean contains(Object aValue) {
		if (aValue == null)
			throw new NullPointerException();
		IntHashtableEntry tab[] = m_table;
		for (int i = tab.length; i-- > 0; ) {
			for (IntHashtableEntry e = tab[i]; e != null; e = e.next)
				if (e.value.equals(aValue))
					return true;
		}

		return false;
	}

	public synchronized boolean containsKey(int aKey) {
		IntHashtableEntry tab[] = m_table;
		int hash = aKey;
		// Masking with 0x7fffffff keeps the index non-negative: key -5 becomes 2147483643, which
		// modulo 101 lands in bucket 29.
		int index = (hash & 0x7fffffff) % tab.length;
		for (IntHashtableEntry e = tab[index]; e != null; e = e.next)
			if (e.hash == hash && e.key == aKey)
				return true;

		return false;
	}

	public synchronized Object get(int aKey) {
		IntHashtableEntry tab[] = m_table;
		int hash = aKey;
		int index = (hash & 0x7fffffff) % tab.length;
		for (IntHashtableEntry e = tab[index]; e != null; e = e.next)
			if (e.hash == hash && e.key == aKey)
				return e.value;

		return null;
	}

	/**
	 * A non-Integer key raises InternalError rather than returning null.
	 */
	public Object get(Object aKey) {
		if (!(aKey instanceof Integer))
			throw new InternalError("key is not an Integer");
		else
			return get(((Integer) aKey).intValue());
	}

	/**
	 * Grows the array to twice its length plus one (101 becomes 203, with threshold 152) and moves
	 * each existing entry object to the head of its new bucket, so order within a bucket can
	 * change. It takes no lock itself and is reached from the synchronized put.
	 */
	protected void rehash() {
		int oldCapacity = m_table.length;
		IntHashtableEntry oldMap[] = m_table;
		int newCapacity = oldCapacity * 2 + 1;
		IntHashtableEntry newMap[] = new IntHashtableEntry[newCapacity];
		m_threshold = (int) (newCapacity * m_loadFactor);
		m_table = newMap;
		for (int i = oldCapacity; i-- > 0; ) {
			for (IntHashtableEntry old = oldMap[i]; old != null; ) {
				IntHashtableEntry e = old;
				old = old.next;
				int index = (e.hash & 0x7fffffff) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}

		}

	}

	public synchronized Object put(int aKey, Object aValue) {
		// Null values are refused, which lets a null result from get or remove mean the key is
		// absent.
		if (aValue == null)
			throw new NullPointerException();
		IntHashtableEntry tab[] = m_table;
		int hash = aKey;
		int index = (hash & 0x7fffffff) % tab.length;
		IntHashtableEntry e = tab[index];
		// If the key already exists, its value is replaced and the old value returned, with no
		// change to the count and no resize.
		do {
			if (e == null)
				break;
			if (e.hash == hash && e.key == aKey) {
				Object old = e.value;
				e.value = aValue;
				return old;
			}
			e = e.next;
		} while (true);
		// The size check runs only for a new key, before it is inserted. After growing, the call
		// is retried so the bucket index is recomputed for the larger table.
		if (m_count >= m_threshold) {
			rehash();
			return put(aKey, aValue);
		}
		e = new IntHashtableEntry();
		e.hash = hash;
		e.key = aKey;
		e.value = aValue;
		// New entries are linked in at the head of their bucket chain.
		e.next = tab[index];
		tab[index] = e;
		m_count++;
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Dictionary#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(Object aKey, Object aValue) {
		if (!(aKey instanceof Integer))
			throw new InternalError("key is not an Integer");
		else
			return put(((Integer) aKey).intValue(), aValue);

	}

	public synchronized Object remove(int aKey) {
		IntHashtableEntry tab[] = m_table;
		int hash = aKey;
		int index = (hash & 0x7fffffff) % tab.length;
		IntHashtableEntry e = tab[index];
		// prev tracks the predecessor so a middle entry can be unlinked. A head entry is unlinked
		// by pointing the bucket at its successor. A missing key returns null and leaves the count
		// unchanged.
		for (IntHashtableEntry prev = null; e != null; e = e.next) {
			if (e.hash == hash && e.key == aKey) {
				if (prev != null)
					prev.next = e.next;
				else
					tab[index] = e.next;
				m_count--;
				return e.value;
			}
			prev = e;
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Dictionary#remove(java.lang.Object)
	 */
	public Object remove(Object aKey) {
		if (!(aKey instanceof Integer))
			throw new InternalError("key is not an Integer");
		else
			return remove(((Integer) aKey).intValue());
	}

	/**
	 * Empties every bucket but keeps the current capacity and threshold.
	 */
	public synchronized void clear() {
		IntHashtableEntry aTable[] = m_table;
		for (int index = aTable.length; --index >= 0; )
			aTable[index] = null;

		m_count = 0;
	}

	public synchronized Object clone() {
		try {
			IntHashtable t = (IntHashtable) super.clone();
			// The clone gets its own bucket array, and each bucket head is copied through the
			// entry's clone method.
			t.m_table = new IntHashtableEntry[m_table.length];
			for (int i = m_table.length; i-- > 0;) {
				t.m_table[i] = m_table[i] != null ? (IntHashtableEntry) m_table[i]
						.clone() : null;
			}

			return t;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/**
	 * Returns a String representation of this <tt>Table</tt> object in the
	 * form of a set of entries, enclosed in braces and separated by the ASCII
	 * characters "<tt>,&nbsp;</tt>" (comma and space).
	 * 
	 * Each entry is rendered as the key, an equals sign <tt>=</tt>, and the
	 * associated element, where the <tt>toString</tt> method is used to convert
	 * the key and element to strings.
	 * 
	 */
	public synchronized String toString() {
		// Keys and values pair up because keys() and elements() walk the same array in the same
		// order. The loop runs size() times, so an empty table gives "{}".
		int max = size() - 1;
		StringBuffer buf = new StringBuffer();
		Enumeration k = keys();
		Enumeration e = elements();
		buf.append("{");
		int i = 0;

		while (i <= max) {
			String s1 = k.nextElement().toString();
			String s2 = e.nextElement().toString();
			buf.append(s1 + "=" + s2);
			if (i < max)
				buf.append(", ");
			i++;
		}
		buf.append("}");
		return buf.toString();
	}

	/**
	 * Bucket array; its length is the modulus for every bucket index.
	 */
	private IntHashtableEntry m_table[] = null;
	private int m_count = 0;
	/**
	 * Entry count at which the next new key triggers rehash.
	 */
	private int m_threshold = 0;
	private float m_loadFactor = 0.0F;
}
