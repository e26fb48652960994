package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.Collections;
import com.pelrivan.sys.util.Tracer;

import java.io.IOException;
import java.util.Vector;

/**
 * Free list of flypages, one FreePage (block number, free count) per flypage. It is kept in
 * Collections.binarySearch order, so every insert must go through the binary search.
 */
class SubPageFreeList implements CacheStreamable, Statisticable, RecoverInfoReceiver {

 private Vector m_theSortedList;
 private FreePageListManager m_freePageListManager;

// This is the constructor
SubPageFreeList (FreePageListManager host) {
  m_freePageListManager = host;
  m_theSortedList = new Vector();
}

/**
 * Appends to the current contents. The count comes first, then count entries. Any IOException
 * becomes PageSystemCorruptError.
 */
public void load(CacheStream inStream) {
 int count = 0;
 int i = 0;
 try {
   count = inStream.readInt();
   for (i = 0; i < count; i++) {
     FreePage afp = new FreePage();
     afp.load(inStream);
     m_theSortedList.addElement(afp);
   }
 } catch (IOException ex) {
   throw new PageSystemCorruptError(
     "SubPageFreeList loading the counter" + count);
 }
}

public void save(CacheStream outStream){
 int i = 0;
 try {
   outStream.writeInt(m_theSortedList.size());
   for (i = 0; i < m_theSortedList.size(); i++) {
     ((FreePage) (m_theSortedList.elementAt(i))).save(outStream);
   }
 } catch (IOException ex1) {
   throw new PageSystemCorruptError(
     "Write the count for the SubPage Error" + m_theSortedList.size());
 }
}

/**
 * A 4-byte count plus 6 bytes per entry. With 3 flypages that is 4 + 18 = 22 bytes.
 */
public int calcPersistSize() {
  return (4 + FreePage.PERSIST_SIZE * (m_theSortedList.size()));
}

  // The method used to shift the freecount of a flypage.
  // It happens when you release or alloc a subpage within a flypage
  // Note: it's not for a new flypage or destroyed flypage because
  // either of them involves changes in NormalPageFreeList
  void addFree(int freePageNum, int freeAmount, int oldFreeAmount) {
    int ifrom = 0, icur = 0;
    FreePage fpPrepare = new FreePage();
    fpPrepare.setBlockNum(freePageNum);
    fpPrepare.setFreeCount((short) oldFreeAmount);

    // The hit can be any entry with the old free count. The scan below looks for the one with
    // freePageNum.
    int found = Collections.binarySearch(m_theSortedList, fpPrepare);
    if (Collections.isFound(found))
      ifrom = Collections.insertionPoint(found);
    else {
      throw new PageSystemCorruptError("the flypage is lost");
    }

    // 1 start the search at the binary search hit
    icur = ifrom;
    FreePage fp = (FreePage) m_theSortedList.elementAt(icur);
    // 2 binary searching resulted the same amout, otherwise there should be big error
    // Not suppoesed to happen
    if (fp.getFreeSize() != oldFreeAmount)
      throw new PageSystemCorruptError("Error binarySearch Problem");
    // The direction
    int iscan = -1; // -1 heading to start, 1 heading to end
    boolean blockFound = true;

    while (true) {
      // no entry is left after the hit
      if (icur == m_theSortedList.size()) {
        blockFound = false;
        break;
      }
      // 2 see the entry pointed
      fp = (FreePage) m_theSortedList.elementAt(icur);
      // 3 see if its a match
      if (fp.getBlockNum() == freePageNum)
        break;
      // 4 otherwise keep searching
      // At the end of the list?
      if (icur == m_theSortedList.size() - 1 && iscan > 0) {
        // Reaching the last index while heading to the end means there is no match.
        if (iscan > 0) {
          blockFound = false;
          break;
        }
      } else if (icur == 0) {
        // At index 0 the scan turns around. The step below makes the next entry checked ifrom + 1.
        iscan = 1;
        icur = ifrom;
      } else if (fp.getFreeSize() != oldFreeAmount) {
        // Leaving the run of equal counts while heading forward means the entry is missing.
        if (iscan == 1) {
          throw new PageSystemCorruptError(
            "Error Can not find a match SubPageFreeList:free:"
              + freePageNum);
        }
        icur = ifrom;
        iscan *= -1;
      }

      icur += iscan;
    }

    // the flypage is not in the list
    if (blockFound == false) {
      throw new PageSystemCorruptError(
        "Can't find the object");
    }

    // move the entry to the position of its new free count
    m_theSortedList.removeElementAt(icur);
    fp.setFreeCount(freeAmount);
    icur = Collections.binarySearch(m_theSortedList, fp);
    int toUpdate = Collections.insertionPoint(icur);
    if (toUpdate == m_theSortedList.size())
      m_theSortedList.addElement(fp);
    else
      m_theSortedList.insertElementAt(fp, toUpdate);
    Tracer.trMeMe("SubPage-Free Index: " + icur + " Size:" + m_theSortedList.size());
  }

