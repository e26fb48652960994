/*
 * Manages one page store file for the stream store. It creates, opens read-write, opens read-only
 * or recovers the file, and keeps a boot record in a boot cache stream at a fixed start block. The
 * boot record holds the file header with its boot flag, the group master page location and the
 * commit log page location. Group, page stream and transaction work is passed on to a GroupMaster
 * and a PMTransactionManager, and most calls hold the CacheManager's monitor. Opening writes the
 * open flag and close writes the close flag, so a file whose stored flag is not close refuses a
 * normal open. Recovery switches the shared static mode, reopens the file and rebuilds free lists
 * from page-mark bit vectors.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.InvalidFileException;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.MissingCloseException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * PageManager class manages Groups.
 *
 */
public class PageManagerImpl extends PageManager implements CacheStreamable, PageMarking {

    /**
     * File header holding the boot flag; it is the first item of the boot record in both load and
     * save.
     */
    FileHeader m_fhdr;

    /**
     * Global free page lists; rebuildGlobalFreePageList empties and refills both of its lists
     * during recovery.
     */
    private FreePageListManager m_globalFreePageListManager;
    /**
     * Stream holding the boot record. setAndFlush rewrites it from the start, while
     * setGroupMasterPageLocation, switchOnCommitLog and releaseCommitLog patch fixed offsets
     * inside it.
     */
    private CacheStream m_bootCacheStream;
    /**
     * Besides caching pages, this object is the monitor that nearly every method synchronizes on;
     * kill sets it to null.
     */
    private CacheManager m_cacheManager;
    /**
     * Bound to this instance in the constructor; a commit-state recovery replaces it with a fresh
     * manager before rolling back.
     */
    private PMTransactionManager m_transactionManager;
    private File m_fileName;


    /**
     * Filled by load; when still null, save falls back to the group master's starting location.
     */
    private PageLocation m_pageLocationForGroupMaster;
    /**
     * A PageLocation(-1) stands for no active commit log; save creates one when the field is null.
     */
    private PageLocation m_commitLogPageLocation;
    // m_MODE 1 is the normal situation, m_MODE 2 is the recover situation

    private PageManagerImpl() {
	// Field initializers run before this body, so m_isValid is already true and m_mode already 1
	// when the setters below assert on them.
	m_fhdr = new FileHeader();
        // The transaction manager keeps a reference to this page manager.
        m_transactionManager = new PMTransactionManager(this);
        if (m_MODE != Constant.PageManager_NORMAL_MODE) {
            new BVAllocated();
            new BVFlyAllocated();
        }
    }

    /**
     * Builds a fresh file and returns it in open state, so close() must run before the file can be
     * opened normally again. Passing true for noSync turns syncing off.
     */
    static PageManagerImpl createFileImpl(File file, boolean noSync) throws IOException {
	// Files can only be created while the shared mode is normal, not during recovery.
	FailUtil.internalAssert (m_MODE == Constant.PageManager_NORMAL_MODE);
	PageManagerImpl pmgr = new PageManagerImpl();
	CacheManager cman = new CacheManager (file);
	// setSync gets the negation, so passing true for noSync turns syncing off, like mode bit 4
	// in openFileImpl.
	cman.setSync(!noSync);

        // The whole setup runs under the same monitor that later calls use.
        synchronized (cman) {

	    cman.createFile();


	    // The free list manager must be installed before the boot stream is created, because
	    // createCacheStream takes it as its page source.
	    FreePageListManager flmgr = new FreePageListManager(-1, cman);
	    pmgr.setCacheManager(cman);
	    pmgr.setFreePageListManager (flmgr);

	    // Boot_CS_SIZE is the same fixed size that calcPersistSize reports.
	    CacheStream cs = cman.createCacheStream ("BootCs_Create", flmgr, Constant.Boot_CS_SIZE, false);
	    pmgr.setBootCacheStream (cs);

	    // The flag is set before anything is saved, so the first boot record on disk already marks
	    // the file as open.
	    pmgr.setFileFlag (Constant.Boot_FLAG_OPEN);
	    GroupMaster groupMaster = new GroupMaster(pmgr);
            groupMaster.init ();
	    // Installing the group master first lets save fall back to its starting location while
	    // m_pageLocationForGroupMaster is still null.
	    pmgr.setGroupMaster (groupMaster);

	    // Like setAndFlush, reset precedes save so the full record is written, and flushing pushes
	    // it to the file.
	    cs.reset();
	    pmgr.save (cs);
	    cs.flushing(null);

	    return pmgr;
	}
    }

