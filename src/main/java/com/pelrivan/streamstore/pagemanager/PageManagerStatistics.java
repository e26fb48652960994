/*
 * Holds a serializable snapshot of page manager figures and reports, checks and totals them. The
 * figures are the file size, the boot stream sizes, the group count, per-group statistics in a
 * Vector, and the global sub-page and normal free-list statistics. Both show methods print or
 * write the global figures, then hand off to the two free-list objects and to each group in Vector
 * order. checkConstraint and compare stop at the first failing group. The total getters add the
 * global figure to every group's figure, so both free-list objects must be set before these
 * methods run.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.HtmlOutputStream;
import com.pelrivan.sys.util.Tracer;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class that contains some statistics info for the PageManager
 */

public class PageManagerStatistics implements Statistics, Serializable {

	public long m_fileSize;
	/**
	 * The boot CacheStream's internal size
	 */
	public int bootStreamInternalSize;

	/**
	 * The boot CacheStream's external size
	 */
	public int bootStreamExternalSize;

	/**
	 * The total number of group
	 */
	public int m_numGroups;

	/**
	 * The per-group statistics
	 */
	public Vector m_vGroupStats;
	/**
	 * Global sub-page free-list figures; its fly page count is the starting value that
	 * getTotalFlyPageCount adds each group's count to.
	 */
	public SubPageFreeListStatistics m_globalSubFPLStats;
	public long m_totalUsedFlySpace;
	public long m_totalUsedFlyCount;

	/**
	 * The normal page usage counts
	 */
	public int m_numNormalUsedPages;
	public int m_totalInternalNormalUsedSpace;
	public int m_num4KUsedPages;
	public int m_num16KUsedPages;
	public int m_num64KUsedPages;
	public int m_num256KUsedPages;
	public int m_num1MUsedPages;

	public NormalPageFreeListStatistics m_normalPageFreeListStatistics;
	public int m_commitLogCacheStreamInternalSize;

	public void show() {
		System.out.println("~Global Statistics----------------------");
		System.out.println("The file Size is " + m_fileSize);
		System.out.println("Boot CacheStream Internal size is " + bootStreamInternalSize);
		System.out.println("Boot CahceStream External size is " + bootStreamExternalSize);
		System.out.println("The total number of group is " + m_numGroups);
		m_globalSubFPLStats.show();
		m_normalPageFreeListStatistics.show();

		System.out.println("~Group Statistics -------------------------");
		GroupStatistics tmp = null;

		// Each Vector entry is cast to GroupStatistics, so every element must be of that type.
		for (int i = 0; i < m_vGroupStats.size(); i++) {
			tmp = (GroupStatistics) m_vGroupStats.elementAt(i);
			tmp.show();
		}
	}

	public void show(HtmlOutputStream ushos) throws Exception {
		// One two-element array is refilled for every row, and each writeTableRow call comes right
		// after the fill.
		String[] valuesArray = new String[2];
		String[] headers = { "Item", "Count" };
		ushos.writeFileBegin("PageManagerStatistics");
		ushos.writeTableBegin("Global Statistics", headers);
		valuesArray[0] = "The file Size is ";
		valuesArray[1] = Long.toString(m_fileSize);
		ushos.writeTableRow(valuesArray);
		valuesArray[0] = "Boot CacheStream Internal size is ";
		valuesArray[1] = Integer.toString(bootStreamInternalSize);
		ushos.writeTableRow(valuesArray);
		valuesArray[0] = "Boot CahceStream External size is ";
		valuesArray[1] = Integer.toString(bootStreamExternalSize);
		ushos.writeTableRow(valuesArray);
		valuesArray[0] = "The total number of group is ";
		valuesArray[1] = Integer.toString(m_numGroups);
		ushos.writeTableRow(valuesArray);
		ushos.writeTableEnd();
		// Called after writeTableEnd, so each nested object writes its own tables after the global
		// table has been closed.
		m_globalSubFPLStats.show(ushos);
		m_normalPageFreeListStatistics.show(ushos);

		System.out.println("~Group Statistics -------------------------");
		GroupStatistics tmp = null;

		for (int i = 0; i < m_vGroupStats.size(); i++) {
			tmp = (GroupStatistics) m_vGroupStats.elementAt(i);
			tmp.show(ushos);
		}

		ushos.writeFileEnd();
	}

	/**
	 * Call the subordinate constraint checks
	 */
	public boolean checkConstraint() {
		Tracer.trMe("&&&&  Check PageManager Constraint");
		// Entries that are null are skipped here only. A false from any group ends the check, so
		// the two free-list checks below never run.
		for (int i = 0; i < m_vGroupStats.size(); i++) {
			if (m_vGroupStats.elementAt(i) == null) {
				continue;
			}
			if (!((GroupStatistics) m_vGroupStats.elementAt(i)).checkConstraint()) {
				return false;
			}
		}

		// check global subpagefreeeliststatistics

		if (!m_globalSubFPLStats.checkConstraint()) {
			return false;
		}

		// also check normal page free list statistics
		if (!m_normalPageFreeListStatistics.checkConstraint()) {
			return false;
		}

		return true;
	}

	/**
	 * Return true if the file size, boot stream internal size, group count and group statistics
	 * are the same as those of the other object
	 */
	public boolean compare(PageManagerStatistics other) {
		if (other.m_fileSize != this.m_fileSize) {
			return false;
		}

		if (other.bootStreamInternalSize != this.bootStreamInternalSize) {
			return false;
		}

		if (other.m_numGroups != this.m_numGroups) {
			return false;
		}

		// The loop is bounded by this Vector's size, so other.m_vGroupStats must hold at least as
		// many entries, or elementAt throws.
		for (int i = 0; i < this.m_vGroupStats.size(); i++) {
			if (!((GroupStatistics) this.m_vGroupStats.elementAt(i))
					.compare((GroupStatistics) other.m_vGroupStats.elementAt(i))) {
				return false;
			}
		}
		return true;
	}

	public long getFileSize() {
		return m_fileSize;
	}

	public int getTotalFlyPageCount() {
		int totalNum = 0;

		// Example: a global count of 3 and two groups with 2 and 5 fly pages gives a total of 10.
		totalNum = m_globalSubFPLStats.m_numFlyPages;

		for (int i = 0; i < m_vGroupStats.size(); i++) {
			totalNum += ((GroupStatistics) m_vGroupStats.elementAt(i)).m_groupSubPageStats.m_numFlyPages;
		}

		return totalNum;
	}

	public int getTotalNormalFreePageCount() {
		// Only the normal free list is read; per-group figures add nothing here.
		return m_normalPageFreeListStatistics.m_numNormalFreePages;
	}

	public int getTotalFreeSpace() {
		int totalFreeSpace = 0;

		// the free space in normal pages plus the free space of every group's subpages
		totalFreeSpace += m_normalPageFreeListStatistics.m_totalInternalNormalFreeSpace;

		// Example: 4096 free bytes in normal pages plus groups with 100 and 200 gives 4396, summed
		// as an int.
		for (int i = 0; i < m_vGroupStats.size(); i++) {
			totalFreeSpace += ((GroupStatistics) m_vGroupStats.elementAt(i)).m_groupSubPageStats.m_totalFreeSpace;
		}

		return totalFreeSpace;
	}

	/**
	 * Returns the stored field as set; nothing is recomputed from the groups.
	 */
	public long getAllFlyUsedSpace() {
		return m_totalUsedFlySpace;
	}
}