  /**
   * Takes the entry at the search position for requestSize. If there is none, it turns a fresh 4K
   * page into a flypage. The entry is always reinserted with its new free count.
   */
  private PageLocation getAvailablePage(int requestSize) throws IOException  {
    int askSize = (requestSize);
    PageLocation pl;
    CacheManager cm = m_freePageListManager.getCacheManager();

    // 1. Did Binary search
    FreePage freepage = new FreePage();
    freepage.setFreeCount(requestSize);
    int index = Collections.binarySearch(m_theSortedList, freepage);
    if (index < 0) {
      // Getting Index when Unfound!!
      index = Math.abs(index + 1);
    }
    FlyCacheBlock fcb = null;
    // There is no suitable in the flyfreelist. Let's get a upgraded Flypage to suplement
    if (index == m_theSortedList.size()) {
      pl =
        m_freePageListManager.getNormalPageFreeList().getAvailablePage(PageType.PT_4K, false);
      // convert the normal page into the fly page
      cm.destroyCachable(pl.getPageType(), pl.getBlockNum(), false);
      // 2. upgrade the page type , block , and flypage
      pl.setPageType(PageType.PT_FLYPAGE);
      freepage.setBlockNum(pl.getBlockNum());
      // 4. create one flypage in the cache
      fcb = (FlyCacheBlock) cm.createNewCachable(PageType.PT_FLYPAGE, pl.getBlockNum(), m_freePageListManager.getGroupNum(), false);
    } else {
      // 2. get the flypage
      freepage = (FreePage) m_theSortedList.elementAt(index);
      // 3. delete it in current index
      m_theSortedList.removeElementAt(index);
      // 4. prepare for flushing out the flypage
      int thepagenum = freepage.getBlockNum();
      pl = new PageLocation(thepagenum, PageType.PT_FLYPAGE);
      // 5. get the flypage
      fcb = (FlyCacheBlock) cm.getCachable(pl, false);
      // 6. check the stored free count against the flypage
      if (fcb.getFreeCount() != freepage.getFreeSize()) {
        // The entry is put back so that dump lists it before the error is thrown.
        m_theSortedList.addElement(freepage);
        dump();
        throw new PageSystemCorruptError("SPFL:getAvailablePage");
      }
    }
    // 5. get a subpage
    int sitenum = fcb.getSubPage(askSize);
    pl.setSubPageNum(sitenum);
    // 6. Update the free page info
    askSize = fcb.getFreeCount();
    freepage.setFreeCount((short) askSize);
    // 7. Update FreePageStore
    int newFreeIndex = Collections.binarySearch(m_theSortedList,freepage);
    if (newFreeIndex < 0) {
      newFreeIndex = Math.abs(newFreeIndex + 1);
    }
    if (newFreeIndex == m_theSortedList.size()) {
      m_theSortedList.addElement(freepage);
    } else {
      m_theSortedList.insertElementAt(freepage, newFreeIndex);
    }
    // 8. return the PageLocation
    return pl;
  }

  void appendPageChain(PageAllocInfo pai, Vector v) throws IOException {
    int askSize = pai.getRemainSize();
    // Only requests up to the PT_4K no-man lower bound are served from flypages. Larger requests
    // throw.
    if (askSize <= FreePageListManager.getNoManLowerBound( PageType.PT_4K)) {
      PageLocation pl = getAvailablePage(askSize);
      v.addElement(pl);
      pai.incAllocSize(askSize);
    } else {
      throw new PageSystemCorruptError(
        "SubPageFreeList:appendPageChain::SubPageSize can not bigger than allowed maximum size"
          + pai.getRemainSize());
    }
  }

  void allocateSinglePageChain(PageAllocInfo pai, Vector v) throws IOException
   {
    // The whole remaining size is allocated as one subpage, with no size check here.
    int ask_size = pai.getRemainSize();
    PageLocation pl = getAvailablePage((short) ask_size);
    v.addElement(pl);
    pai.incAllocSize(ask_size);
  }

  void dump() {
    System.out.println(">>The FreePageList Dump...");
    for (int i = 0; i < m_theSortedList.size(); i++) {
      FreePage fp = (FreePage) m_theSortedList.elementAt(i);
      int site = fp.getBlockNum();
      System.out.print("  >#" + site + " with size" + fp.getFreeSize());
      System.out.println();
    }
  }

  /**
   * Returns the live list. A caller that changes it can break the sort order.
   */
  Vector getFlyPageVector() {
    return m_theSortedList;
  }

  // to take a snapshot 
  public Object takeASnapShot() {
   SubPageFreeListStatistics sps = new SubPageFreeListStatistics(); 
   sps .m_numFlyPages = m_theSortedList.size();
   sps .m_totalFreeSpace = 0;
   for (int i = 0; i < m_theSortedList.size(); i++) {
     FreePage fp = (FreePage) m_theSortedList.elementAt(i);
     // For example, counts of 100 and 200 give a total of 300.
     sps.m_totalFreeSpace +=fp.getFreeSize();
   }
  return sps; 
 }
 
 // clears the list so that recovery can rebuild it through collect_T
 void emptyForRecovery () {
   m_theSortedList.removeAllElements();
 }
 
 /**
  * Called per scanned flypage, after emptyForRecovery. Each entry is placed at its sorted
  * position.
  */
 public void collect_T(Object obj) {
   PageScanInfo pgi = (PageScanInfo) obj;
   FreePage fpp = new FreePage(pgi.m_blockNum, (short) pgi.m_freeSpace);
   int freeLocation = Collections.binarySearch(m_theSortedList, fpp);
   int insertLocation = Collections.insertionPoint(freeLocation);
   // keep the list sorted (binary search)
   if (insertLocation == m_theSortedList.size())
     m_theSortedList.addElement(fpp);
   else
     m_theSortedList.insertElementAt(fpp, insertLocation);
 }
  
}