    // mode bit 1 clear opens the file read-only, mode bit 4 set turns syncing off
    static PageManagerImpl openFileImpl (File file, byte mode) throws IOException, FileNotFoundException, MissingCloseException {

	// Stays null until the manager exists, so the catch blocks below know whether there is a file
	// handle to close.
	PageManagerImpl pmgr = null;
        try {
            // Read-only opens take a separate path before any write-mode object is built.
            if ((mode & 1) == 0) {
                return openFileReadOnly (file);
            }
	    pmgr = new PageManagerImpl();
	    CacheManager cman = new CacheManager (file);

	    // Bit 4 of mode clear means syncing stays on; for example, mode 5 opens read-write with
	    // syncing off.
	    cman.setSync((mode & 4) == 0);
            synchronized (cman) {
                // The static mode chooses between a normal open and a recovery open.
                if (m_MODE == Constant.PageManager_NORMAL_MODE) {

                    cman.openFile(mode);
                    FreePageListManager flmgr = new FreePageListManager(-1, cman);
                    pmgr.setCacheManager(cman);
                    pmgr.setFreePageListManager(flmgr);

                    // The boot record always sits on the fixed start block, addressed as fly page
                    // 0.
                    PageLocation pl = new PageLocation (Constant.Boot_START_BLOCK_NUMBER, PageType.PT_FLYPAGE, 0);
                    CacheStream cs = null;
                    try {
                        // A file whose boot stream cannot be read is reported as
                        // InvalidFileException rather than as a plain IO error.
                        cs = cman.createCacheStream("bootCS_Open", flmgr, pl, false);
                    } catch (java.io.IOException e) {
                        throw new InvalidFileException();
                    }

                    pmgr.setBootCacheStream(cs);
                    cs.reset();
                    pmgr.load(cs);

                    // Any flag other than close, including the commit flag, means the file was not
                    // shut down cleanly or is already open; the MissingCloseException catch closes
                    // the file handle.
                    if (pmgr.isOpenState()) {
                        // This could happen when last file openess crashes or when user attempts to open the same file twice.
                        // need to be recovered first.
                        Tracer.trMe("OpenFile Error: This Could happen when last file openess crashes or when user attempts to open the same file twice.");
                        throw new MissingCloseException();
                    }
                    // The open flag is written to disk before the groups load, so a crash from
                    // here on leaves the file marked open.
                    pmgr.setAndFlush(Constant.Boot_FLAG_OPEN);

                    GroupMaster groupMaster = new GroupMaster(pmgr);
                    groupMaster.loading();
                    pmgr.setGroupMaster(groupMaster);

                    return pmgr;
                } else if (m_MODE == Constant.PageManager_RECOVER_MODE) {
                    // Recovery opens without the open-flag check, because recovering files that
                    // are left open is its job.
                    cman.openFile(mode);

                    FreePageListManager flmgr = new FreePageListManager(-1, cman);
                    pmgr.setCacheManager(cman);
                    pmgr.setFreePageListManager(flmgr);

                    CacheStream cs = cman.createCacheStream("bootCS_Open", flmgr, new PageLocation(Constant.Boot_START_BLOCK_NUMBER, PageType.PT_FLYPAGE, 0), false);
                    pmgr.setBootCacheStream (cs);
                    pmgr.load(cs);

                    pmgr.m_isValid = true;
                    GroupMaster groupMaster = new GroupMaster(pmgr);
                    // The group master loads in its recovery form here instead of with loading().
                    groupMaster.loadingForRecovery ();
                    pmgr.setGroupMaster(groupMaster);

                    // A commit-state file must record a commit log location, and the new
                    // transaction manager rolls that unfinished commit back.
                    if (pmgr.isCommitState()) {
                        FailUtil.internalAssert (pmgr.getCommitLogPageLocation() != null);
                        PMTransactionManager ptmgr = new PMTransactionManager(pmgr);
                        pmgr.setTransactionManager(ptmgr);
                        ptmgr.recoverTxnRollBack ();
                    } else {
                        // A file that was closed cleanly and is not mid-commit needs no further
                        // recovery work here.
                        if (!pmgr.isOpenState()) {
                            return pmgr;
                        }
                    }
                    // From this point the commit log location is expected to report isNull.
                    FailUtil.internalAssert (pmgr.getCommitLogPageLocation().isNull());
                    return pmgr;
                } else {
                    // Any other static mode value is treated as corruption.
                    throw new PageSystemCorruptError("The system has no modes besides NORMAL and RECOVER");
                }
            }
        } catch (MissingCloseException e) {
            // pmgr is null when the read-only path threw, and openFileReadOnly has already closed
            // its own file in that case.
            if (pmgr != null) {
                pmgr.getRandomAccessFile().close();
            }
            throw e;
        } catch (IOException e) {
            // The cache manager check prevents a NullPointerException in getRandomAccessFile when
            // the failure came before setCacheManager.
            if (pmgr != null && pmgr.m_cacheManager != null) {
                pmgr.getRandomAccessFile().close();
            }
            throw e;
        }

    }

