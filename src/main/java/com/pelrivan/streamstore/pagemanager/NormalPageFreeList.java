/*
 * Keeps one group's free normal pages in five category lists, one per page type from PT_4K to
 * PT_1M, and hands pages out. getAvailablePage pops a page from the requested category. If that
 * category is empty, dissolve splits the head page of the next bigger category into it; if that is
 * empty too, the FreePageListManager grows. buildPageChain calls getAvailablePage in a loop,
 * choosing each page type by getBestFit on the size still to cover. load, save and calcPersistSize
 * walk the categories in the same fixed order, so the persisted layout depends on that order.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Tracer;

import java.io.IOException;
import java.util.Vector;

/**
 Manages the free normal pages of one group, one list per page category:
 4K, 16K, 64K, 256K and 1M pages.
 */

public class NormalPageFreeList implements CacheStreamable, Statisticable, RecoverInfoReceiver {
    NormalPageFreeList(CacheManager cacheManager, FreePageListManager freePageListManager) {
        m_cacheManager = cacheManager;
        m_freePageListManager = freePageListManager;

        // Slots are filled through indexFor, so each type sits at its offset from PT_4K;
        // getCategoryList's fixed indices 0 to 4 assume the same order.
        m_aCatLists = new CategoryList[Constant.NPFL_INIT_CATEGORIES];

        m_aCatLists[indexFor(PageType.PT_4K)] = new CategoryList(PageType.PT_4K);
        m_aCatLists[indexFor(PageType.PT_16K)] = new CategoryList(PageType.PT_16K);
        m_aCatLists[indexFor(PageType.PT_64K)] = new CategoryList(PageType.PT_64K);
        m_aCatLists[indexFor(PageType.PT_256K)] = new CategoryList(PageType.PT_256K);
        m_aCatLists[indexFor(PageType.PT_1M)] = new CategoryList(PageType.PT_1M);
    }

    // Serialization

    public void load(CacheStream s) {
        byte pt = 0;
        // The loops here and below rely on PT_4K..PT_1M being consecutive byte values, the same
        // assumption indexFor makes; save must visit categories in the order load reads them.
        for (pt = PageType.PT_4K; pt <= PageType.PT_1M; pt++) {
            m_aCatLists[indexFor(pt)].load(s);
        }
    }

    public void save(CacheStream s) {
        byte pt = 0;
        for (pt = PageType.PT_4K; pt <= PageType.PT_1M; pt++) {
            m_aCatLists[indexFor(pt)].save(s);
        }
    }

    public int calcPersistSize() {
        int size = 0;

        byte pt = 0;
        for (pt = PageType.PT_4K; pt <= PageType.PT_1M; pt++) {
            size += m_aCatLists[indexFor(pt)].calcPersistSize();
        }
        return size;
    }

    ////////////////////////////////////////////////////

    /*
     * To get a new page (of certain size), take it from the free list.
     * If there is no such page, dissolve a page of the next bigger category;
     * if that category is empty as well, the FreePageListManager grows.
     */
    PageLocation getAvailablePage(byte pageType, boolean undoable) throws IOException {

        // indexFor throws PageSystemCorruptError for a type outside PT_4K..PT_1M, so a bad type
        // fails here before anything is popped.
        CategoryList catList = m_aCatLists[indexFor(pageType)];

        // For PT_1M, upCat returns PT_1M itself, so upperCatList is the same list; when it is
        // empty the code takes the grow branch.
        CategoryList upperCatList = m_aCatLists[(indexFor(upCat(pageType)))];

        if (catList.isEmpty()) {

            if (upperCatList == null || upperCatList.isEmpty()) {

                // no bigger free page either, so grow
                PageLocation pl = m_freePageListManager.grow(pageType, undoable);
                return pl;
            } else {
                // Splitting one upper page fills catList with several ids, so later requests of
                // this type are served without another split.
                dissolve(m_freePageListManager.getGroupNum(),
                        catList,
                        upperCatList,
                        m_cacheManager, undoable);

                if (catList.isEmpty()) {
                    throw new PageSystemCorruptError("After dissolving, there must be pages in this cateogory");
                }

                PageLocation pl = new PageLocation(catList.pop(), pageType);

                // Every page handed out gets a new cachable registered with the cache manager,
                // with the undoable flag passed through; grow's return value is passed back
                // unchanged.
                m_cacheManager.createNewCachable(pl.getPageType(),
                        pl.getBlockNum(),
                        m_freePageListManager.getGroupNum(), undoable);

                return pl;
            }
        } else {
            PageLocation pl = new PageLocation(catList.pop(), pageType);

            m_cacheManager.createNewCachable(pl.getPageType(),
                    pl.getBlockNum(),
                    m_freePageListManager.getGroupNum(),
                    undoable);

            return pl;
        }

    }

