/*
 * A bounded set of PoolEntry objects with least-recently-used eviction. One counter stamps each
 * entry when it is added and each time findEntryById finds it. removeLRUItem evicts the swappable
 * entry with the smallest stamp, calling swapOut before dropping it. isFull only compares the size
 * with the limit, so callers must evict before adding.
 */
package com.pelrivan.sys.util;

import java.util.Enumeration;
import java.util.Vector;

public class ResourcePool {
	public ResourcePool(int maxSize) {
		m_maxSize = maxSize;
	}

	/**
	 * The constructor runs after this initializer, so its argument replaces the 10.
	 */
	private int m_maxSize = 10;
	private int m_nextUsageOrdinal = 0;
	private Vector m_vPoolEntries = new Vector();

	public PoolEntry findEntryById(int id) {
		PoolEntry obj = null;
		PoolEntry entry = null;
		for (int idx = 0; idx < m_vPoolEntries.size(); idx++) {
			entry = (PoolEntry)m_vPoolEntries.elementAt(idx);
			if (entry.getId() == id) {
				entry.setUsageOrdinal(m_nextUsageOrdinal);
				m_nextUsageOrdinal++;
				obj = entry;
				break;
			}
		}
		return obj;
	}

	public PoolEntry removeLRUItem() {

		PoolEntry entry;
		// Starting at the counter lets any stamped entry qualify. For stamps 3, 1 and 4 with the
		// counter at 5, the entry stamped 1 goes. The result is null if no entry is swappable.
		int lowestOrdinal = m_nextUsageOrdinal;
		int lruIndex = -1;

		for (int idx = 0; idx < m_vPoolEntries.size(); idx++) {
			entry = (PoolEntry)m_vPoolEntries.elementAt(idx);
			if (entry.isSwappable()) {
				if (entry.getUsageOrdinal() < lowestOrdinal) {
					lowestOrdinal = entry.getUsageOrdinal();
					lruIndex = idx;
				}
			}
		}
		PoolEntry evicted;
		if (lruIndex == -1) {
			evicted = null;
		} else {
			evicted = (PoolEntry)m_vPoolEntries.elementAt(lruIndex);
			evicted.swapOut();
			m_vPoolEntries.removeElementAt(lruIndex);
		}
		return evicted;
	}
	public void addEntry(PoolEntry entry) {
		entry.setUsageOrdinal(m_nextUsageOrdinal);
		m_nextUsageOrdinal++;
		m_vPoolEntries.addElement(entry);
	}

	/**
	 * Returns the value before the increment: 7 returns 7 and leaves 8.
	 */
	public int incrementNextOrdinal() {
		m_nextUsageOrdinal++;
		return m_nextUsageOrdinal - 1;
	}

	public boolean isFull() {
		boolean full = false;
		if (m_vPoolEntries.size() >= m_maxSize) {
			full = true;
		}
		return full;
	}
	public Enumeration getEnum() {
		return m_vPoolEntries.elements();
	}
}