    /**
     * Opens without write access: the boot flag is read but never written, so a read-only open
     * leaves the file's state unchanged on disk.
     */
    public static PageManagerImpl openFileReadOnly (File file) throws IOException, FileNotFoundException, MissingCloseException {
        FailUtil.internalAssert (m_MODE == Constant.PageManager_NORMAL_MODE);

        PageManagerImpl pmgr = new PageManagerImpl();
        // Clearing m_mode makes every (m_mode & 1) assertion fail, so write operations are refused
        // on this instance.
        pmgr.setREADONLY ();
        CacheManager cman = new CacheManager(file);
        cman.openFile((byte) 0);
        FreePageListManager flmgr = new FreePageListManager(-1, cman);
        pmgr.setCacheManager(cman);
        pmgr.setFreePageListManager(flmgr);

        CacheStream cs = cman.createCacheStream("bootCS_Open", flmgr, new PageLocation(Constant.Boot_START_BLOCK_NUMBER, PageType.PT_FLYPAGE, 0), false);
        pmgr.setBootCacheStream(cs);
        cs.reset();
        pmgr.load(cs);

        // Unlike the write open, the groups are loaded before the open-state check.
        GroupMaster groupMaster = new GroupMaster(pmgr);
        groupMaster.loading();
        pmgr.setGroupMaster(groupMaster);

        if (pmgr.isOpenState()) {
            // This could happen when last file openess crashes or when user attempts to open the same file twice.
            // need to be recovered first.
            Tracer.trMe("OpenFile Error: This Could happen when last file openess crashes or when user attempts to open the same file twice.");
            // This method closes its own handle before throwing, because openFileImpl has no
            // manager reference to close for this path.
            pmgr.getRandomAccessFile().close();
            throw new MissingCloseException();
        }

        return pmgr;
    }

    /**
     * Mode 0 also sends close() down its short path and is handed to page stream controllers by
     * getPageStreamController_T.
     */
    private void setREADONLY () {
        m_mode = 0;
    }
    /**
     * Load data (fields) from CacheStream.
     *
     * @param cs is the CacheStream where re-loading data from.
     * @throws IOException can
     */
    public void load(CacheStream cs) throws IOException {
        // Reads the header, then the group master location, then the commit log location, which is
        // the same order save writes them. Existing PageLocation objects are refilled; missing
        // ones start as PageLocation(-1) and are then loaded.
        FailUtil.internalAssert(m_isValid);

        m_fhdr.load(cs);
        if (m_pageLocationForGroupMaster == null) {
            m_pageLocationForGroupMaster = new PageLocation(-1);
            m_pageLocationForGroupMaster.dataLoad(cs);
        } else {
            m_pageLocationForGroupMaster.dataLoad(cs);
        }

        if (m_commitLogPageLocation == null) {
            m_commitLogPageLocation = new PageLocation(-1);
            m_commitLogPageLocation.dataLoad(cs);
        } else {
            m_commitLogPageLocation.dataLoad(cs);
        }
    }


