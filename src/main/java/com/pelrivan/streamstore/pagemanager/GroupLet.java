/*
 * Keeps one fixed-capacity block of page-stream directory entries and stores it in its own cache
 * stream as an int count followed by one fixed-size record per slot. createPageStreamId hands out
 * IDs by reserving the lowest free slot or appending a new one. A reserved slot is then filled by
 * setDirectoryEntryForReserved, or released by setDirectoryEntryForUnreservingClose or
 * freePageStreamId. Entries load lazily through checkInit, which takes an entry array from the
 * directory, reads the stream and stamps a fresh usage ordinal. The block can be swapped out only
 * while no slot holds a lock.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.PoolEntry;

import java.io.IOException;

class GroupLet implements CacheStreamable, Statisticable, PageMarking, PoolEntry {


  /**
   * Starts swapped out, with no stream and no entry array; the first checkInit supplies both.
   */
  GroupLet(GroupLetDirectory groupLetDirectory, int groupLetNum,
                   PageManagerImpl pageManagerImpl) {
    m_groupLetDirectory = groupLetDirectory;
    m_groupLetNum = groupLetNum;
    m_pageManagerImpl = pageManagerImpl;
    m_bSwappedOut = true;
  }


  /**
   * Rewinds the stream and reloads every entry. The swapped-out flag is cleared only after the
   * load succeeds, and an IOException is turned into an internal assertion failure.
   */
  private void swapIn() {
    FailUtil.internalAssert(m_bSwappedOut, "must be swapped out");
    checkCacheStream();
    try {
      m_masterCacheStream.reset();
      load(m_masterCacheStream);
    }
    catch (IOException ioExc) {
      FailUtil.internalAssert(false, "unexpected IOException");
    }
    m_bSwappedOut = false;
  }


  /**
   * Only sets the flag and leaves the array in place. The next checkInit takes a new array from
   * the directory and reloads from the stream.
   */
  public void swapOut() {
    FailUtil.internalAssert(! m_bSwappedOut, "must not be swapped out");
    m_bSwappedOut = true;
  }


  public int getId() {
    return m_groupLetNum;
  }


  /**
   * Swappable only when no slot holds a lock; a negative count fails an internal assertion.
   */
  public boolean isSwappable() {
    if (m_lockRefCnt == 0)
      return true;
    else if (m_lockRefCnt < 0) {
      FailUtil.internalAssert(false, "invalid ref count");
      return false;
    }
    else
      return false;
  }


  public int getUsageOrdinal() {
    return m_usageOrdinal;
  }


  public void setUsageOrdinal(int usageOrdinal) {
      m_usageOrdinal = usageOrdinal;
  }


  /**
   * Directory operations call this first. The usage ordinal is renewed on every call, even when
   * already loaded, so the most recently touched block holds the highest ordinal.
   */
  private void checkInit() {
    if (m_bSwappedOut) {
      m_entries = m_groupLetDirectory.getFreeGroupLetEntries(this);
      swapIn();
    }
    setUsageOrdinal(m_groupLetDirectory.incrementNextOrdinal());
  }


  /**
   * With no stored location, creates a new stream of GroupLet_PERSIST_SIZE and writes the current
   * state, which is a count of 0 on first use. It flushes, then registers the start location with
   * the directory. Otherwise it reopens the stream at the stored location. Stream creation is
   * synchronized on the cache manager.
   */
  private void checkCacheStream() {
    if (m_masterCacheStream != null)
    	return;
    else {

      if (m_masterCSPageLocation == null) {
        m_pageManagerImpl.getGlobalFreePageListManager(); //Debug
        try {
          CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
          synchronized (cacheManager) {
            m_masterCacheStream = cacheManager.createCacheStream("GroupLetCS", m_pageManagerImpl.getGlobalFreePageListManager(), Constant.GroupLet_PERSIST_SIZE, false);
          }
          // The location must be recorded before the save, so that isAllocated turns true and the
          // directory gets a valid stream reference.
          m_masterCSPageLocation = m_masterCacheStream.getStartingPageLocation();
          m_masterCacheStream.reset();
          save(m_masterCacheStream);
          m_masterCacheStream.flushing(null);
          m_groupLetDirectory.updateGroupLetDirectory(m_groupLetNum, m_masterCSPageLocation);
        }
        catch (IOException ioExc) {
          throw new PageSystemCorruptError("CheckInit() wrong");
        }
      }
      else {
        try {
          CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
          synchronized (cacheManager) {
            m_masterCacheStream = cacheManager.createCacheStream("GroupLetCS", m_pageManagerImpl.getGlobalFreePageListManager(), m_masterCSPageLocation, false);
          }


        }
        catch (IOException ioExc) {
            throw new PageSystemCorruptError("CheckInit() wrong");
        }
      }
    }
  }


  /**
   * Writes only the first m_allocatedCount entries, using the layout that getPositionInCacheStream
   * addresses.
   */
  public void save(CacheStream cacheStream) {
    try {
      cacheStream.writeInt(m_allocatedCount);
      for (int i = 0; i < m_allocatedCount; i++) {
        m_entries[i].dataSave(cacheStream);
      }
    }
    catch (java.io.IOException ex) {
      throw new PageSystemCorruptError("Something wrong here");
    }
  }


  /**
   * Reads the count from the given stream and the entry records through the directory's shared
   * single-page stream. m_entries must already be sized, which checkInit takes care of.
   */
  public void load(CacheStream cacheStream) {
    try {
      m_allocatedCount = cacheStream.readInt();
      cacheStream.getSinglePageStream(m_groupLetDirectory.m_dios);
    }
    catch (java.io.IOException ex) {
      throw new PageSystemCorruptError("Something wrong");
    }
    // Recomputes the first hole from scratch; for example, entries [set, null, null] give 1.
    m_firstNullSlot = INVALID_SLOTNUM;
    for (int i = 0; i < m_allocatedCount; i++) {
      m_entries[i].dataLoad(m_groupLetDirectory.m_dios);
      if (m_entries[i].isNull()) {
        if (m_firstNullSlot == INVALID_SLOTNUM) {
          m_firstNullSlot = i;
        }

      }
    }
    m_bLoaded = true;
  }


  public int calcPersistSize() {
    return Constant.GroupLet_PERSIST_SIZE;
  }


  /**
   * If the block is stored but not yet loaded, loads it first so that the hole and count checks
   * see the persisted state. Holes are reused before new slots are appended. A null return means
   * the block is full with no holes, and the caller must look elsewhere.
   */
  PageStreamId createPageStreamId() {
    if (isAllocated() && !m_bLoaded) {
      checkInit();
    }
    if (hasHole()) {
      checkInit();
      return reuseHole();
    }
    else if (hasRemain()) {
      checkInit();
      return createPageStreamIdOnRemain();
    }
    else {
      return null;
    }
  }


  private boolean hasHole() {
    if (m_firstNullSlot != INVALID_SLOTNUM)
      return true;
    else
      return false;
  }


  private boolean hasRemain() {
    if (m_allocatedCount != Constant.GroupLet_MAX_ENTRIES)
      return true;
    else
      return false;
  }


  /**
   * The ID is the slot number plus this block's base, so slot 3 with a base of 256 gives 259. It
   * carries the slot's current genId and marks the slot reserved, then moves the hole pointer past
   * it.
   */
  private PageStreamId reuseHole() {
    int endgenid = (m_entries[m_firstNullSlot]).getGenIdCopy();
    PageStreamId pageStreamId = new PageStreamId(m_firstNullSlot +
        GroupLetDirectory.entriesBase(m_groupLetNum),
        endgenid);
    m_entries[ m_firstNullSlot].setReserved();
    m_firstNullSlot = nextEmptySlot(m_firstNullSlot);
    return pageStreamId;
  }


  /**
   * Scans only above startSlotNum. Holes below it are covered because releases lower
   * m_firstNullSlot directly.
   */
  private int nextEmptySlot(int startSlotNum) {
  for (int i = startSlotNum+1; i < m_allocatedCount; i++) {
    if (m_entries[i].isNull() && ! m_entries[i].isReserved()) {
      return i;
    }
  }
   return INVALID_SLOTNUM;
  }


  /**
   * Appends a reserved null entry with a fresh genId. The new count goes to offset 0 and a null
   * record goes to the new slot's position, so the stream matches memory.
   */
  private PageStreamId createPageStreamIdOnRemain() {
    if (m_allocatedCount >= Constant.GroupLet_MAX_ENTRIES) {
      System.out.println("createPageStreamIdOnRemain" + this.m_allocatedCount);
      FailUtil.internalAssert(m_allocatedCount < Constant.GroupLet_MAX_ENTRIES);
    }
    int initGenId = GenId.initGenId();
    PageStreamId pageStreamId = new PageStreamId(m_allocatedCount + GroupLetDirectory.entriesBase(m_groupLetNum),
        initGenId);
    PageStreamInfo tempPSInfo = PageStreamInfo.createNullPageStreamInfo();
    tempPSInfo.setReserved();
    m_entries[m_allocatedCount] = tempPSInfo;
    int originalCount = m_allocatedCount;
    m_allocatedCount++;
    try {
      m_masterCacheStream.seek(0);
      m_masterCacheStream.writeInt(m_allocatedCount);
      // For originalCount 2 this is 4 + 2 * PageStreamInfo_PERSIST_SIZE.
      int storeAt = getPositionInCacheStream(originalCount);
      try {
        m_masterCacheStream.seek(storeAt);
        m_masterCacheStream.write(NULL_PAGE_STREAM_INFO_BYTE_ARRAY);
      }
      catch (java.io.IOException ex) {
        throw new PageSystemCorruptError(
            "can't find the position in CacheStream GroupLet");
      }
    }
    catch (java.io.IOException ex) {
      throw new PageSystemCorruptError("Can't persist count");
    }

    return pageStreamId;
  }

  /**
   * Loads first, then reports capacity, used slots, and the stream's internal and user-defined
   * sizes.
   */
  public Object takeASnapShot() {
    checkInit();
    GroupLetStatistics stats = new GroupLetStatistics();
    stats.m_numDirEntries = Constant.GroupLet_MAX_ENTRIES;
    stats.m_usedDirEntries = m_allocatedCount;
    try{
      stats.m_internalPSSpace = m_masterCacheStream.chainSize();
      stats.m_externalPSSpace = m_masterCacheStream.getUserDefinedSize();
    }
    catch (IOException ioExc) {
      throw new PageSystemCorruptError("IOException thrown");
    }

    return stats;
  }

  /**
   * Creates or reopens the stream if needed but does not load the entries.
   */
  CacheStream getMasterCacheStream() {
    checkCacheStream();
    return m_masterCacheStream;
  }

  /**
   * A null location, or one whose isNull is true, leaves the block unallocated, so the next
   * checkCacheStream creates a new stream.
   */
  void setAllocated(PageLocation masterCSPageLocation) {
    if (masterCSPageLocation == null || masterCSPageLocation.isNull()) {
      m_masterCSPageLocation = null;
    }
    else {
      m_masterCSPageLocation = masterCSPageLocation;
    }
  }

  /**
   * Completes a reservation. The genId must equal the one issued and the slot must be reserved and
   * null. Only that slot's record is rewritten, and it is flushed under txn.
   */
  void setDirectoryEntryForReserved(PMTransaction txn, int endGenId,
                                    final PageLocation pageLoc,
                                    int slotNum) {
    checkInit();
    if (m_entries[
        slotNum].getGenId() != endGenId) {
      throw new PageSystemCorruptError(
          "The GenearationId is different from the reserved one");
    }
    if (m_entries[slotNum].isReserved() &&
        m_entries[slotNum].isNull()) {
      m_entries[slotNum].setUnReserved();
      m_entries[slotNum].checkInPageLocation(pageLoc);
      int storeAt = getPositionInCacheStream(slotNum);
      try {
        m_masterCacheStream.seek(storeAt);
        m_entries[slotNum].dataSave(m_masterCacheStream);
        m_masterCacheStream.flushing(txn);
      }
      catch (java.io.IOException ex) {
        throw new PageSystemCorruptError("Seek to that position");
      }
    }
    else {
      throw new PageSystemCorruptError(
          "Error: Reserved unreserved and null or reserved and not null" +
          slotNum);
    }

  }


  /**
   * Replaces the location of a live entry, which must be unreserved and non-null with a matching
   * genId.
   */
  void setDirectoryEntryForUpdate(PMTransaction txn, int genId,
                                  final PageLocation pageLoc,
                                  int slotNum) {
    checkInit();
    if ( m_entries[slotNum]. getGenId() != genId) {
      throw new PageSystemCorruptError(
          "The GenearationId is different from the reserved one");
    }
    if (m_entries[slotNum].isReserved() ||
        m_entries[slotNum].isNull()) {
      throw new PageSystemCorruptError(
          "Error: Update unreserved and null or reserved and not null" +
          slotNum);

    }
    else {
      m_entries[slotNum].checkInPageLocation(pageLoc);
      int storeAt = getPositionInCacheStream(slotNum);
      try {
        m_masterCacheStream.seek(storeAt);
        m_entries[slotNum].dataSave(m_masterCacheStream);

        m_masterCacheStream.flushing(txn);
      }
      catch (java.io.IOException ex) {
        throw new PageSystemCorruptError("Seek to that position");
      }
    }
  }


  /**
   * Abandons a reservation. The slot stores a null location and its genId is incremented, so the
   * issued ID no longer matches. A slot that is neither reserved-null nor unreserved-allocated
   * falls through without being written.
   */
  void setDirectoryEntryForUnreservingClose(PMTransaction txn, int slotNum) {
    checkInit();
    if ( m_entries[slotNum].isReserved() &&
        m_entries[slotNum].isNull()) {
      m_entries[slotNum].setUnReserved();
      m_entries[slotNum].checkInPageLocation(null);
      m_entries[slotNum].incGenId();
      int storeAt = getPositionInCacheStream(slotNum);
      try {
        m_masterCacheStream.seek(storeAt);
        m_entries[slotNum].dataSave(m_masterCacheStream);
        m_masterCacheStream.flushing(txn);
      }
      catch (java.io.IOException ex) {
        throw new PageSystemCorruptError(
            "can't find the position in CacheStream GroupLet");
      }
    }
    else if ( ! m_entries[slotNum].isReserved() &&
             ! m_entries[slotNum].isNull()) {
      throw new PageSystemCorruptError(
          "Unreserving Close() found an entry that are allocated");
    }

    // Keeps m_firstNullSlot at the lowest known hole; for example, a hole pointer of 5 and a
    // release of slot 2 give 2.
    if (m_firstNullSlot > slotNum ||
        m_firstNullSlot == INVALID_SLOTNUM) {
      m_firstNullSlot = slotNum;

    }
  }


  /**
   * The count changes only on null-to-lock and lock-to-null transitions; replacing one lock with
   * another leaves it unchanged.
   */
  void setLock(PageStreamLock lock, int slotNum) {
    checkInit();
    if ( m_entries[slotNum].getLock() == null &&
        lock != null) {
      m_lockRefCnt++;
      FailUtil.internalAssert(m_lockRefCnt >= 0);
    }
    else if ( m_entries[slotNum].getLock() != null &&
             lock == null) {
      m_lockRefCnt--;
      FailUtil.internalAssert(m_lockRefCnt >= 0);
    }
    m_entries[slotNum].setLock(lock);
  }


  // 4-byte entry count header, followed by 14-byte entries
  int getPositionInCacheStream(int slotNum) {
    return 4 +
        Constant.PageStreamInfo_PERSIST_SIZE * slotNum;
  }

  /**
   * An unallocated block must have no stream. Otherwise it is loaded and its stream deleted.
   */
  void delete() {
    if (isAllocated())
      checkInit();
    try {
      if (! isAllocated()) {
        FailUtil.internalAssert(m_masterCacheStream == null);
      }
      else {
        checkInit();
        m_masterCacheStream.deleting(null);
      }
    }
    catch (java.io.IOException ex) {
      throw new PageSystemCorruptError("GroupLet.delete() wrong");
    }

  }


  /**
   * Loads a stored block first, so the count comes from the stream rather than the initial 0.
   */
  int getAllocatedCount() {
    if (isAllocated() && !m_bLoaded) {
      checkInit();
    }
    return m_allocatedCount;
  }


  /**
   * Fails if the genId does not match. A reserved null slot is only unreserved, with no stream
   * write and no genId change. Any other slot is cleared, gets a new genId and is persisted. In
   * both cases the hole pointer is lowered and any lock is released.
   */
  void freePageStreamId(int genId, int slotNum) {
    checkInit();
    if ( m_entries[slotNum].getGenId() != genId) {
      throw new PageSystemCorruptError(
          "The GenearationId is different from the reserved one");
    }
    if ( m_entries[slotNum].isNull() &&
        m_entries[slotNum].isReserved()) {
      //close
      if ( m_entries[slotNum].isReserved()) {
        m_entries[slotNum].setUnReserved();
      }
    }
    else {
      m_entries[slotNum].checkInPageLocation(null);
      m_entries[slotNum].incGenId();
      int storeAt = getPositionInCacheStream(slotNum);
      try {
        m_masterCacheStream.seek(storeAt);
        m_entries[slotNum].dataSave(m_masterCacheStream);
        m_masterCacheStream.flushing(null);
      }
      catch (java.io.IOException ex) {
        throw new PageSystemCorruptError(
            "can't find the position in CacheStream GroupLet");
      }
    }
    if (m_firstNullSlot > slotNum ||
              m_firstNullSlot == INVALID_SLOTNUM) {
            m_firstNullSlot = slotNum;

          }
   
    setLock(null, slotNum);
  }


  /**
   * Returns null while no stream exists, without creating one.
   */
  PageStreamInfo getCurPageStreamInfo(int slotNum) {
    if (!isAllocated()) {
      return null;
    }
    checkInit();
    return m_entries[slotNum];
  }


  boolean isAllocated() {
    if (m_masterCSPageLocation != null)
      return true;
    else
      return false;
  }


  int getGNum() {
    return m_groupLetDirectory.m_group.m_groupNum;
  }


  /**
   * Marks the pages of this block's stream chain in the given bit vectors.
   */
  public void buildPageMark(BVAllocated moreMarked, BVFlyAllocated flyMarked){
    PageManagerImpl.pageChecker((getMasterCacheStream()).getPLCVector(), moreMarked, flyMarked);

  }


  PageStreamInfo[] getEntries() {
    return m_entries;
  }

  private int m_allocatedCount = 0;
  /**
   * Lowest null, unreserved slot, or INVALID_SLOTNUM when there are none.
   */
  int m_firstNullSlot = INVALID_SLOTNUM;
  static final int INVALID_SLOTNUM = -1;
  private GroupLetDirectory m_groupLetDirectory;
  private PageLocation m_masterCSPageLocation;
  /**
   * Created or reopened lazily by checkCacheStream.
   */
  CacheStream m_masterCacheStream;
  FreePageListManager m_globalFreePageListManager;
  private PageManagerImpl m_pageManagerImpl;
  int m_groupLetNum = -1;
  static final PageLocation NULL_PAGE_LOCATION = new PageLocation(-1);
  static final byte[] NULL_PAGE_LOCATION_BYTE_ARRAY = NULL_PAGE_LOCATION.toByteArray();
  static final PageStreamInfo NULL_PAGE_STREAM_INFO = PageStreamInfo.
      createNullPageStreamInfo();
  /**
   * The record written for each slot appended by createPageStreamIdOnRemain.
   */
  static final byte[] NULL_PAGE_STREAM_INFO_BYTE_ARRAY = NULL_PAGE_STREAM_INFO.toByteArray();
  /**
   * Supplied by the directory on each swap-in; only indexes below m_allocatedCount hold loaded
   * entries.
   */
  private PageStreamInfo[] m_entries;
  /**
   * Number of slots that currently hold a lock; it gates isSwappable.
   */
  private int m_lockRefCnt = 0;
  private int m_usageOrdinal = 0;
  private boolean m_bSwappedOut = true;
  /**
   * Set by the first load and not cleared by swapOut.
   */
  private boolean m_bLoaded = false;
}
