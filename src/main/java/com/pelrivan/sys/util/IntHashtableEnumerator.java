/*
 * Walks a hash bucket array from the last bucket down to the first, following each chain.
 * Depending on the flag given at construction, it yields either boxed keys or values, while
 * nextKey yields primitive keys either way.
 */
package com.pelrivan.sys.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class IntHashtableEnumerator
implements Enumeration {

	IntHashtableEnumerator(IntHashtableEntry table[], boolean keys) {
		this.table = table;
		this.keys = keys;
		index = table.length;
	}

	/**
	 * Advances to the next non-empty bucket and parks it in entry, so the following nextElement or
	 * nextKey starts from it.
	 */
	public boolean hasMoreElements() {
		if (entry != null)
			return true;
		do {
			if (index-- <= 0)
				return false;
			if ((entry = table[index]) != null)
				return true;
		} while (true);
	}

	public Object nextElement() {
		if (entry == null)
			do {
				if (index-- <= 0)
					break;
				if ((entry = table[index]) != null)
					break;
			} while (true);
		if (entry != null) {
			IntHashtableEntry e = entry;
			entry = e.next;
			return keys ? new Integer(e.key) : e.value;
		} else {
			throw new NoSuchElementException("IntHashtableEnumerator");
		}
	}

	public int nextKey() {
		if (entry == null)
			do {
				if (index-- <= 0)
					break;
				if ((entry = table[index]) != null)
					break;
			} while (true);
		if (entry != null) {
			IntHashtableEntry e = entry;
			entry = e.next;
			return e.key;
		} else {
			throw new NoSuchElementException("IntHashtableEnumerator");
		}
	}

	boolean keys;
	int index;
	IntHashtableEntry table[];
	IntHashtableEntry entry;
}