    /**
     * Store data (fields) into CacheStream.
     *
     * @param cs is the CacheStream where saving data to.
     */
    public void save(CacheStream cs) {
        // The record is written as header, group master location, commit log location. After a
        // save, m_commitLogPageLocation is never null.
        FailUtil.internalAssert((m_mode & 1) > 0);
        FailUtil.internalAssert(m_isValid);
        m_fhdr.save(cs);
        PageLocation saveGroupMasterPageLocation = null;
        if (m_pageLocationForGroupMaster != null) {
            saveGroupMasterPageLocation = m_pageLocationForGroupMaster;
        } else {
            saveGroupMasterPageLocation = m_groupMaster.getStartingPageLocation();
        }
        saveGroupMasterPageLocation.dataSave (cs);
        if (m_commitLogPageLocation == null) {
            m_commitLogPageLocation = new PageLocation(-1);
        }
        m_commitLogPageLocation.dataSave(cs);
    }


    /**
     * Calculate how much space needs to be resolved in order to save the object (through dataSave() method).
     *
     * @return is how many bytes to save the implement object needs.
     */
    public int calcPersistSize() {
        // Write-mode only; the size matches the boot stream created in createFileImpl.
        FailUtil.internalAssert((m_mode & 1) > 0);
        return Constant.Boot_CS_SIZE;
    }

    /**
     * Open and return GroupZero.
     *
     * @return the GroupId of group zero.
     */
    public GroupId openGroupZero() {
        // Returns id 0 without checking that group zero exists; createGroupZero is the call that
        // makes it.
        FailUtil.internalAssert(m_isValid);
        synchronized (m_cacheManager) {
            return new GroupId (0);
        }
    }

    /**
     * Create GroupZero. If there's already, return it.
     *
     * @return  GroupId of group zero.
     * @throws IOException can
     * @throws MaxReachedException if no further group can be created.
     */
    public GroupId createGroupZero() throws IOException, MaxReachedException {
        // getGroup and createGroup take the same monitor again, which Java's reentrant monitors
        // allow. The id from createGroup is not checked, and 0 is returned either way.
        FailUtil.internalAssert((m_mode & 1) > 0);
        FailUtil.internalAssert(m_isValid);

        GroupId groupZeroId = null;
        synchronized (m_cacheManager) {
            groupZeroId = new GroupId (0);
            Group g = getGroup (groupZeroId);
            if (g == null) {
                createGroup ();
            }
        }
        return groupZeroId;
    }

    /**
     * Create a new PageStream.
     *
     * @param groupId is the id of the group where the new page stream is to be created.
     * @return PageStreamController_T for the new page stream.
     * @throws IOException can.
     */
    public PageStreamController_T createPageStreamController_T(PMTransaction txn, GroupId groupId) throws IOException {
        // Allocates a new page stream id in the group and takes a write lock on it for the
        // transaction.
        FailUtil.internalAssert((m_mode & 1) > 0);
        FailUtil.internalAssert(m_isValid);
        synchronized (m_cacheManager) {
            Group group = m_groupMaster.getGroup (groupId);
            PageStreamLock lock = null;

            PageStreamId pageStreamId = group.createPageStreamId();

            try {
                lock = group.getPageStreamLock (txn, pageStreamId, LockType.WRITE);
            } catch (NotFoundException exc) {
                exc.printStackTrace(System.out);
                throw new PageSystemCorruptError ();
            }

            return lock.getPageStreamController(txn);
        }
    }

