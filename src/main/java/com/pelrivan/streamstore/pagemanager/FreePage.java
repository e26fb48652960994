/*
 * Holds one block's number and its count of free bytes. Both are written as the block number
 * through BlockNum followed by the count as a short, and read back in that order. compareTo orders
 * the records by free count alone.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;

class FreePage implements CacheStreamable, com.pelrivan.sys.util.Comparable {

  public   int m_blockNum;
  public   int m_freeSize;

  /**
   * Default constructor, initialize m_blockNum and m_freeSize to invalid values.
   */  
  FreePage() {
    m_blockNum = -1;
    m_freeSize = -1;
  }

  FreePage(int p_blockNum, short p_freeCount) {
    m_blockNum = p_blockNum;
    m_freeSize = p_freeCount;
    // The count must lie between 0 and the 4K page size inclusive; the same check runs in
    // setFreeCount.
    if (m_freeSize < 0 || m_freeSize > PageType.getSize(PageType.PT_4K)) {
      throw new PageSystemCorruptError("Wrong size");
    }
  }

  /**
   * Unlike the constructor and setFreeCount, loading does not range-check the count it reads. On
   * failure the message shows the value from before the read.
   */
  public void load(CacheStream cs) {
    m_blockNum = BlockNum.load(cs);
    try {
      m_freeSize = cs.readShort();
    } catch (IOException ioe) {
      throw new PageSystemCorruptError("m_freeSize in FreePage=" + m_freeSize);
    }

  }

  public void save(CacheStream cs) {
    BlockNum.save(cs, m_blockNum);
    try {
      cs.writeShort(m_freeSize);
    } catch (IOException ioe) {
      throw new PageSystemCorruptError("m_freeSize in FreePage=" + m_freeSize);
    }
  }

  public int calcPersistSize() {
    return PERSIST_SIZE;
  }

  int getFreeSize() {
    return m_freeSize;
  }

  /**
   * The block number is ignored here, so two different blocks with equal counts compare as 0. For
   * example, a count of 100 against 200 gives -1.
   */
  public int compareTo(java.lang.Object obj) {
    int compare;
    compare = ((FreePage) obj).getFreeSize();
    if (compare == m_freeSize) {
      return 0;
    } else {
      return (m_freeSize < compare) ? -1 : 1;
    }
  }

  public void setFreeCount(int size) {
    m_freeSize = size;
    if (m_freeSize < 0 || m_freeSize > PageType.getSize(PageType.PT_4K)) {
      throw new PageSystemCorruptError("Wrong size");
    }
  }

  public void setBlockNum(int blockNum) {
    m_blockNum = blockNum;
  }

  public int getBlockNum() {
    return m_blockNum;
  }
  public static final int PERSIST_SIZE = 6; // block number + 1 short
}
