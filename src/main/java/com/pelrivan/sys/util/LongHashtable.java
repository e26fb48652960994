package com.pelrivan.sys.util;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * A class to represent a hashtable using long as key.
 * 
 */

public class LongHashtable extends Dictionary implements Cloneable {
    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor. Using default number of buckets and value 0.75 for loadFactor.
     */
    public LongHashtable() {
        // 101 buckets at load factor 0.75 give a rehash threshold of (int)(101 * 0.75) = 75.
        this(101, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with the specified capacity and the
     * default load factor 0.75.
     */
    public LongHashtable(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with the specified capacity and the
     * specified load factor.
     */
    public LongHashtable(int initialCapacity, float loadFactor) {
        // Zero buckets would make the modulo in every lookup divide by zero.
        if ((initialCapacity <= 0) || (loadFactor <= 0.0))
			throw new IllegalArgumentException();
        m_loadFactor = loadFactor;
        m_table = new LongHashtableEntry[initialCapacity];
        // put rehashes once m_count reaches this value, e.g. 75 entries for 101 buckets.
        m_threshold = (int) (initialCapacity * loadFactor);
    }

    /**
     * Returns the number of keys in this hashtable.
     */
    public int size() {
        return m_count;
    }
    
    /**
     * Tests if this hashtable maps no keys to values.
     */
    public boolean isEmpty() {
        return m_count == 0;
    }

    /**
     * Returns an enumeration of the hashtable's keys.
     */
    public synchronized Enumeration keys() {
        // The enumerator keeps a reference to the current bucket array and does not copy it.
        return new LongHashtableEnumerator(m_table, true);
    }

    /**
     * Returns an enumeration of the hashtable's keys.
     */
    public synchronized LongHashtableEnumerator ikeys() {
        // Same as keys(), but typed so callers can use nextKey() for primitive keys.
        return new LongHashtableEnumerator(m_table, true);
    }

    /**
     * Returns an enumeration of the hashtable's values.
     */
    public synchronized Enumeration elements() {
        return new LongHashtableEnumerator(m_table, false);
    }

    /**
     * Tests if some key maps into the specified value in this hashtable. This
     * operation is more expensive than the containsKey() operation.
     */
    public synchronized boolean contains(Object value) {
        // Null values are never stored, so a null argument is rejected instead of searched for.
        if (value == null) {
            throw new NullPointerException();
        }

        LongHashtableEntry tab[] = m_table;
        for (int i = tab.length; i-- > 0;) {
            for (LongHashtableEntry e = tab[i]; e != null; e = e.next) {
                if (e.value.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests if the specified long value is a key in this hashtable.
     */
    public synchronized boolean containsKey(long key) {
        LongHashtableEntry tab[] = m_table;
        long hash = key;
        // The key itself is the hash. The mask keeps 31 low bits, so the index is never negative;
        // e.g. key -1 gives 0x7FFFFFFF % 101 = 33. Keys 5 and 5 + 2^31 share a bucket, which is
        // why entries also compare the key.
        int index = (int) (hash & 0x7FFFFFFF) % tab.length;
        for (LongHashtableEntry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && (e.key == key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     */
    public synchronized boolean containsKey(Object key) {
        // Only Long keys are accepted. Any other type throws InternalError instead of returning
        // false.
        if (!(key instanceof Long)) {
            throw new InternalError("key is not a Long");
        }
        return containsKey(((Long) key).longValue());
    }

    /**
     * Returns the value to which the long key is mapped in this hashtable. The
     * general contract of the get method of Dictionary is that if this
     * dictionary contains an entry for the specified key, the associated value
     * is returned; otherwise, null is returned.
     */
    public synchronized Object get(long key) {
        LongHashtableEntry tab[] = m_table;
        long hash = key;
        int index = (int) (hash & 0x7FFFFFFF) % tab.length;
        for (LongHashtableEntry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && (e.key == key)) {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Returns the value to which the key is mapped in this hashtable. The
     * general contract of the get method of Dictionary is that if this
     * dictionary contains an entry for the specified key, the associated value
     * is returned; otherwise, null is returned.
     */
    public Object get(Object key) {
        if (!(key instanceof Long)) {
            throw new InternalError("key is not an Long");
        }
        return get(((Long) key).longValue());
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a larger
     * capacity. This method is called automatically when the number of keys in
     * the hashtable exceeds the hashtable's capacity and load factor.
     */
    protected void rehash() {
        // put calls this while holding the table monitor. Capacity goes to 2n + 1, e.g. 101 -> 203
        // with threshold (int)(203 * 0.75) = 152.
        int oldCapacity = m_table.length;
        LongHashtableEntry oldTable[] = m_table;

        int newCapacity = (oldCapacity * 2) + 1;
        LongHashtableEntry newTable[] = new LongHashtableEntry[newCapacity];
        m_threshold = (int) (newCapacity * m_loadFactor);
        m_table = newTable;

        for (int i = oldCapacity; i-- > 0;) {
            for (LongHashtableEntry old = oldTable[i]; old != null;) {
                LongHashtableEntry e = old;
                old = old.next;
                // The index is recomputed modulo the new length. Entries are relinked, not copied,
                // so the order within a chain may reverse.
                int index = (int) (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
     * Maps the specified long key to the specified value in this hashtable. Neither
     * the key nor the value can be null.
     * <p>
     * The value can be retrieved by calling the get method with a key that is
     * equal to the original key.
     */
    public synchronized Object put(long key, Object value) {
        // Make sure the value is not null
        if (value == null) {
            throw new NullPointerException();
        }

        // Makes sure the key is not already in the hashtable.
        LongHashtableEntry tab[] = m_table;
        long hash = key;
        int index = (int) (hash & 0x7FFFFFFF) % tab.length;

        // For an existing key the value is replaced in place, m_count is unchanged, and the old
        // value is returned.
        for (LongHashtableEntry e = tab[index]; e != null; e = e.next) {
            if ((e.hash == hash) && (e.key == key)) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // Only new keys are checked here. After rehash the local tab and index are stale, so put
        // starts over against the new table.
        if (m_count >= m_threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();
            return put(key, value);
        }

        // Creates the new entry.
        LongHashtableEntry e = new LongHashtableEntry();
        e.hash = hash;
        e.key = key;
        e.value = value;
        // A new entry goes to the head of its bucket chain.
        e.next = tab[index];
        tab[index] = e;
        m_count++;
        return null;
    }

    /**
     * Maps the specified key to the specified value in this hashtable. Neither
     * the key nor the value can be null.
     * <p>
     * The value can be retrieved by calling the get method with a key that is
     * equal to the original key.
     */
    public Object put(Object key, Object value) {
        if (!(key instanceof Long)) {
            throw new InternalError("key is not an Long");
        }
        return put(((Long) key).longValue(), value);
    }

    /**
     * Removes the key and its corresponding value from this hashtable. This
     * method does nothing if the key is not in the hashtable.
     */
    public synchronized Object remove(long key) {
        LongHashtableEntry tab[] = m_table;
        long hash = key;
        int index = (int) (hash & 0x7FFFFFFF) % tab.length;
        // prev tracks the predecessor so the entry can be unlinked from the middle of a chain.
        for (LongHashtableEntry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
            if ((e.hash == hash) && (e.key == key)) {
                if (prev != null) {
                    prev.next = e.next;
                } else {
                    tab[index] = e.next;
                }
                m_count--;
                return e.value;
            }
        }
        return null;
    }

    /**
     * Removes the key and its corresponding value from this hashtable. This
     * method does nothing if the key is not in the hashtable.
     */
    public Object remove(Object key) {
        if (!(key instanceof Long)) {
            throw new InternalError("key is not an Long");
        }
        return remove(((Long) key).longValue());
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public synchronized void clear() {
        LongHashtableEntry tab[] = m_table;
        // The bucket array keeps its size; only the entries are dropped.
        for (int index = tab.length; --index >= 0;)
			tab[index] = null;
        m_count = 0;
    }
    
    /**
     * Creates a shallow copy of this hashtable. All the structure of the
     * hashtable itself is copied, but the keys and values are not cloned. This
     * is a relatively expensive operation.
     */
    public synchronized Object clone() {
        try {
            LongHashtable t = (LongHashtable) super.clone();
            // The copy gets its own bucket array of the same length. Each non-empty bucket is
            // filled with a clone of its head entry.
            t.m_table = new LongHashtableEntry[m_table.length];
            for (int i = m_table.length; i-- > 0;) {
                t.m_table[i] = (m_table[i] != null) ? (LongHashtableEntry) m_table[i].clone() : null;
            }
            return t;
        } catch (CloneNotSupportedException e) {
            // This shouldn't happen, since we are Cloneable
            throw new InternalError("Should have been supported since we are Cloneable: " + e);
        }
    }
    
    
    /**
     * Returns a rather long string representation of this hashtable.
     */
    public synchronized String toString() {
        // This relies on keys() and elements() visiting entries in the same order; both walk the
        // same array from the end. An empty table gives max = -1 and "{}".
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration k = keys();
        Enumeration e = elements();
        String sep = ", ";

        buf.append("{");

        for (int i = 0; i <= max; i++) {
            String s1 = k.nextElement().toString();
            String s2 = e.nextElement().toString();
            buf.append(s1 + "=" + s2);

            if (i < max) {
                buf.append(sep);
            }
        }
        buf.append("}");
        return buf.toString();
    }

    

    // The hash table data.
    private LongHashtableEntry m_table[] = null;

    // The total number of entries in the hash table.
    private int m_count = 0;

    // Rehashes the table when count exceeds this threshold.
    private int m_threshold = 0;

    // The load factor for the hashtable.
    private float m_loadFactor = 0;
}