    /**
     * Acquires a page stream lock in the requested mode and returns its controller, set to this
     * manager's access mode.
     */
    public PageStreamController_T getPageStreamController_T (PMTransaction txn, GroupId groupId, PageStreamId pageStreamId, byte mode) throws NotFoundException, DeadLockRollBackException, IOException {
        FailUtil.internalAssert(m_isValid);
        Group g = null;
        synchronized (m_cacheManager) {
            g = m_groupMaster.getGroup(groupId);
        }
        // This call runs outside the cache manager monitor, so while this thread waits for the
        // page stream lock, other threads can still enter the synchronized methods.
        PageStreamLock lock = g.getPageStreamLock(txn, pageStreamId, mode);
        synchronized (m_cacheManager) {
            PageStreamController_T psct = lock.getPageStreamController(txn);
            // A read-only manager passes mode 0 on to the controller.
            psct.setMode (this.m_mode);
            return psct;
        }
    }

    /**
     * Counts page streams by building a GroupTraversal under the monitor.
     */
    public long getGroupPageStreamCount (PMTransaction txn, GroupId groupId) {
        FailUtil.internalAssert(m_isValid);
        synchronized (m_cacheManager) {
            Group group = m_groupMaster.getGroup(groupId);
            return new GroupTraversal (txn, group).getCount();
        }
    }

    /**
     * Only the construction is synchronized; the returned traversal is used later outside the
     * monitor.
     */
    public GroupTraversal getGroupTraversal (PMTransaction txn, GroupId groupId) {
        FailUtil.internalAssert (m_isValid);
        GroupTraversal gt;
        synchronized (m_cacheManager) {
            Group g = m_groupMaster.getGroup(groupId);
            gt = new GroupTraversal (txn, g);
        }
        return gt;
    }
    /**
     * Write-mode only; the group master looks up the group, which then deletes itself.
     */
    public void deleteGroup(GroupId groupId) throws IOException {
        FailUtil.internalAssert((m_mode & 1) > 0);
        FailUtil.internalAssert(m_isValid);
        synchronized (m_cacheManager) {
            Group g = m_groupMaster.getGroup(groupId);
            g.delete();
        }
    }


    /**
     * Write-mode only; removes every page stream of the group but keeps the group.
     */
    public void deleteAllPageStreams(GroupId groupId) throws IOException {
        FailUtil.internalAssert((m_mode & 1) > 0);
        FailUtil.internalAssert(m_isValid);
        synchronized (m_cacheManager) {
            Group g = m_groupMaster.getGroup(groupId);
            g.deleteAllPageStreams ();
        }
    }

    /**
     * Create a new group and return its Id.
     *
     * @return the Id of the created group.
     * @throws IOException can.
     * @throws MaxReachedException if the numer of group exceeds the max.
     */
    public GroupId createGroup() throws IOException, MaxReachedException {
        // Wraps the number returned by the group master in a GroupId.
        FailUtil.internalAssert((m_mode & 1) > 0);
        FailUtil.internalAssert(m_isValid);
        synchronized (m_cacheManager) {
            return new GroupId(m_groupMaster.createGroup());
        }
    }

    /**
     * Return the group with the given Id.
     *
     * @param groupId is the Id of the group retrieving.
     * @return the group held by the group master for that Id.
     */
    public Group getGroup(GroupId groupId) {
        FailUtil.internalAssert (m_isValid);
        synchronized (m_cacheManager) {
            return m_groupMaster.getGroup(groupId);
        }
    }

    void setCacheManager(CacheManager cman) {
        FailUtil.internalAssert (m_isValid);
        m_cacheManager = cman;
    }

    void setTransactionManager (PMTransactionManager tman) {
        FailUtil.internalAssert(m_isValid);
        m_transactionManager = tman;
    }

    /**
     * Changes only the in-memory header; nothing reaches disk until save or setAndFlush.
     */
    void setFileFlag(int flag) {
        FailUtil.internalAssert((m_mode & 1) > 0);
        FailUtil.internalAssert(m_isValid);
        m_fhdr.setBootFlag(flag);
    }

