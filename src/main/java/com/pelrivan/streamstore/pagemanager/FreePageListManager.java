package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.Tracer;

import java.io.IOException;
import java.util.Vector;

/**
 * Splits allocations between the sub page free list (FlyCacheBlock subpages) and the normal page
 * free list (whole pages).
 */
class FreePageListManager implements CacheStreamable, RecoverInfoReceiver{

  private SubPageFreeList     m_spfl; // sub page free list
  private NormalPageFreeList  m_npfl;
  private CacheManager        m_cacheManager;
  private int                 m_groupNum;

  // m_groupNum only has the following three values:
	//    1.-2  the FreePageListManager's creating is incomplete
  //    2.-1  the FreePageListManager is corresponding to the Global FreePageList
  //    3.others the FreePageManager is corresponding to a local free page list.  

  FreePageListManager(int p_groupNum, CacheManager p_cacheManager,
                                             NormalPageFreeList p_normalFPL) {
    m_cacheManager = p_cacheManager;
    m_npfl = p_normalFPL;
    m_spfl = new SubPageFreeList(this);
    m_groupNum = p_groupNum;

    if (m_groupNum == -2)
      m_groupNum = p_groupNum;
  }

  FreePageListManager(int p_groupNum, CacheManager cacheManager) {
    m_cacheManager = cacheManager;
    m_npfl = new NormalPageFreeList(m_cacheManager, this);
    m_spfl = new SubPageFreeList(this);
    m_groupNum = p_groupNum;
  }

  SubPageFreeList getSubPageFreeList() {
    return m_spfl;
  }

  /**
   * The order must match save: for the global list, NPFL comes before SPFL.
   */
  public void load(CacheStream cs) {
    if (isGlobal()){
      m_npfl.load(cs);
      m_spfl.load(cs);
    } else {
      // a local list only loads SPFL
      m_spfl.load(cs);
    }
  }

  public void save(CacheStream cs) {
    if (isGlobal()) {
      m_npfl.save(cs);
      m_spfl.save(cs);
    } else {

      m_spfl.save(cs);
    }
  }

  public int calcPersistSize() {
    return (isGlobal() ? m_npfl.calcPersistSize() : 0) + m_spfl.calcPersistSize();
  }

  NormalPageFreeList getNormalPageFreeList() {
    return m_npfl;
  }
  
  private byte calCacheStreamType(int size) {
    // The request plus the 1 byte added in getPLCVector case 1 must fit in one fly block's data
    // area, getSize(1) - 515 bytes.
    if (fallBeforeNoManZone(size + 1, PageType.PT_4K)) {
      return 1; // one page
    } else {
      return 2; // page location chain
    }
  }

  // note that if size < lowerboud, return true, it is handled by spfl
  private boolean fallBeforeNoManZone(int size, byte page_type) {
    if (size <= getNoManLowerBound(page_type))
      return true;
    else
      return false;
  }

  // note that if size > upperboud, return true, it is handled by npfl
  // this method is NOT used.
  private boolean fallAfterNoManZone(int size, byte page_type) {
    if (size > getNoManUpperBound(page_type))
      return true;
    else
      return false;
  }

  // if size belongs to NoManZone, then it returns specific page_type. e.g. 4k, 8k, 16k, 24K or 48k
  // o.w. it returns 0
  /*package*/ static byte checkNoManZoneType(int size) {
    // Returns the smallest page type whose open range (lower bound, page size - 1) holds size. A
    // size equal to either bound yields 0.
    for (byte page_type = PageType.PT_4K; page_type <= PageType.PT_1M; page_type++) {
      if (size > getNoManLowerBound(page_type) && size < getNoManUpperBound(page_type))
        return page_type;
    }
    return PageType.NONE_TYPE;
  }

