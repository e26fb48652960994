package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.MaxReachedException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a master of the Groups. 
 */
// REVISIT: need constraint to avoid deleting the first group
class GroupMaster implements CacheStreamable, Statisticable, RecoverInfoReceiver, PageMarking {
  
  /**
   * Only stores the manager; both streams stay null until init() or loading() runs, which the
   * static factories below do.
   */
  GroupMaster(PageManagerImpl pageManagerImpl) {
    m_pageManagerImpl = pageManagerImpl;
  }

  // init will create the GroupMaster stream. This should only be called during creation.
  void init() {
    FailUtil.internalAssert(m_pageManagerImpl != null);
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
    synchronized (cacheManager) {  
      FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();
      try {  
        // create master bytebuffer
        m_masterCacheStream = 
          cacheManager.createCacheStream("masterCSGroupMaster", fplm, 
                                         MASTER_MIN_SIZE,
                                         false);
        // create slave bytebuffer
        m_slaveCacheStream =  
          cacheManager.createCacheStream("slaveCSForGroupMaster", fplm,
                                         SLAVE_MIN_SIZE, false);
        // reserve and init master cache stream
        m_masterCacheStream.reset();
        // save() writes the slave stream's starting location, so both streams must exist before
        // the master is saved.
        save(m_masterCacheStream);
        m_masterCacheStream.flushing(null);
        // reserve and init slave cache stream
        m_slaveCacheStream.reset();
        // The slave holds only the global free page lists; each stream is flushed right after its
        // first write.
        saveGPFL(m_slaveCacheStream);
        m_slaveCacheStream.flushing(null);   
      } catch (IOException e) {
        // Any IOException during creation becomes an unchecked corruption error.
        throw new PageSystemCorruptError("Error GroupMaster::init()");
      }  
    }
    // m_counter is already 0 from its default when save() runs above, so the master is written
    // with zero group entries.
    m_counter = 0;
  }  
  
  // loading will load the GroupMaster stream. This should only be called during loading.
  void loading() throws IOException {
    FailUtil.internalAssert(m_pageManagerImpl != null);
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();   
    FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();     
    // init master cache stream 
    PageLocation pl = m_pageManagerImpl.getGroupMasterPageLocation();
    // Without the master location no group can be reached, so loading stops as corrupt.
    if (pl == null) {
      throw new PageSystemCorruptError("BootCacheStream miss the PageLocation for GroupMaster");
    }
    synchronized (cacheManager) {
      m_masterCacheStream = 
        cacheManager.createCacheStream("masterCSForGroupMaster", fplm, pl, false);   
      m_masterCacheStream.reset();
      // load() creates m_slaveCacheStream from the location at offset 0 of the master, so the
      // assert and loadGPFL must come after it.
      load(m_masterCacheStream);   
      // reserve and init slave cache stream
      FailUtil.internalAssert(m_slaveCacheStream != null);
      m_slaveCacheStream.reset();
      loadGPFL(m_slaveCacheStream);
	}
  }   
  /*
   * Loads the GroupMaster stream and the Groups, but does not read the
   * global free page lists from the slave stream.
   */                                                  
  void loadingForRecovery() throws IOException {
    FailUtil.internalAssert(m_pageManagerImpl != null);
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
    FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();
    // init master cache stream 
    PageLocation pl = m_pageManagerImpl.getGroupMasterPageLocation();
    if (pl == null) {
      throw new PageSystemCorruptError("BootCacheStream miss the PageLocation for GroupMaster");
    }
    synchronized (cacheManager) {
		m_masterCacheStream =
		  cacheManager.createCacheStream("masterCSForGroupMaster", fplm, pl, false);
		m_masterCacheStream.reset();
		load(m_masterCacheStream);
		FailUtil.internalAssert(m_slaveCacheStream != null);
	}
                                                                                     
  }
  
  static GroupMaster createGroupMaster(PageManagerImpl pageManagerImpl)
    throws IOException {
    GroupMaster groupMaster = new GroupMaster(pageManagerImpl);
    groupMaster.init();
    return groupMaster;
  }
  