    /**
     * Memory-only counterpart of setGroupMasterPageLocation, which also writes the location into
     * the boot stream.
     */
    void setPageLocationForGroupMaster(PageLocation pl) {
        FailUtil.internalAssert((m_mode & 1) > 0);
        FailUtil.internalAssert(m_isValid);

        m_pageLocationForGroupMaster = pl;
    }

    void setFreePageListManager(FreePageListManager flmgr) {
        FailUtil.internalAssert(m_isValid);
        m_globalFreePageListManager = flmgr;
    }

    void setBootCacheStream (CacheStream cs) {
        FailUtil.internalAssert (m_isValid);
        m_bootCacheStream = cs;
    }

    FreePageListManager getGlobalFreePageListManager() {
        FailUtil.internalAssert(m_isValid);
        return m_globalFreePageListManager;
    }

    CacheManager getCacheManager() {
        FailUtil.internalAssert(m_isValid);
        return m_cacheManager;
    }

    GroupMaster getGroupMaster() {
        FailUtil.internalAssert (m_isValid);
        return m_groupMaster;
    }

    PageLocation getGroupMasterPageLocation() {
        FailUtil.internalAssert(m_isValid);
        return m_pageLocationForGroupMaster;
    }

    void setGroupMaster(GroupMaster gm) {
        FailUtil.internalAssert(m_isValid);
        m_groupMaster = gm;
        // A null group master is rejected after assignment.
        FailUtil.assertCondition (m_groupMaster != null, "somethingWrong2");
    }

    /**
     * Patches only the group master location inside the boot record and flushes it, leaving the
     * header and commit log location untouched.
     */
    void setGroupMasterPageLocation(PageLocation pl) throws IOException {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        FailUtil.internalAssert(m_isValid);

        synchronized (m_cacheManager) {
            m_pageLocationForGroupMaster = pl;
            // the group master location is stored at offset 19 of the boot stream
            m_bootCacheStream.seek (Constant.Boot_GroupMaster_MASTERCS_POS);
            m_pageLocationForGroupMaster.dataSave(m_bootCacheStream);
            m_bootCacheStream.flushing(null);
        }
    }

    /** Close the file by shutting down the groups in the file. */
    public void close() throws IOException {
        synchronized (m_cacheManager) {
            // A read-only manager only closes its file handle; it writes no flag and stays valid.
            if ((m_mode & 1) == 0) {
                getRandomAccessFile().close();
                return;
            }
            FailUtil.internalAssert(m_isValid);
            // Transactions and groups shut down before the close flag is written, so the flag
            // reaches disk only after they are done.
            m_transactionManager.close();

            m_groupMaster.close();
            // Outside recovery, the file must still be in open state to be closed.
            if (!((m_MODE == Constant.PageManager_RECOVER_MODE) || (isOpenState()))) {
                throw new PageSystemCorruptError("The state can't be close");
            }
            setAndFlush(Constant.Boot_FLAG_CLOSE);
            m_cacheManager.close();
            // Any later method that asserts m_isValid now fails.
            m_isValid = false;
        }
    }

    public int getGroupTotal() {
        FailUtil.internalAssert (m_isValid);
        synchronized (m_cacheManager) {
            return m_groupMaster.getGroupTotal ();
        }
    }

    /**
     * Adds the boot stream's chain size and user-defined size to the group master's statistics,
     * which must be PageManagerStatistics.
     */
    public Object takeASnapShot() throws IOException {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        FailUtil.internalAssert (m_isValid);
        synchronized (m_cacheManager) {
            PageManagerStatistics info = (PageManagerStatistics) m_groupMaster.takeASnapShot ();
            info.bootStreamInternalSize = m_bootCacheStream.chainSize();
            info.bootStreamExternalSize = m_bootCacheStream.getUserDefinedSize();
            return info;
        }

    }

    // boot flag 2 marks a cleanly closed file
    boolean isOpenState() {
        // Any flag other than close counts as open, so the commit flag also makes this true.
        FailUtil.internalAssert (m_isValid);
        if (m_fhdr.getBootFlag() != Constant.Boot_FLAG_CLOSE) {
            return true;
        } else {
            return false;
        }
    }

