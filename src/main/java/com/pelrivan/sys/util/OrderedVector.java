package com.pelrivan.sys.util;

import java.util.Vector;

public class OrderedVector {

	Vector m_vec = new Vector();

	/**
	 * Binary search over elements kept in compareTo order by insert. Returns the index of some
	 * equal element, not necessarily the first, or -1.
	 */
	public int find(Comparable el) {
		int foundAt = -1;
		int l = 0;
		int h = m_vec.size() - 1;
		boolean stop = false;

		int m = 0;
		while (!stop && l <= h) {
			m = (l + h) / 2;
			int c = el.compareTo(m_vec.elementAt(m));
			if (c < 0) {
				h = m - 1;
			} else if (c > 0) {
				l = m + 1;
			} else {
				stop = true;
				foundAt = m;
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
		int l = 0;
		int h = m_vec.size() - 1;

		int m = 0;
		if (m_vec.size() == 0) {
			m_vec.addElement(el);
		} else {
			boolean stop = false;
			while (!stop && l <= h) {
				m = (l + h) / 2;
				int c = el.compareTo(m_vec.elementAt(m));
				if (c < 0) {
					h = m - 1;
				} else if (c > 0) {
					l = m + 1;
				} else {
					stop = true;
				}
			}
			// m is the last probed index. Example: with [2,4] and inserting 3, probes end at m=1
			// with 3<4, so 3 goes in at 1, giving [2,3,4].
			int c = el.compareTo(m_vec.elementAt(m));
			if (c <= 0) {
				m_vec.insertElementAt(el, m);
			} else {
				m_vec.insertElementAt(el, m + 1);
			}
		}
	}

	/**
	 * Sorting is not implemented yet.
	 */
	public void sort() {
		FailUtil.assertFailure("sort Not yet implemented !");
	}

}