    // given a size, find the best fit page type to contain it;
    // returns 0 if there is none
    private byte getBestFit(int size) {
        byte type;

        // A size in a no-man zone is mapped directly by checkNoManZoneType; otherwise the scan
        // goes from the largest type down and picks the first type whose no-man upper bound lies
        // below the size.
        type = FreePageListManager.checkNoManZoneType(size);
        if (type == PageType.NONE_TYPE) {
            for (type = PageType.PT_1M; type >= PageType.PT_4K; type--) {
                if (FreePageListManager.getNoManUpperBound(type) < size)
                    return type;
            }

            type = PageType.NONE_TYPE;
        }
        return type;
    }

    // Appends pages to the chain until the remaining size is covered,
    // accounting for the page overhead and pointers of each new page.
    void buildPageChain(PageAllocInfo pai, Vector pls, boolean undoable) throws IOException {

        PageLocation pl;
        byte type;

        // Each pass first charges overhead to the total: 3 header bytes for every page and 6
        // pointer bytes for every page after the first. A second page therefore adds 9 bytes
        // before its type is chosen.
        while (pai.getRemainSize() > FreePageListManager.getNoManLowerBound((byte) 2) - 6) {
            // reserve 3 bytes of header for the page
            pai.incTotalSize(3);

            // 6 reserved for each new element in the chain after the first
            if (pls.size() >= 1) {
                pai.incTotalSize(6);
            }

            // If the remaining size lands where no type fits, charging 6 more bytes moves it past
            // that gap; a second failure is treated as corruption.
            type = getBestFit(pai.getRemainSize());
            if (type == PageType.NONE_TYPE) {
                // reserve 6 more bytes and try again
                pai.incTotalSize(6);
                type = getBestFit(pai.getRemainSize());
            }

            if (type == PageType.NONE_TYPE) {
                throw new PageSystemCorruptError("NONE_TYPE");
            }

            pl = getAvailablePage(type, undoable);
            pls.addElement(pl);
            // Recording the page's full size as allocated lowers the remaining size; the loop
            // stops once it drops to the lower bound minus 6.
            pai.incAllocSize(PageType.getSize(type));
        }

        // The loop must run at least once, so the starting remaining size has to exceed the loop
        // bound.
        FailUtil.internalAssert(pls.size() != 0);

        Tracer.trMe("pai.size = " + pai.getRemainSize());
    }

    private byte upCat(byte pageType) {
        // PT_1M has no bigger type, so it maps to itself; getAvailablePage relies on this to reach
        // the grow branch.
        byte upType = PageType.upType(pageType);
        if (upType == PageType.NONE_TYPE)// the largest type has no upper type
        {
            upType = PageType.PT_1M;
        }
        return upType;
    }

    // Takes the head page off upperCatList, splits it and adds
    // the resulting ids to catList.
    private static void dissolve(int groupNum,
            CategoryList catList,
            CategoryList upperCatList,
            CacheManager cm, boolean undoable) throws IOException {
        if (upperCatList.isEmpty()) {
            throw new PageSystemCorruptError("Before call dissolve(); the upperCatList must have pages");
        }
        byte originalType, targetType;

        originalType = catList.getPageType();
        int sizeInBlocks = PageType.getSizeInBlocks(originalType);

        originalType = upperCatList.getPageType();

        int upperSizeInBlocks = PageType.getSizeInBlocks(originalType);
        // rate is how many smaller pages fit in one upper page. For example, an upper page of 4
        // blocks split into 1-block pages gives rate 4.
        int rate = upperSizeInBlocks / sizeInBlocks;

        // The split ids are consecutive block runs from the popped head: with head 40,
        // sizeInBlocks 1 and rate 4, catList receives 40, 41, 42 and 43.
        int theOnlyOneId = upperCatList.pop();
        targetType = upperCatList.getPageType();

        // Cache operations in this loop pass false for undo, whatever the caller's undoable flag.
        cm.destroyCachable(targetType, theOnlyOneId, false);
        for (int i = 0; i < rate; i++) {
            int id = theOnlyOneId + sizeInBlocks * i;
            catList.add(id);
            CacheBlockRun c = (CacheBlockRun) cm.createNewCachable(originalType,
                    id,
                    groupNum, false);

            // originalType is reset to the upper list's type, so each create and destroy in the
            // loop uses the upper page type.
            originalType = upperCatList.getPageType();
            cm.destroyCachable(originalType, id, false);
        }
    }