    // boot flag 3 marks a file left in commit state
    boolean isCommitState () {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        FailUtil.internalAssert (m_isValid);
        if (m_fhdr.getBootFlag() == Constant.Boot_FLAG_INCOMMIT) {
            return true;
        } else {
            return false;
        }
    }

    PageLocation getCommitLogPageLocation () {
        return m_commitLogPageLocation;
    }

    /**
     * Rewrites the whole boot record, so the header, group master location and commit log location
     * reach disk together.
     */
    void setAndFlush (int flag) throws IOException {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        FailUtil.internalAssert (m_isValid);

        synchronized (m_cacheManager) {
            m_fhdr.setBootFlag(flag);
            m_bootCacheStream.reset();
            save (m_bootCacheStream);
            m_bootCacheStream.flushing(null);

        }
    }

    /**
     * m_MODE is static, so this switch affects every PageManagerImpl in the process until
     * setNormalMode runs.
     */
    static void setRecoverMode () {
        m_MODE = Constant.PageManager_RECOVER_MODE;
    }

    static void setNormalMode () {
        m_MODE = Constant.PageManager_NORMAL_MODE;
    }

    /**
     * Runs recovery on a file: recover mode on, open with mode byte 1 (read-write, syncing on),
     * FigureGround processing, then close.
     */
    public static void recoverImpl_T (File file) throws IOException {
        setRecoverMode ();
        PageManagerImpl pmgr = null;
        try {
            pmgr = (PageManagerImpl)PageManager.openFile (file, (byte) 1);
            FigureGround figureGround = new FigureGround (pmgr);
            figureGround.start ();
            pmgr.close ();
            // Clearing pmgr after a successful close keeps the finally block from closing the
            // handle a second time.
            pmgr = null;
        } finally {
            // The normal mode is restored even when recovery fails, and a file left open by the
            // failure is closed.
            setNormalMode ();
            if (pmgr != null && pmgr.m_cacheManager != null) {
                pmgr.getRandomAccessFile().close();
            }
        }
    }

    /**
     * The group master itself serves as the receiver for recovery information.
     */
    public RecoverInfoReceiver getRecoverInfoReceiver () {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        FailUtil.internalAssert (m_isValid);
        synchronized (m_cacheManager) {
            return m_groupMaster;
        }
    }

    /**
     * Reads the generation id of page stream streamNum from the group's stream information.
     */
    public int getGenId (GroupId groupId, int streamNum) {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        synchronized (m_cacheManager) {
            return m_groupMaster.getGroup(groupId).getPageStreamInfo(streamNum).getGenId();
        }
    }

    /**
     * Both arguments must be null; fresh bit vectors are built into the fields instead. The boot
     * stream's pages are marked first, then every page the group master reports.
     * rebuildGlobalFreePageList depends on these fields, so this must run before it.
     */
    public void buildPageMark(BVAllocated bvGNA, BVFlyAllocated bvfA) {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        FailUtil.internalAssert (bvGNA == null);
        FailUtil.internalAssert (bvfA == null);
        synchronized (m_cacheManager) {
            m_bvGNA = new BVAllocated();
            m_bvfA = new BVFlyAllocated();
            FailUtil.internalAssert (m_bootCacheStream != null);
            pageChecker (m_bootCacheStream.getPLCVector(), m_bvGNA, m_bvfA);
            m_groupMaster.buildPageMark(m_bvGNA, m_bvfA);


        }

    }

    /**
     * Each location is marked in bvGNA, and fly pages are also marked in bvfA. For example, a
     * vector with one normal page and one fly page checks in two pages to bvGNA and one to bvfA.
     */
    public static void pageChecker (Vector plcvector, BVAllocated bvGNA, BVFlyAllocated bvfA) {
		for (int i=0; i<plcvector.size(); i++) {
            PageLocation pl = (PageLocation) plcvector.elementAt (i);
            // PT_FLYPAGE is a sub page, which is also marked as fly-allocated
            if (pl.getPageType() == PageType.PT_FLYPAGE) {
                bvGNA.checkIn(pl);
                bvfA.checkIn (pl);

            } else {
                bvGNA.checkIn(pl);
            }
        }
    }