  static GroupMaster getGroupMaster(PageManagerImpl pageManagerImpl) 
    throws IOException {
    GroupMaster groupMaster = new GroupMaster(pageManagerImpl);
    groupMaster.loading();
    return groupMaster;
  }
  
  PageLocation getStartingPageLocation() {
    // Even though GroupMaster uses comitted approach, it is using the master
    // cache stream at runtime. So, it should always get the newly updated.
    return m_masterCacheStream.getStartingPageLocation();
  }
  
  PageLocation getStartingPageLocationCopy() {
    return m_masterCacheStream.getStartingPageLocationCopy();
  }
  
  /**
   * @param cacheStream the master cache stream where this GroupMaster will save.
   */  
  public void save(CacheStream cacheStream) throws IOException{
    // Persist this slave location
    PageLocation pl = m_slaveCacheStream.getStartingPageLocation();
    // Layout: slave location at offset 0, group count as a short at offset 6, then one 6-byte
    // location per id from offset 8.
    pl.dataSave(cacheStream);
     
    try {
      cacheStream.writeShort((short) m_counter);
    } catch (IOException e) {
      throw new PageSystemCorruptError();
    }
      
    // Deleted ids are written as a -1 location, so every later id stays at 8 + id*6.
    PageLocation nullPageLocation = new PageLocation(-1);
    for (int i=0; i<m_counter; i++) {
      Group group = (Group) m_vGroups.elementAt(i); 
      if (group == null) {
        nullPageLocation.dataSave(cacheStream);
      } else {
        group.getStartingPageLocation().dataSave(cacheStream);
      }
    }
  }

  /**
   * @param cacheStream the master cache stream from where this GroupMaster will be loaded.
   */   
  public void load(CacheStream cacheStream) throws IOException{
    FailUtil.internalAssert(m_pageManagerImpl != null);
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();   
    FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();
    // read slave cache stream  
    PageLocation pl = new PageLocation(-1);
    
    // The same PageLocation object is reused for the slave and then for each group entry; every
    // dataLoad overwrites it.
    pl.dataLoad(cacheStream);
    m_slaveCacheStream = 
      cacheManager.createCacheStream("slaveCSForGroupMaster", fplm, pl, false);
    try {
      // The count is read unsigned, giving 0..65535 before the bound check below.
      m_counter = cacheStream.readShort() & 0xffff;
    } catch (IOException e) {
      throw new PageSystemCorruptError("GroupMaster:load()");
    }
    
    if (m_counter > GROUP_MAX_ID_NUM) {
      throw new PageSystemCorruptError("GroupMaster:load()" +
                                       "::The groups count overflows");
    }
    // Load all the groups
    String name;
    Group g;
    new PageLocation(-1);
    for (int i=0; i<m_counter; i++) {
      pl.dataLoad(cacheStream);
      // A null location marks a deleted id; the slot stays null so the vector index always equals
      // the group id number.
      if (!pl.isNull()) {
        name = "Group " + i;
        g = Group.getGroup(name, i, m_pageManagerImpl, pl);
        m_vGroups.insertElementAt(g, i);
      } else 
        m_vGroups.insertElementAt(null, i);
    }
  }  
    
  //Only load the slave cache stream
  private void loadGPFL(CacheStream slaveCacheStream) {
    FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();   
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();   
    // Sub-page list first, then normal list; this order must match saveGPFL.
    fplm.getSubPageFreeList().load(slaveCacheStream);
    fplm.getNormalPageFreeList().load(slaveCacheStream);
  }
  
  //Only save the slave cache stream
  private void saveGPFL(CacheStream slaveCacheStream) throws IOException {
    FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();   
    fplm.getSubPageFreeList().save(slaveCacheStream);
    fplm.getNormalPageFreeList().save(slaveCacheStream);
  }
  