    private int indexFor(byte ptype) {
        if (ptype >= PageType.PT_4K &&
                ptype <= PageType.PT_1M)
            return (int) ptype - PageType.PT_4K;


        throw new PageSystemCorruptError("Error::NormalPageFreeList::indexFor->pageType="
                + (int) ptype);
    }

    public CategoryList getCategoryList(byte pageType) {
        CategoryList categoryList;

        switch (pageType) {
            case PageType.PT_4K:
                categoryList = m_aCatLists[0];
                break;
            case PageType.PT_16K:
                categoryList = m_aCatLists[1];
                break;
            case PageType.PT_64K:
                categoryList = m_aCatLists[2];
                break;

            case PageType.PT_256K:
                categoryList = m_aCatLists[3];
                break;
            case PageType.PT_1M:
                categoryList = m_aCatLists[4];
                break;

            default:

                throw new PageSystemCorruptError("No such pageType");
        }
        return categoryList;
    }

    /**
     * free only returns the id to its own category. It throws for a type outside the five, as
     * getCategoryList does.
     */
    public void free(byte pageType, int pageId) {
        CategoryList catList = getCategoryList(pageType);
        catList.add(pageId);
    }

    public void dump() {
        CategoryList catList;
        byte pageType;
        System.out.println(">>>>NormalPageFreeList>>>>>>");
        for (pageType = PageType.PT_4K; pageType <= PageType.PT_1M; pageType++) {
            System.out.println(">>>>Category " + PageType.getTypeName(pageType) + ">>>>");
            catList = getCategoryList(pageType);
            catList.dump();
        }
    }


    // Statistical
    public Object takeASnapShot() {

        NormalPageFreeListStatistics normalPageFreeListStatistics = new NormalPageFreeListStatistics();
        normalPageFreeListStatistics.m_num4KFreePages = getCategoryList(PageType.PT_4K).getTotalPages();
        normalPageFreeListStatistics.m_num16KFreePages = getCategoryList(PageType.PT_16K).getTotalPages();
        normalPageFreeListStatistics.m_num64KFreePages = getCategoryList(PageType.PT_64K).getTotalPages();
        normalPageFreeListStatistics.m_num256KFreePages = getCategoryList(PageType.PT_256K).getTotalPages();
        normalPageFreeListStatistics.m_num1MFreePages = getCategoryList(PageType.PT_1M).getTotalPages();

        normalPageFreeListStatistics.m_numNormalFreePages = normalPageFreeListStatistics.m_num4KFreePages
                + normalPageFreeListStatistics.m_num16KFreePages
                + normalPageFreeListStatistics.m_num64KFreePages
                + normalPageFreeListStatistics.m_num256KFreePages
                + normalPageFreeListStatistics.m_num1MFreePages;

        // The free space is the sum of page size times free count for each category, computed in
        // int.
        normalPageFreeListStatistics.m_totalInternalNormalFreeSpace = PageType.getSize(PageType.PT_4K) * normalPageFreeListStatistics.m_num4KFreePages
                + PageType.getSize(PageType.PT_16K) * normalPageFreeListStatistics.m_num16KFreePages
                + PageType.getSize(PageType.PT_64K) * normalPageFreeListStatistics.m_num64KFreePages
                + PageType.getSize(PageType.PT_256K) * normalPageFreeListStatistics.m_num256KFreePages
                + PageType.getSize(PageType.PT_1M) * normalPageFreeListStatistics.m_num1MFreePages;

        return normalPageFreeListStatistics;
    }

    public void collect_T(Object params) {
        // Scanning is allowed only when this list belongs to the global free-page list manager;
        // psi selects which category is scanned.
        FailUtil.internalAssert(m_freePageListManager.isGlobal());

        PageScanInfo psi = (PageScanInfo) params;

        getCategoryList(psi.m_pageType).collect_T(psi);
    }

    //--Reading--------------------------------------------------------

    public void emptyForRecovery() {
        // The initial value is overwritten by the loop; every category is emptied in the same
        // order used for load and save.
        byte pt = 2;
        for (pt = PageType.PT_4K; pt <= PageType.PT_1M; pt++) {
            m_aCatLists[indexFor(pt)].emptyForRecovery();
        }
    }

    ////////////////////////////////////////////////////

    //--Data Field ------------------------------------------
    private CategoryList[] m_aCatLists;
    private CacheManager m_cacheManager;
    private FreePageListManager m_freePageListManager;
    //-----------------------------------------------------
}