  /*package*/ static int getNoManUpperBound(byte page_type) {
    int upperBound = -1;
    switch (page_type) { // beyond this upper bound, NPFL will handle it.
      case PageType.PT_4K:
        // The upper bound is one below the page size of that type.
        upperBound = PageType.getSize(PageType.PT_4K) - 1;
        break;
      case PageType.PT_16K:
        upperBound = PageType.getSize(PageType.PT_16K) - 1;
        break;
      case PageType.PT_64K:
        upperBound = PageType.getSize(PageType.PT_64K) - 1;
        break;
      case PageType.PT_256K:
        upperBound = PageType.getSize(PageType.PT_256K) - 1;
        break;
      case PageType.PT_1M:
        upperBound = PageType.getSize(PageType.PT_1M) - 1;
        break;
      default:
        throw new PageSystemCorruptError("Wrong PageType " + page_type);
    }
    return upperBound;
  }

  /*package*/ static int getNoManLowerBound(byte page_type) {
    int lowerBound = -1;
    switch (page_type) { // below this lower bound, SPFL will handle it.
      case PageType.PT_4K:
        // Type 2's lower bound is the data space of one FlyCacheBlock: the block size minus its
        // 515-byte header.
        lowerBound = PageType.getSize(PageType.PT_FLYPAGE)
                     - Constant.FlyCacheBlock_TOTAL_OVER_HEAD;
        break;
      case PageType.PT_16K:
        // Each higher lower bound is 3 pages of the previous type, minus 3 bytes, plus the
        // previous bound. For type 3 that is 3 * getSize(2) - 3 + the type 2 bound.
        lowerBound = PageType.getSize(PageType.PT_4K) * (1 + 2)
                     - (1 + 2)
                     + getNoManLowerBound(PageType.PT_4K);
        break;
      case PageType.PT_64K:
        lowerBound = PageType.getSize(PageType.PT_16K) * (1 + 2)
                     - (1 + 2)
                     + getNoManLowerBound(PageType.PT_16K);
        break;
      case PageType.PT_256K:
        lowerBound = PageType.getSize(PageType.PT_64K) * (1 + 2)
                     - (1 + 2)
                     + getNoManLowerBound(PageType.PT_64K);
        break;
      case PageType.PT_1M:
        lowerBound = PageType.getSize(PageType.PT_256K) * (1 + 2)
                     - (1 + 2)
                     + getNoManLowerBound(PageType.PT_256K);
        break;
      default:
        throw new PageSystemCorruptError("Wrong PageType " + page_type);
    }
    return lowerBound;
  }

  /**
   * The caller should catch PageSystemCorruptError if there is something
   * wrong.
   */  
  Vector getPLCVector (int pageChainSize, boolean isLocal) throws IOException {

    // Only traces whether this list is global or local.
    this.name();
    Vector pLVector = new Vector(1, 1);
    PageAllocInfo pgAllocInfo = new PageAllocInfo();
    pgAllocInfo.setTotalSize(pageChainSize);
    pgAllocInfo.setAllocSize(0);

    switch (calCacheStreamType(pageChainSize)) {

      case 1:
        // One extra byte is counted when the chain is a single subpage.
        pgAllocInfo.incTotalSize(1);
        m_spfl.allocateSinglePageChain(pgAllocInfo, pLVector);
        break;
      case 2:
        // 5 bytes are counted for a chain built from whole pages, and 6 more if the remainder
        // needs a subpage.
        pgAllocInfo.incTotalSize(5);
        m_npfl.buildPageChain(pgAllocInfo, pLVector, isLocal);
        if (pgAllocInfo.getRemainSize() > 0) {
          pgAllocInfo.incTotalSize(6);
          m_spfl.appendPageChain(pgAllocInfo, pLVector);
        }
        break;
      default:
        break;
    }
    return  pLVector;
  }

