/*
 * Takes a snapshot of a StreamStore's size figures: how many tables and BTrees it has, each
 * table's record count, and each BTree's key count and AObject count. getInfo opens every table
 * and BTree, then walks the store's two enumerations, storing each value at the position where the
 * enumeration reached it. equals then compares two snapshots field by field and prints the first
 * difference it finds, so two stores can be checked for matching counts.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.streamstore.BTree;
import com.pelrivan.streamstore.StreamStore;
import com.pelrivan.streamstore.StreamTable;

import java.io.IOException;
import java.util.Enumeration;

public class SimpleStoreInfo {
	public static SimpleStoreInfo getInfo(StreamStore streamStore) throws IOException {
		SimpleStoreInfo storeInfo = new SimpleStoreInfo();

		storeInfo.m_tableCount = streamStore.getTableCount();
		storeInfo.m_btreeCount = streamStore.getBTreeCount();

		// Arrays are sized from the counts read above; the loops below assume each enumeration
		// yields no more elements than that count, since a further element would index past the
		// end of the array.
		storeInfo.m_aRecordCount = new long [storeInfo.m_tableCount];
		storeInfo.m_aKeyCount = new long [storeInfo.m_btreeCount];
		storeInfo.m_aAObjectCount = new long [storeInfo.m_btreeCount];

		//open all the tables
		streamStore.openAllTables();

		//open all the BTrees
		streamStore.openAllBTrees(100);

		// Tables are opened before enumerating so that getCount is asked of open tables; slot i of
		// m_aRecordCount holds the i-th table in enumeration order, so two snapshots are matched
		// table by table in that order.
		Enumeration tableEnumerator = streamStore.createTableEnumeration();

		int tableIndex = 0;

		while (tableEnumerator.hasMoreElements()) {
			StreamTable table = (StreamTable) tableEnumerator.nextElement();

			storeInfo.m_aRecordCount [tableIndex] = table.getCount();

			tableIndex++;
		}	// while

		Enumeration btreeEnumerator = streamStore.createBTreeEnumeration();

		int btreeIndex = 0;

		while (btreeEnumerator.hasMoreElements()) {
			BTree btree = (BTree) btreeEnumerator.nextElement();

			storeInfo.m_aKeyCount [btreeIndex] = btree.getKeyCount();
			storeInfo.m_aAObjectCount [btreeIndex] = btree.getAObjectCount();

			btreeIndex++;
		}	// while

		return storeInfo;
	}

	/**
	 * Overloads rather than overrides Object.equals, so it runs only when the argument's static
	 * type is SimpleStoreInfo. Counts are compared first so the loops below stay within the bounds
	 * of both objects' arrays.
	 */
	public boolean equals(SimpleStoreInfo other) {
		if (m_tableCount != other.m_tableCount) {
			System.out.println ("this.m_tableCount = " +
			                    m_tableCount +
			                    " != other.m_tableCount = " +
			                    other.m_tableCount);

			return false;
		}

		if (m_btreeCount != other.m_btreeCount) {
			System.out.println ("this.m_btreeCount = " +
			                    m_btreeCount +
			                    " != other.m_btreeCount = " +
			                    other.m_btreeCount);

			return false;
		}

		for (int tableIndex = 0; tableIndex < m_tableCount; tableIndex++) {
			if (m_aRecordCount [tableIndex] != other.m_aRecordCount [tableIndex]) {
				System.out.println ("this.m_aRecordCount [" +
				                    tableIndex +
				                    "] = " +
				                    m_aRecordCount [tableIndex] +
				                    " != other.m_aRecordCount [" +
				                    tableIndex +
				                    "] = " +
				                    other.m_aRecordCount [tableIndex]);

				return false;
			}
		}	//for tableIndex

		for (int btreeIndex = 0; btreeIndex < m_btreeCount; btreeIndex++) {
			if (m_aKeyCount [btreeIndex] != other.m_aKeyCount [btreeIndex]) {
				System.out.println ("this.m_aKeyCount [" +
				                    btreeIndex +
				                    "] = " +
				                    m_aKeyCount [btreeIndex] +
				                    " != other.m_aKeyCount [" +
				                    btreeIndex +
				                    "] = " +
				                    other.m_aKeyCount [btreeIndex]);

				return false;
			}

			if (m_aAObjectCount [btreeIndex] != other.m_aAObjectCount [btreeIndex]) {
				System.out.println ("this.m_aAObjectCount [" +
				                    btreeIndex +
				                    "] = " +
				                    m_aAObjectCount [btreeIndex] +
				                    " != other.m_aAObjectCount [" +
				                    btreeIndex +
				                    "] = " +
				                    other.m_aAObjectCount [btreeIndex]);

				return false;
			}
		}	//for btreeIndex

		return true;
	}

	/**
	 * Package-private and filled only by getInfo; the arrays stay null on a snapshot built any
	 * other way.
	 */
	int m_tableCount = 0;
	int m_btreeCount = 0;
	long[] m_aRecordCount = null;
	long[] m_aKeyCount = null;
	long[] m_aAObjectCount = null;
}

// End of SimpleStoreInfo.java
