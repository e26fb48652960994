package com.pelrivan.sys.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerator over the keys or the values of a LongHashtable.
 * 
 */

public class LongHashtableEnumerator implements Enumeration {
    /**
     * Starts past the last bucket, so enumeration runs from the highest index down to 0.
     */
    LongHashtableEnumerator(LongHashtableEntry table[], boolean keys) {
        this.table = table;
        this.keys = keys;
        index = table.length;
    }
    
    public boolean hasMoreElements() {
        LongHashtableEntry e = entry;
        int i = index;
        LongHashtableEntry t[] = table;
        // Skips empty buckets and stores the position reached. Repeated calls do not advance past
        // an entry that has not been returned.
        while (e == null && i-- > 0) {
            e = t[i];
        }
        entry = e;
        index = i;
        return e != null;
    }
    
    public Object nextElement() {
        LongHashtableEntry et = entry;
        int i = index;
        LongHashtableEntry t[] = table;
        while (et == null && i-- > 0) {
            et = t[i];
        }
        entry = et;
        index = i;
        
        if (et != null) {
            LongHashtableEntry e = entry;
            // Moves along the chain. When next is null, the following call scans lower buckets.
            entry = e.next;
            // Keys are boxed as Long to satisfy Enumeration.
            return keys ? new Long(e.key) : e.value;
        }
        throw new NoSuchElementException("LongHashtableEnumerator");
    }
    
    /**
     * Provides a way to get the long value to use with hashtables.
     */
    public long nextKey() {
        // Same walk as nextElement, but returns the primitive key whatever the keys flag says.
        LongHashtableEntry et = entry;
        int i = index;
        LongHashtableEntry t[] = table;
        while (et == null && i-- > 0) {
            et = t[i];
        }
        entry = et;
        index = i;
        
        if (et != null) {
            LongHashtableEntry e = entry;
            entry = e.next;
            return e.key;
        }
        throw new NoSuchElementException("LongHashtableEnumerator");
    }

    // Indicates if keys (or values) being iterated over.
    boolean keys = false;

    // Current index in iterated array.
    int index = 0;

    // Array being iterated over.
    LongHashtableEntry table[] = null;

    // Current entry.
    LongHashtableEntry entry = null;
}