  // NPFL: free the CategoryList and corresponding CacheBlockRun.
  // SPFL: free sub page along the way.
  void freePageLocationChain(PMTransaction p_transaction, Vector  pLVector ) throws IOException {

    PageLocation pl;
    byte pageType;
    
    // Delete in reverse order since that is the way they were added.
    for (int i=pLVector.size()-1; i>=0 ; i--) {
      pl = (PageLocation) pLVector.elementAt(i);
      pageType = pl.getPageType();
      if (pageType != PageType.PT_FLYPAGE) {
        //NPFL
        CategoryList cl = m_npfl.getCategoryList(pageType);
        int blockNum = pl.getBlockNum();
        // The block number goes back to the category list of its type before the cached block is
        // dropped.
        cl.add(blockNum);

        CacheBlockRun cbr =  (CacheBlockRun) m_cacheManager.getCachable(pl, false);
        m_cacheManager.destroyCachable(pageType, blockNum, true);

      } else {
        // SPFL
        // the whole block is potentially freed due to the free of subpage.
        FlyCacheBlock fcb =  (FlyCacheBlock) m_cacheManager.getCachable(pl, false);

        // A fly block that cannot be fetched from the cache is treated as corruption.
        if (fcb == null) {
          throw new PageSystemCorruptError("FPLM.freePageLocationChain");
        }
        // Taken before freeing, so addFree gets both the old and the new free totals of the block.
        int oldFreeCount = fcb.getFreeCount();
        fcb.freeSubPage(p_transaction, pl.getSubPageNum());

        m_spfl.addFree(fcb.getBlockNum(), fcb.getFreeCount(), oldFreeCount);
      }
    }
  }

  /**
    * A PLC has one or more pages within it.
    * This method recovers which pages are still being used.
    */
  public void collect_T(Object cacheStreamLocation) throws IOException {

    PageScanInfo pSInfo = (PageScanInfo) cacheStreamLocation;
    // PT_FLYPAGE pages are subpages and go to SPFL; other valid types go to NPFL.
    if (pSInfo.m_pageType == PageType.PT_FLYPAGE) {
      m_spfl.collect_T(cacheStreamLocation);
    } else if (PageType.isValidPageType(pSInfo.m_pageType)){
      m_npfl.collect_T (cacheStreamLocation);
    } else {
      throw new PageSystemCorruptError("Something wrong");
    }
  }


  PageLocation grow(byte page_type, boolean isLocal) throws IOException {
    // create CBR and put into cacheManger.cache
    int block_num = m_cacheManager.createNewPage(page_type, getGroupNum(), isLocal);
        return new PageLocation(block_num, page_type);
  }

  void name() {
    if (this.isGlobal()) {
      Tracer.trMe("Global FPLM");
    } else {
      Tracer.trMe("Local FPLM");
    }
  }

  void dump() {
    Tracer.trMeMe("...DUMP...The GlobalFreePageList....");
    Tracer.trMeMe("...NPFL...dumping...");
    m_npfl.dump();
    Tracer.trMeMe("...SPFL...dumping...");
    m_spfl.dump();
  }

  /**
   * frozen the FlyCacheBlock vector from the SPFL and turns each
   * block back into a 4K page.
   */  
  void freeze() throws IOException {
    
    Vector flyPageVector = m_spfl.getFlyPageVector();
    // transform from FCB to NCFP

    CategoryList cl = m_npfl.getCategoryList(PageType.PT_4K);
    for (int i =0; i < flyPageVector.size(); i++) {
      // Each fly block gets its type byte overwritten, joins the category list for page type 2,
      // and is then dropped from the cache.
      int blockNum = ((FreePage) flyPageVector.elementAt(i)).getBlockNum();

      FlyCacheBlock fcb = (FlyCacheBlock) m_cacheManager.getCachable(blockNum, PageType.PT_FLYPAGE, false);
      fcb.deleteTo4K();

      cl.add(blockNum);
      m_cacheManager.destroyCachable(PageType.PT_FLYPAGE, blockNum, false);
    }
  }

  /**
   * -1 means it is a global FPL 
   * -2 means it is still in the process of being created.
   *     We need -2 since the FreePageManager object must be created before
   *     the FlyCacheBlock is formed and this means that the fields that get
   *     set based on the FlyCacheBlock must have a default initialized
   *     value and -1 is ambiguous.
   */
  int getGroupNum() {
    // -2 and every other value come back unchanged.
    if (m_groupNum == -2) {
      return -2;
    }
    return m_groupNum;
  }
  boolean isGlobal() {
    // Only -1 marks the global list.
    if (m_groupNum == Constant.Cachable_GLOBAL_GROUPID_CODE) {
      return true;
    } else {
      return false;
    }
  }
  CacheManager getCacheManager() {
    return m_cacheManager;
  }
}
