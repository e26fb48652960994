/*
 * Keeps Comparable elements in ascending order inside a Vector. insert binary-searches for the
 * place of each new element, and find and findObject binary-search the same order, so lookups are
 * correct only while elements are added through insert alone.
 */
package com.pelrivan.sys.util;

import java.util.Vector;

public class OrderedVector {

	Vector m_vec = new Vector();

	/**
	 * Returns the index of an equal element, or -1. With duplicates, any one of the equal elements
	 * may be the one found.
	 */
	public int find(Comparable el) {
		int foundAt = -1;
		int low = 0;
		int high = m_vec.size() - 1;
		boolean stop = false;

		int mid = 0;
		while (!stop && low <= high) {
			mid = (low + high) / 2;
			int cmp = el.compareTo(m_vec.elementAt(mid));
			if (cmp < 0) {
				high = mid - 1;
			} else if (cmp > 0) {
				low = mid + 1;
			} else {
				stop = true;
				foundAt = mid;
			}
		}
		return foundAt;
	}

	public Object findObject(Comparable el) {
		Object obj = null;
		int idx = find(el);
		if (idx != -1) {
			obj = m_vec.elementAt(idx);
		}
		return obj;
	}

	public void insert(Comparable el) {
		int low = 0;
		int high = m_vec.size() - 1;

		int mid = 0;
		// The empty case is handled first because the placement step after the loop reads
		// elementAt(mid), which has nothing to read in an empty vector.
		if (m_vec.size() == 0) {
			m_vec.addElement(el);
		} else {
			boolean stop = false;
			while (!stop && low <= high) {
				mid = (low + high) / 2;
				int cmp = el.compareTo(m_vec.elementAt(mid));
				if (cmp < 0) {
					high = mid - 1;
				} else if (cmp > 0) {
					low = mid + 1;
				} else {
					stop = true;
				}
			}
			// mid is the last probed index. Example: with [2,4] and inserting 3, probes end at mid=1
			// with 3<4, so 3 goes in at 1, giving [2,3,4].
			int cmp = el.compareTo(m_vec.elementAt(mid));
			if (cmp <= 0) {
				// An element equal to the probed one goes before it.
				m_vec.insertElementAt(el, mid);
			} else {
				m_vec.insertElementAt(el, mid + 1);
			}
		}
	}

	/**
	 * Sorting is not implemented yet.
	 */
	public void sort() {
		// Fails through a FailUtil assertion instead of sorting.
		FailUtil.assertFailure("sort Not yet implemented !");
	}

}