  /**
   * Example: 3 groups give 10 + 3*6 = 28 bytes, which createGroup compares against the master
   * chain size.
   */
  public int calcPersistSize() {
    // Persisting all the PageLocations of the Groups
    return INFO_SIZE + (PRIMARY_ENTRY_PERSIST_SIZE * m_counter);
  }  
  
  private int calSizeSlave() {
    return m_pageManagerImpl.getGlobalFreePageListManager().calcPersistSize();
  }
  
  /**
   * Given the group id number, calculate the position in the byte buffer
   */
  private int calPosInCacheStream(int i) {
    // Skips the 6-byte slave location and the 2-byte counter; example: id 3 lands at 3*6 + 8 = 26.
    return (i * PRIMARY_ENTRY_PERSIST_SIZE) + 2 + 6;
  }  
  
  private int getAvailableGroupIdNum() throws MaxReachedException {
    // The lowest freed id is reused first; the counter grows only when no slot is free.
    for (int i=0; i<m_counter; i++) {
      if (m_vGroups.elementAt(i) == null) {
        return i;
      }
    }
    m_counter++;
    // Past 32000 the id space is full and MaxReachedException is thrown.
    if (m_counter > GROUP_MAX_ID_NUM) {
      m_counter--;
      throw new MaxReachedException(); 
    }
    return m_counter-1;
  }
  
  int createGroup() throws IOException, MaxReachedException {
    int groupIdNum = -1;
    FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
    synchronized (cacheManager) {
	  groupIdNum = getAvailableGroupIdNum();

	  // Create the group
	  Group g = Group.createGroup("newGroup", groupIdNum, m_pageManagerImpl); 
	  // A new id equals the vector size and is appended; a reused id overwrites its null slot.
	  if (groupIdNum >= m_vGroups.size()) {
		m_vGroups.addElement(g);
	  } else {
		m_vGroups.setElementAt(g, groupIdNum);
	  }

      // If the entries no longer fit, the master is deleted, rebuilt larger with a full save and
      // the boot record pointed at its new start; otherwise only this id's entry is patched in
      // place.
      PageLocation pageLocation = g.getStartingPageLocation();
      // store the page location in the master stream
      if (calcPersistSize() > m_masterCacheStream.chainSize()) {
        // Creating a new cache stream
        int oldChainSize = m_masterCacheStream.chainSize();
        // delete the old cache stream  
        m_masterCacheStream.deleting(null);
        // Example: a 104-byte chain becomes 104 + 104 = 208 bytes.
        int newSize = masterGrowSize(oldChainSize);
        m_masterCacheStream = 
          cacheManager.createCacheStream("masterCSForGroupMaster", fplm, newSize, true);
        save(m_masterCacheStream);
        m_pageManagerImpl.setGroupMasterPageLocation
          (m_masterCacheStream.getStartingPageLocation());
      } else {
        m_masterCacheStream.seek(calPosInCacheStream(groupIdNum));
        pageLocation.dataSave(m_masterCacheStream);
        // The counter at offset 6 is rewritten only when this id extended the range; a reused id
        // leaves it unchanged.
        if (groupIdNum == m_counter-1) {
		  // position of the group counter
		  m_masterCacheStream.seek(Constant.GroupMaster_GROUPS_COUNTER_POS);
		  try {
			m_masterCacheStream.writeShort(m_counter);
		  } catch (IOException e) {
			throw new PageSystemCorruptError("Can't increase the counter for group");
		  }
		}
      }  
      m_masterCacheStream.flushing(null);     
    }  
    return groupIdNum;
  }
  
  /** Returns the Group with the given id, or null if there is none */
  Group getGroup(GroupId groupId) {
    // Is it safe to directly access the volatile vector without handling
    // synchronization???
    if (groupId.getNum() < m_vGroups.size()) {
      // Null is returned both for a deleted id and for an id past the end.
      return (Group)m_vGroups.elementAt(groupId.getNum());
    } else {
      return null;
    }
  }  
  
  /** Enumerates all the Groups */
  Enumeration getGroupEnumeration() {
    // The enumeration includes null elements for deleted ids.
    return m_vGroups.elements();
  }   
  
