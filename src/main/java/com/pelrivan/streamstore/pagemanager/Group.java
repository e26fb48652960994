/*
 * Represents one storage group whose persistent state is split over two cache streams. The master
 * stream holds the slave stream's starting location followed by the group's directory, and the
 * slave stream holds the group's sub-page free list. createGroup writes a new group slave first
 * and master second, so the master can record where the slave starts. getGroup reopens the master
 * at a known location, and load follows the stored slave location to restore both streams.
 * Directory lookups, locking, statistics and page marking delegate to the GroupLetDirectory and
 * the group's FreePageListManager, while rePersist, close and delete rewrite or release the
 * streams.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.RetryOperationException;

class Group implements CacheStreamable, Statisticable, PageMarking {
   /*package*/int m_groupNum;

   /* a group manager object */
   private GroupLetDirectory m_groupLetDirectory;

   // total number of bytes in the Group starting from the offset
   // 0 till the end of the GroupLetDirectory
   private int m_total;

   /*package*/PageManagerImpl m_pageManagerImpl;

   // index of first null slot in the Directory maintained till the
   // last transaction.
   private int m_firstNullSlot;

   // the free page list manager of the group
   private FreePageListManager m_groupFreePageListManager;

   /* slave cacheStream reference */
   private CacheStream m_slaveCacheStream;
   /* master cacheStream reference */
   private CacheStream m_masterCacheStream;

   static final int VECTOR_FOR_GROUP_INCREMENTAL_STEP = 4;

   // This class is instantiated using static factory methods

   private Group(int groupNum, PageManagerImpl pageManagerImpl) {
      m_groupNum = groupNum;
      m_pageManagerImpl = pageManagerImpl;
      CacheManager LCacheManager = m_pageManagerImpl.getCacheManager();
      FreePageListManager LGlobalFreePageListManager = m_pageManagerImpl.getGlobalFreePageListManager();
      // The group's own free page list manager is keyed by the group number and built on the
      // global manager's normal-page free list.
      m_groupFreePageListManager = new FreePageListManager(m_groupNum, LCacheManager, LGlobalFreePageListManager.getNormalPageFreeList());

      // Left null here because the directory factories take this Group as an argument, so each
      // factory method sets the directory right after construction.
      m_groupLetDirectory = null;
   }


   /*package*/ FreePageListManager getGroupFreePageListManager() {
      return m_groupFreePageListManager;
   }

   /**
    * Builds a brand new group: an empty directory, a master stream and a slave stream of their
    * initial persist sizes, and then writes both to disk.
    */
   static Group createGroup(String name, int groupNum, PageManagerImpl pageManagerImpl) throws java.io.IOException {
      FreePageListManager LGlobalFreePageListManager = pageManagerImpl.getGlobalFreePageListManager();
      Group LGroup = new Group(groupNum, pageManagerImpl);

      // setting the group letdirectory
      LGroup.setGroupLetDirectory(GroupLetDirectory.createGroupLetDirectory(LGroup, pageManagerImpl));
      CacheStream LMasterCacheStream = null, LSlaveCacheStream = null;
      CacheManager LCacheManager = pageManagerImpl.getCacheManager();

      LMasterCacheStream = LCacheManager.createCacheStream("masterCSForGroup" + name, LGlobalFreePageListManager, Constant.Group_MASTERCS_INIT_PERSIST_SIZE, true);
      LSlaveCacheStream = LCacheManager.createCacheStream("slaveCSForGroup" + name, LGlobalFreePageListManager, Constant.Group_SLAVECS_INIT_PERSIST_SIZE, false);

      // save the context of cache streams to the disk.
      LGroup.setMasterCacheStream(LMasterCacheStream);
      LGroup.setSlaveCacheStream(LSlaveCacheStream);

      // The slave is reset, written and flushed before the master, because save reads the slave's
      // starting location and stores it at the head of the master.
      LSlaveCacheStream.reset();
      LGroup.saveSlave(LSlaveCacheStream);
      LSlaveCacheStream.flushing(null);

      LMasterCacheStream.reset();
      LGroup.save(LMasterCacheStream);
      LMasterCacheStream.flushing(null);

      return LGroup;
   }

   /* package */ void setGroupLetDirectory(GroupLetDirectory aGroupLetDirectory) {
      m_groupLetDirectory = aGroupLetDirectory;
   }

   private void setMasterCacheStream(CacheStream cacheStream) {
      m_masterCacheStream = cacheStream;
   }

   private void setSlaveCacheStream(CacheStream cacheStream) {
      m_slaveCacheStream = cacheStream;
   }

   /**
    * Only the master stream is opened here; load then reads the slave location from it, reopens
    * the slave and fills the initially empty directory.
    */
   static Group getGroup(String name, int groupNum, PageManagerImpl pageManagerImpl, PageLocation pLocation) throws java.io.IOException {
      FreePageListManager LGlobalFreePageListManager = pageManagerImpl.getGlobalFreePageListManager();
      Group LNewGroup = new Group(groupNum, pageManagerImpl);
      LNewGroup.setGroupLetDirectory(GroupLetDirectory.getEmptyGroupLetDirectory(LNewGroup, pageManagerImpl));
      CacheManager LCacheManager = pageManagerImpl.getCacheManager();
      CacheStream LMasterCacheStream = null;
      // open the master stream at the given location and load the group
      // from it
      LMasterCacheStream = LCacheManager.createCacheStream("masterCSForGroup" + name, LGlobalFreePageListManager, pLocation, true);
      LNewGroup.setMasterCacheStream(LMasterCacheStream);
      LMasterCacheStream.reset();
      LNewGroup.load(LMasterCacheStream);

      return LNewGroup;
   }

   // the caller positions the CacheStream;
   //   Overwrites the existing content of the CacheStream
   public void save(CacheStream cacheStream) {
      // save the current value of the free slave PageLocation
      PageLocation LSlavePageLocation = new PageLocation(-1);
      // When there is no slave stream, or it reports no starting location, a PageLocation(-1) is
      // written in its place, so the master always begins with one location record.
      PageLocation LTempPageLocation = null;
      if (m_slaveCacheStream != null)
         LTempPageLocation = m_slaveCacheStream.getStartingPageLocation();
      if (LTempPageLocation != null)
         LTempPageLocation.dataSave(cacheStream);
      else
         LSlavePageLocation.dataSave(cacheStream);

      // The directory follows the slave location, and load reads the two in this same order.
      m_groupLetDirectory.save(cacheStream);
   }

   /* package */void saveSlave(CacheStream cacheStream) {
      m_groupFreePageListManager.getSubPageFreeList().save(cacheStream);
   }

   public void load(CacheStream cacheStream) {
      CacheManager LCacheManager = m_pageManagerImpl.getCacheManager();
      FreePageListManager LGlobalFreePageListManager = m_pageManagerImpl.getGlobalFreePageListManager();
      // first load the slave cache stream page location

      PageLocation LSlavePageLocation = new PageLocation(-1);
      // Must be read first, mirroring save; a null location means the group was written without a
      // slave, which is reported as corruption.
      LSlavePageLocation.dataLoad(cacheStream);

      // now build the slave cache stream
      if (LSlavePageLocation.isNull())
         throw new PageSystemCorruptError("No slave CacheStream for Group created");
      try {
         // An IOException while reopening the slave is converted to PageSystemCorruptError, so
         // load itself declares no checked exception.
         m_slaveCacheStream = LCacheManager.createCacheStream(("slaveCSForGroup" + m_groupNum), LGlobalFreePageListManager, LSlavePageLocation, false);
         m_slaveCacheStream.reset();
      } catch (java.io.IOException LException) {
         throw new PageSystemCorruptError("Can't load Slave CacheStream");
      }

      // The slave's free list is restored before the directory is read, and the master's position
      // is left just past the slave location, where the directory starts.
      loadSlave(m_slaveCacheStream);
      m_groupLetDirectory.load(cacheStream);
   }

   /*package*/void loadSlave(CacheStream cacheStream) {
      m_groupFreePageListManager.getSubPageFreeList().load(cacheStream);
   }

   GroupTraversal getGroupTraversal(PMTransaction pMTransaction) {
      return new GroupTraversal(pMTransaction, this);
   }

   PageStreamId createPageStreamId() throws java.io.IOException {
      return m_groupLetDirectory.createPageStreamId();
   }

   void freePageStreamId(PageStreamId freePageStreamId) throws java.io.IOException {
      m_groupLetDirectory.freePageStreamId(freePageStreamId);
   }

   void setDirectoryEntryForUnreservingClose(PMTransaction pMTransaction, int pos) throws java.io.IOException {
      m_groupLetDirectory.setDirectoryEntryForUnreservingClose(pMTransaction, pos);
   }

   void setDirectoryEntryForReserved(PMTransaction pMTransaction, PageStreamId pageStreamId, PageLocation pLoc) throws java.io.IOException {
      m_groupLetDirectory.setDirectoryEntryForReserved(pMTransaction, pageStreamId, pLoc);
   }

   void setDirectoryEntryForUpdate(PMTransaction pMTransaction, PageStreamId pageStreamId, PageLocation pLoc) throws java.io.IOException {
      m_groupLetDirectory.setDirectoryEntryForUpdate(pMTransaction, pageStreamId, pLoc);
   }

   PageStreamInfo getPageStreamInfo(int pos) {
      return m_groupLetDirectory.getPageStreamInfo(pos);
   }

   PageLocation getStartingPageLocation() {
      return m_masterCacheStream.getStartingPageLocation();
   }

   PageLocation getStartingPageLocationCopy() {
      return m_masterCacheStream.getStartingPageLocationCopy();
   }

   public int calcPersistSize() {
      // Matches what save writes: one PageLocation for the slave followed by the directory.
      return Constant.PageLocation_PERSIST_SIZE + m_groupLetDirectory.calcPersistSize();
   }

   int calSizeSlave() {
      // close compares this figure with the slave's chain size to decide whether the slave must be
      // replaced.
      return 4 + m_groupFreePageListManager.getSubPageFreeList().calcPersistSize();
   }

   void rePersist() {
      int LSize;
      FreePageListManager LGlobalFreePageListManager = m_pageManagerImpl.getGlobalFreePageListManager();
      CacheManager LCacheManager = m_pageManagerImpl.getCacheManager();
      LSize = calcPersistSize();
      try {
         // If the directory has outgrown the master's chain, the master is deleted and recreated
         // at exactly the needed size; otherwise it is rewritten in place from offset 0.
         if (m_masterCacheStream.chainSize() < LSize) {
            String LName = m_masterCacheStream.getLabel();
            // delete the current master cache stream
            (m_masterCacheStream).deleting(null);
            //now create a new master cache stream with the enough
            // size,reset and persist
            m_masterCacheStream = LCacheManager.createCacheStream(LName, LGlobalFreePageListManager, LSize, true);
            m_masterCacheStream.reset();
            save(m_masterCacheStream);
            m_masterCacheStream.flushing(null);
            // The old master's pages were deleted, so the group master must record the new
            // starting location, or a later getGroup would open the freed chain.
            m_pageManagerImpl.getGroupMaster().updateGroupPageLocation(m_groupNum, m_masterCacheStream.getStartingPageLocation());
         } else {
            m_masterCacheStream.reset();
            save(m_masterCacheStream);
            m_masterCacheStream.flushing(null);
         }
      } catch (java.io.IOException LIOException) {
         // Any IOException during the rewrite is reported as PageSystemCorruptError.
         throw new PageSystemCorruptError("Something wrong");
      }
   }

   void dump() {
      m_groupLetDirectory.dump();
      System.out.println();
   }


   void close() throws java.io.IOException {
      int LSize;
      FreePageListManager LGlobalFreePageListManager = m_pageManagerImpl.getGlobalFreePageListManager();
      CacheManager LCacheManager = m_pageManagerImpl.getCacheManager();

      // When the free list no longer fits, the slave is replaced by a larger one, and its new
      // location is written into the master before the new slave is filled.
      LSize = calSizeSlave();
      if (LSize > m_slaveCacheStream.chainSize()) {
         // delete the slave stream
         LSize = slaveGrowSize(LSize);
         (m_slaveCacheStream).deleting(null);
         m_slaveCacheStream = LCacheManager.createCacheStream("slaveCSForGroup", LGlobalFreePageListManager, LSize, false);
         PageLocation LSlavePageLocation = m_slaveCacheStream.getStartingPageLocation();
         // Seeking to 0 overwrites only the slave location, which save places at the head of the
         // master, and leaves the directory bytes after it as they are.
         m_masterCacheStream.seek(0);
         LSlavePageLocation.dataSave(m_masterCacheStream);
         (m_masterCacheStream).flushing(null);
         m_slaveCacheStream.reset();
         saveSlave(m_slaveCacheStream);
         (m_slaveCacheStream).flushing(null);
      }
      // The slave is rewritten and flushed on every close, so the current free list reaches disk
      // even when no growth was needed.
      m_slaveCacheStream.reset();
      saveSlave(m_slaveCacheStream);
      (m_slaveCacheStream).flushing(null);
      (m_masterCacheStream).flushing(null);
   }

   // determines the new size of slave stream depending on
   // the current size
   private int slaveGrowSize(int size) {
      // For example, a required size of 800 gives max(100, 800 + Group_SLAVECS_GROW_STEP).
      return Math.max((size >>> 3), size + Constant.Group_SLAVECS_GROW_STEP);
   }


   GroupTraversal getTraversal(PMTransaction pMTransaction) {
      return new GroupTraversal(pMTransaction, this);
   }

   int getPageStreamDirectorySize() {
      return m_groupLetDirectory.getEntriesCount();
   }

   void delete() throws java.io.IOException {
      m_pageManagerImpl.getCacheManager();
      // Page streams are deleted first, while the directory still lists their locations; then the
      // free list manager is frozen, and the directory and both streams are removed.
      this.deleteAllPageStreams();
      m_groupFreePageListManager.freeze();
      m_groupLetDirectory.delete();

      m_masterCacheStream.deleting(null);
      m_slaveCacheStream.deleting(null);

      // Finally the group's entry is removed from the group master, so it can no longer be
      // reopened.
      m_pageManagerImpl.getGroupMaster().deleteGroup(m_groupNum);
   }

   void deleteAllPageStreams() throws java.io.IOException {
      CacheManager LCacheManager = m_pageManagerImpl.getCacheManager();
      GroupTraversal LGroupTraversal = this.getTraversal(null);
      PageStreamId LPageStreamId = null;
      boolean LShouldBreak = false;

      try {
         // first throws EmptyException when the directory holds no streams, and the loop is then
         // skipped entirely.
         LPageStreamId = LGroupTraversal.first();
      } catch (EmptyException LException) {
         LShouldBreak = true;
      }

      while (!(LShouldBreak)) {
         int LPageStreamNum = LPageStreamId.getNum();
         PageLocation LPageLocation = this.getPageStreamInfo(LPageStreamNum).getPageLocation();
         // Each stream is reopened at its directory location through the group's free page list
         // manager so it can be deleted, and its id is freed only after its pages are released.
         CacheStream LCacheStream = LCacheManager.createCacheStream("CSDeletionForGroup" + m_groupNum, m_groupFreePageListManager, LPageLocation, false);
         (LCacheStream).deleting(null);
         m_groupLetDirectory.freePageStreamId(LPageStreamId);

         try {
            // next throws EndReachedException after the last stream, which ends the loop.
            LPageStreamId = LGroupTraversal.next();
         } catch (EndReachedException LException) {
            LShouldBreak = true;
         }
      }
   }

   // for statistic
   public Object takeASnapShot() throws java.io.IOException {
      // Captures the group id, directory and sub-page list statistics, and the master's chain size
      // next to its user-defined size.
      GroupStatistics LGroupStatistics = new GroupStatistics();

      LGroupStatistics.m_groupId = new GroupId(m_groupNum);
      LGroupStatistics.m_groupLetDirectoryStatistics = (GroupLetDirectoryStatistics) (m_groupLetDirectory).takeASnapShot();
      LGroupStatistics.m_groupSubPageStats = (SubPageFreeListStatistics) m_groupFreePageListManager.getSubPageFreeList().takeASnapShot();
      LGroupStatistics.m_masterCacheStreamInternalSize = m_masterCacheStream.chainSize();
      LGroupStatistics.m_masterCacheStreamExternalSize = m_masterCacheStream.getUserDefinedSize();

      return LGroupStatistics;
   }

   CacheStream getMasterCacheStream() {
      return m_masterCacheStream;
   }

   GroupId getGroupId() {
      return new GroupId(m_groupNum);
   }

   void rebuildGroupFreePageList() {
      // Depends on buildPageMark having run first, since that is where m_bvfAg is created and
      // filled.
      FailUtil.internalAssert(m_bvfAg != null);

      SubPageFreeList LSubPageFreeList = getGroupFreePageListManager().getSubPageFreeList();

      // The sub-page list is cleared, then refilled from each scan record that m_bvfAg yields
      // until EndReachedException ends the scan.
      LSubPageFreeList.emptyForRecovery();
      for (; ;) {
         try {
            LSubPageFreeList.collect_T(m_bvfAg.nextPageScanInfo(m_pageManagerImpl.getCacheManager()));
         } catch (EndReachedException LException) {
            break;
         }
      }
   }

   /**
    * Marks every page the group uses: those of the master and slave streams, those the directory
    * reports for itself and its streams, and then the pages of each page stream.
    */
   public void buildPageMark(BVAllocated pBVAllocated, BVFlyAllocated pBVFlyAllocated) {
      CacheManager LCacheManager = m_pageManagerImpl.getCacheManager();

      FailUtil.internalAssert(pBVAllocated != null);
      FailUtil.internalAssert(pBVFlyAllocated != null);

      //Page marking for Master Stream
      PageManagerImpl.pageChecker(m_masterCacheStream.getPLCVector(), pBVAllocated, pBVFlyAllocated);

      //Page marking for Slave Stream
      PageManagerImpl.pageChecker(m_slaveCacheStream.getPLCVector(), pBVAllocated, pBVFlyAllocated);

      //allow GroupLetDirectory to do page marking for itself and
      // PageStreams in the Directory.
      m_groupLetDirectory.buildPageMark(pBVAllocated, pBVFlyAllocated);

      //scan all pages in the group try to collet them into
      // BVFlyAllocated

      GroupTraversal LGroupTraversal = getGroupTraversal(null);

      // Created only on the first call and kept afterwards; rebuildGroupFreePageList later reads
      // it.
      if (m_bvfAg == null) {
         //First time lazy creation
         m_bvfAg = new BVFlyAllocated();
      }

      PageLocation LPageLocation = null;
      CacheStream LTempCacheStream = null;

      for (; ;) {
         try {
            PageStreamId LPageStreamId = LGroupTraversal.next();

            int LPageStreamNum = LPageStreamId.getNum();

            PageStreamInfo LPageStreamInfo = getPageStreamInfo(LPageStreamNum);

            LPageLocation = LPageStreamInfo.getPageLocation();
            LTempCacheStream = LCacheManager.createCacheStream("cs" + LPageStreamNum, m_groupFreePageListManager, LPageLocation, false);
            // Page stream pages are marked into the group's own m_bvfAg rather than into
            // pBVFlyAllocated, while still being marked into pBVAllocated.
            PageManagerImpl.pageChecker(LTempCacheStream.getPLCVector(), pBVAllocated, m_bvfAg);
         } catch (EndReachedException LEx) {
            break;
         } catch (java.io.IOException LIOEx) {
            // An IOException while opening a page stream is reported as PageSystemCorruptError.
            throw new PageSystemCorruptError("Check here in Group");
         }
      }

   }

   CacheManager getCacheManager() {
      return m_pageManagerImpl.getCacheManager();
   }

   /**
    * Finds or creates the single lock object for a page stream and then acquires it in the
    * requested mode for the transaction.
    */
   PageStreamLock getPageStreamLock(PMTransaction pTransaction, PageStreamId pPsId, byte aLockType) throws NotFoundException, DeadLockRollBackException {
      CacheManager LCacheManager = m_pageManagerImpl.getCacheManager();

      PageStreamLock LPStreamLock = null;

      // The lookup and the lazy creation happen under the CacheManager monitor, so two callers
      // cannot each create a separate lock for the same stream.
      synchronized (LCacheManager) {
         PageStreamInfo LPInfo = getPageStreamInfo(pPsId.getNum());
         // The id is rejected if its slot is empty, if it holds a different generation id (a stale
         // id whose slot was reused), or if it is null and not reserved.
         if ((LPInfo == null) || (LPInfo.getGenId() != pPsId.getGenId()) || (LPInfo.isNull() && !LPInfo.isReserved()))
            throw new NotFoundException();
         else {
            LPStreamLock = LPInfo.getLock();
            if (LPStreamLock == null) {
               LPStreamLock = new PageStreamLock(this, (PageStreamId) pPsId.duplicate());
               setLock(pPsId, LPStreamLock);
            }
         }
      }

      //Now we got the PageStream level lock, try to acquire it outside the
      // scope of Synchronize.
      try {
         // Acquired outside the synchronized block, so a transaction waiting here does not hold
         // the CacheManager monitor; a deadlock surfaces as DeadLockRollBackException.
         LPStreamLock.getLock(aLockType, pTransaction);
      } catch (RetryOperationException LException) {
         // A RetryOperationException is not expected from getLock here and fails an internal
         // assertion.
         FailUtil.internalAssert(false, "invalid exception");
      }
      return LPStreamLock;
   }

   void setLock(PageStreamId aPId, PageStreamLock aLock) {
      m_groupLetDirectory.setLock(aPId, aLock);
   }

   /*
    * These are work arounds for temporary BVs associated with Group
    * objects.
    */
   BVFlyAllocated m_bvfAg = null;
}
