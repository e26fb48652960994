package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;

import java.util.BitSet;

/**
 * Result of reading one page head or one run of unmarked blocks, keyed by its first block number.
 */
class PageScanInfo {
	/**
	 * The location of this page
	 */
	int m_blockNum;

	/**
	 * The free space of this page, or INVALID_FREESPACE_FIGURE if unknown
	 */
	int m_freeSpace = INVALID_FREESPACE_FIGURE;

	boolean m_isFree = false;
	int m_groupNum;

	static final int INVALID_FREESPACE_FIGURE = -1;

	/**
	 * The type of this page. A negative page type means the page is not occupied.
	 */
	byte m_pageType;

	/**
	 * Construct a PageScanInfo for a return from scan
	 */
	PageScanInfo(int blockNum) {
		m_blockNum = blockNum;
	}

	int getSizeInBlocks() {
		return PageType.getSizeInBlocks(m_pageType);
	}

	void setPageType(byte pageType) {
		// An invalid type is ignored, so m_pageType keeps its previous value, 0 on a new object.
		if (PageType.isValidPageType(pageType))
			m_pageType = pageType;
	}

	boolean readPageHead(byte pageType) {
		if (pageType < 0)
			return false;

		m_isFree = false;

		m_pageType = pageType;

		// Any non-negative type is stored and the page marked not free. Only types 1 to 6 report
		// true.
		if ((m_pageType >= PageType.PT_FLYPAGE) && (m_pageType <= PageType.PT_1M))
			return true;
		else 
			return false;
	}

	PageLocation getPageLocation() {
		PageLocation pl = new PageLocation(-1);
		pl.setBlockNum(m_blockNum);
		pl.setPageType(m_pageType);

		return pl;
	}

	boolean isFreeSpaceFigureValid() {
		if (m_freeSpace == INVALID_FREESPACE_FIGURE)
			return false;
		else 
			return true;
	}

	/**
	 * A page is allocated if, and only if, it's not free. 
	 *
	 * @return the boolean indicating whether this page is allocated
	 */
	boolean isOccupied() {
		if (m_pageType < 0) {
			// this is now an illegal case
			FailUtil.internalAssert(false, "we no longer mark pages as free or not");

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fly pages are always collectible; other pages only when not occupied.
	 */
	boolean isCollectible() {
		if ((!isFlyPage()) && (isOccupied()))
			return false;
		else 
			return true;
	}

	/**
	 * If group number is -1, it means that this is a global page
	 *
	 * @return the boolean indicating whether this is a global page
	 */
	boolean isGlobal() {
		if (m_groupNum == Constant.Cachable_GLOBAL_GROUPID_CODE)
			return true;
		else 
			return false;
	}

	boolean isFlyPage() {
		if (m_pageType == PageType.PT_FLYPAGE)
			return true;
		else 
			return false;
	}

	/**
	 * Walks from m_blockNum to the first marked block, or to maxLimit - 1, and sizes a page to fit
	 * that run. Returns the block just after the chosen page.
	 */
	int scan(BitSet bitVector, int maxLimit) {
		int pointer = m_blockNum;
		while (bitVector.get(pointer) != true) {
			pointer++;

			if (pointer == maxLimit - 1) {
				break;
			}
		}
		int bitVectorCount = pointer - m_blockNum;
		// pick the largest page type that fits into the unmarked run of blocks
		byte pageType;
		// Stops at the first type too large for the run, so the type before it is used. Passing 6
		// without a break leaves pageType 7 and picks 6.
		for (pageType = PageType.PT_16K; pageType <= PageType.PT_1M; pageType++) {
			if (bitVectorCount / PageType.getSizeInBlocks(pageType) == 0) {
				break;
			}
		}
		m_pageType = (byte)(pageType - 1);

		return (m_blockNum + PageType.getSizeInBlocks(m_pageType));
	}
}