  //Remove the group from the Vector and clear its entry in the master cache stream
  void deleteGroup(int groupNum) throws IOException {
    Group g = (Group) m_vGroups.elementAt(groupNum);
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
    synchronized (cacheManager) {
      // The slot is cleared but m_counter is kept, so the id stays in the persisted range and
      // getAvailableGroupIdNum hands it out again.
      m_vGroups.setElementAt(null, groupNum);
      if(g!=null) {
        m_vGroups.setElementAt(null, groupNum);
    	  //make the change in master cache stream
        int pos = calPosInCacheStream(groupNum);
        // A -1 location over the entry keeps the slot empty on the next load.
        m_masterCacheStream.seek(pos);
        PageLocation pl = new PageLocation(-1);
        pl.dataSave(m_masterCacheStream);
        m_masterCacheStream.flushing(null);
      }
    }
  }
  
  void updateGroupPageLocation(int groupIdNum, PageLocation pl)
    throws IOException {
    // Overwrites only this id's entry; groupIdNum must already have one, i.e. be below m_counter.
    m_masterCacheStream.seek(calPosInCacheStream(groupIdNum));
    pl.dataSave(m_masterCacheStream);
    m_masterCacheStream.flushing(null);
  }

  void close() throws IOException {
    FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();   
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
    synchronized (cacheManager) {
      for (int i=0; i<m_vGroups.size(); i++) {
        Group g = (Group) m_vGroups.elementAt(i);
        if(g != null) g.close();
      }      
	  // check the size of slave stream persist size
      if (calSizeSlave() > m_slaveCacheStream.chainSize()) {
        // The new size is based on the required size, not the old chain: needing 1000 bytes gives
        // 924 + 1000 = 1924.
        int oldSize = calSizeSlave();
        int newSize = slaveGrowSize(oldSize);
          
        // Delete the old cache stream
        m_slaveCacheStream.deleting(null);
          
       // Creating a new cache stream
        m_slaveCacheStream = 
          cacheManager.createCacheStream("slaveCSForGroupMaster", fplm, 
                                               newSize, false);
        PageLocation newSlavePageLocation = m_slaveCacheStream.getStartingPageLocation();
          
        // Update the slave location stored in master stream
        m_masterCacheStream.seek(0);
        // Offset 0 of the master holds the slave location, so this keeps the next load pointing at
        // the new slave.
        newSlavePageLocation.dataSave(m_masterCacheStream);  
        m_masterCacheStream.flushing(null);
      } 
        
      // Always write the memory data to the disk.
      m_slaveCacheStream.reset();
      saveGPFL(m_slaveCacheStream);
      m_slaveCacheStream.flushing(null);
    }
  }
  
  /**
   * With the growth percent at 0 the product is always 0, so the result is always currentSize +
   * MASTER_MIN_SIZE.
   */
  private int masterGrowSize(int currentSize) {
    int growth = Math.max(MASTER_MIN_SIZE, currentSize * MASTER_GROWTH_PERCENT);
    return growth + currentSize;
  }  
  
  /**
   * Same rule as masterGrowSize: with growth 0 the result is currentSize + 924.
   */
  private int slaveGrowSize(int currentSize) {
    int growth = Math.max(SLAVE_MIN_SIZE, currentSize * SLAVE_GROWTH_PERCENT);
    return growth + currentSize;
  }    
  