    RandomAccessFile getRandomAccessFile () {
        return m_cacheManager.getRandomAccessFile();
    }

    public PMTransaction createTransaction () {
        synchronized (m_cacheManager) {
            return m_transactionManager.createTransaction ();
        }
    }

    void rebuildGlobalFreePageList () {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");

        // m_bvGNA being set shows that buildPageMark has already run.
        synchronized (m_cacheManager) {
            FailUtil.internalAssert (m_bvGNA != null);
            NormalPageFreeList npfl = m_globalFreePageListManager.getNormalPageFreeList();
            npfl.emptyForRecovery ();
            SubPageFreeList spfl = m_globalFreePageListManager.getSubPageFreeList();

            spfl.emptyForRecovery();
            try {
                // Feeds each scan result into the normal page list; EndReachedException ends the
                // loop, so the empty catch is the normal exit.
                while (true) {
                    npfl.collect_T (m_bvGNA.nextPageScanInfo ());
                }
            } catch (EndReachedException e) {

            }

            try {
                // The same loop for sub pages, where each scan step reads through the cache
                // manager.
                while (true) {
                    spfl.collect_T (m_bvfA.nextPageScanInfo (m_cacheManager));
                }
            } catch (EndReachedException e) {

            }
        }
    }

    /**
     * The field is assigned before the monitor is taken. The header writes its commit flag through
     * the boot stream, and then the location is patched at its fixed offset and flushed.
     */
    void switchOnCommitLog (PageLocation commitLogPageLocation) {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        m_commitLogPageLocation = commitLogPageLocation;
        synchronized (m_cacheManager) {
            m_fhdr.switchOnCommitLog (m_bootCacheStream);
            try {
                // the commit log location is stored at offset 25 of the boot stream
                m_bootCacheStream.seek(Constant.Boot_CommitLog_PL_POS);
                m_commitLogPageLocation.dataSave(m_bootCacheStream);
                m_bootCacheStream.flushing(null);
            } catch (IOException e) {
                // IO failures come out as the unchecked PageSystemCorruptError, so callers carry
                // no throws clause.
                throw new PageSystemCorruptError ("Can't commit boot CacheStream");
            }
        }
    }

    /**
     * Mirror of switchOnCommitLog: the header releases the log, and a PageLocation(-1) is written
     * at the same offset.
     */
    void releaseCommitLog () {
        FailUtil.internalAssert ((m_mode & 1) > 0, "invalid open mode");
        synchronized (m_cacheManager) {
            m_fhdr.releaseCommitLog (m_bootCacheStream);
            m_commitLogPageLocation = new PageLocation(-1);
            try {
                m_bootCacheStream.seek(Constant.Boot_CommitLog_PL_POS);
                m_commitLogPageLocation.dataSave(m_bootCacheStream);
                m_bootCacheStream.flushing(null);
            } catch (IOException e) {
                throw new PageSystemCorruptError ("Can't commit boot CacheStream");
            }
        }
    }

    /**
     * Bit 1 of the returned byte means write access: 1 for a normal open, 0 for read-only.
     */
    public byte getMode () {
        return m_mode;
    }

    /**
     * Drops the cache manager without writing the close flag; a second call does nothing.
     */
    public void kill () {
        if (m_cacheManager != null) {
            m_cacheManager.kill();
            m_cacheManager = null;
        }
    }
    /**
     * Set through setGroupMaster once the groups are loaded or initialized.
     */
    private GroupMaster m_groupMaster = null;
    /**
     * True from construction and false after a write-mode close.
     */
    private boolean m_isValid = true;

    /**
     * Page-mark bit vectors, filled only by buildPageMark and read by rebuildGlobalFreePageList.
     */
    BVAllocated m_bvGNA = null;
    BVFlyAllocated m_bvfA = null;
    /**
     * Defaults to write access; setREADONLY clears it.
     */
    byte m_mode = 1;

}