  public Object takeASnapShot() 
  throws IOException {
    FreePageListManager fplm = 
    m_pageManagerImpl.getGlobalFreePageListManager();   
    CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
      
    // Take the statistics of the group master        
    PageManagerStatistics pms = new PageManagerStatistics();
    pms.m_fileSize = cacheManager.getFileSize();
      
    // Boot stream sizes are reported as 0 here.
    pms.bootStreamInternalSize 
    = 0;
    pms.bootStreamExternalSize 
    = 0;
    pms.m_numGroups = 0;
    // Counts only live groups; getGroupTotal also counts deleted slots.
    for (int i=0; i<m_vGroups.size(); i++) {
      if (m_vGroups.elementAt(i) != null)
        pms.m_numGroups++;
    }
    pms.m_vGroupStats = new Vector<GroupStatistics>();   
    for (int i=0; i<m_vGroups.size(); i++) {
      Group g = (Group) m_vGroups.elementAt(i);
      if (g != null) {
        pms.m_vGroupStats.addElement((GroupStatistics) g.takeASnapShot());
      }
    }
    //Global freelist statisitcs
    pms.m_globalSubFPLStats = 
    (SubPageFreeListStatistics) fplm.getSubPageFreeList().takeASnapShot();
    pms.m_normalPageFreeListStatistics = 
    (NormalPageFreeListStatistics) fplm.getNormalPageFreeList().takeASnapShot();
      
    return pms;
  }   
  
  /**
   * Includes null slots of deleted ids, so this is the id range, not the live group count.
   */
  int getGroupTotal()
  {
      return m_vGroups.size();
  }
  
  public void collect_T(Object scanInfo) throws IOException {
    //If the page is global or its page type is not 1,
    //go to global free list to collect the page. Else,  
    //go to Group Master to retrieve the Group and then its freePageListManager
    FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();
    PageScanInfo  si = (PageScanInfo) scanInfo;
      
    // Only non-global PT_FLYPAGE pages go to their group's own free page list manager; all others
    // go to the global one.
    if (si.isGlobal() || si.m_pageType != PageType.PT_FLYPAGE) {
      fplm.collect_T(scanInfo);
    } else {// For Group
      // m_groupNum must name a live group; a deleted slot yields null here.
      Group group = (Group)m_vGroups.elementAt(si.m_groupNum);
      group.getGroupFreePageListManager().collect_T(scanInfo);
    }
  }     
  
  public void buildPageMark(BVAllocated bv, BVFlyAllocated bvf) {
    FailUtil.internalAssert(bv != null);
    FailUtil.internalAssert(bvf != null);
      
    // The pages of both of the master's own streams are marked, then every live group's pages.
    PageManagerImpl.pageChecker(m_masterCacheStream.getPLCVector(),
                                bv, bvf);
    PageManagerImpl.pageChecker(m_slaveCacheStream.getPLCVector(),
                                bv, bvf);        
    Group g = null;
    for (int i=0; i<m_vGroups.size(); i++) {
      g = (Group) m_vGroups.elementAt(i);
      if(g != null) g.buildPageMark(bv, bvf);
    }
  }
  
  /**
   * The vector is the primary entry point to the list of groups. In
   * other words, each element in this vector represents a factory to create
   * a Group. 
   */
  private Vector m_vGroups = new Vector();
  private CacheStream m_masterCacheStream;
  private CacheStream m_slaveCacheStream;
  /**
   * Number of ids in the persisted range, deleted ones included; stored as a short at offset 6.
   */
  private int m_counter;
  
  //Master internal structure: the PageLocation of the slave cache stream,
  //the group counter as a short, then one PageLocation per group.
  private static final int INFO_SIZE = 10;
  /**
   * The fixed offsets in calPosInCacheStream and the seek to 6 assume this 6-byte PageLocation
   * size.
   */
  private static final int PRIMARY_ENTRY_PERSIST_SIZE = 6;
  // The group id number MUST be unique within groupmaster since it can 
  // be reused.There's no such requirement on groupid.
  private static final int GROUP_MAX_ID_NUM = 32000;
  
  // Slave internal structure: the global free page lists.
  private static final int SLAVE_MIN_SIZE = 924;
  /**
   * With 0, slave growth is a fixed 924-byte step.
   */
  private static final int SLAVE_GROWTH_PERCENT = 0;
  
  // Master
  private static final int MASTER_MIN_SIZE = 104;
  /**
   * With 0, master growth is a fixed 104-byte step.
   */
  private static final int MASTER_GROWTH_PERCENT = 0;
  
  private PageManagerImpl m_pageManagerImpl;
}
