/*
 * Tracks one PageStream of a Group under a read/update/write lock, holding its committed read
 * version and the write version built by a flush as CacheStreams. Transactions get controllers
 * through getPageStreamController, then flushing, deleting and closing each add a bit to
 * m_resTranState; committing or aborting picks its action from those bits together with
 * m_resDBState, which says whether the stream exists in the database. A commit by the write lock
 * holder moves the Group's directory entry, releases or frees the id and bumps the version number
 * kept in the shared PageStreamInfo. The bytes handed to controllers are cached in m_buf until a
 * close, commit or abort clears it.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.RUWLock;
import com.pelrivan.sys.util.RetryOperationException;
import com.pelrivan.sys.util.WorkerReport;

import java.io.IOException;

/**
A PageStreamLock is a lock manager object; instances of this object
will be associated with a transaction so that each PageStream will be
protected.
*/

class PageStreamLock extends RUWLock implements CacheStreamable
{
    /**
     * Identifies the stream; aborting a new stream replaces it with an id carrying the
     * PageStreamInfo's current generation.
     */
    private PageStreamId m_pageStreamId;
    /**
     * Directory entry shared with the Group: its reserved flag decides at construction whether the
     * stream is new, and commits increment its m_versionNum.
     */
    private PageStreamInfo m_pageStreamInfo;
    private Group    m_group;
    /**
     * Committed version read from the directory page location; null for a new stream, after
     * deletion, or until setBuffer opens it.
     */
    private CacheStream m_readVersionCacheStream = null;
    /**
     * Version built by flushing; null until the first flush, and cleared again when a commit
     * promotes or deletes it or an abort discards it.
     */
    private CacheStream m_writeVersionCacheStream = null;

    /*
    Creates the lock for a PageStream of the given group and, if the
    PageStream exists, opens its read version.
    */
    /* package */
    PageStreamLock (Group grp, PageStreamId psid)
    {
        m_pageStreamId = psid;
        m_group = grp;
        // Looked up by the number part alone, so the generation inside psid plays no part in
        // finding the entry.
        m_pageStreamInfo = grp.getPageStreamInfo (psid.getNum ());

        m_resTranState = TS_START; // get rid of predecessor
        // A reserved entry is a stream under construction with no persisted pages, so there is no
        // read version to open.
        if (m_pageStreamInfo.isReserved ()) {

            m_resDBState = DBS_NOT_EXIST;
            m_readVersionCacheStream = null;

        } else {

            m_resDBState = DBS_EXIST;

            // Open version in read
            PageLocation l_pageLocation = m_pageStreamInfo.getPageLocation ();
            CacheManager cm = grp.getCacheManager ();

            // CacheStream creation holds the CacheManager monitor, as aborting and
            // getPageStreamController do around their work.
            synchronized (cm) {

                try {
                    // The name "R" plus the number labels read versions, for example "R7" for
                    // stream 7; setBuffer uses the same form.
                    m_readVersionCacheStream =
                        cm.createCacheStream (
                        "R" + psid.getNum (),
                        grp.getGroupFreePageListManager (),
                        l_pageLocation,
                        false);
                } catch (IOException ex) {

                    // Failing to open a stream that the directory says exists is treated as
                    // corruption.
                    throw new PageSystemCorruptError ("ReadVersionCacheStream can't be instantiated");

                }
            }
        }
    }
    /*
    Save the group id, the PageStreamId and the page location chain
    of the read version into the commit log.
    */
    @Override
    public void save (CacheStream commitCS)
        throws IOException
    {
        try {
            // Record layout: 2-byte group number, 8-byte PageStreamId, then the read version's
            // page location chain or a 2-byte zero; calcPersistSize must follow the same layout.
            commitCS.writeShort (m_group.getGroupId ().getNum ());
            m_pageStreamId.save (commitCS);
            if (m_readVersionCacheStream != null) {
                PageLocationChain.save (m_readVersionCacheStream.getPLCVector (), commitCS);
            } else {
                // Without a read version a zero short takes the place of the chain.
                commitCS.writeShort (0);
            }
        } catch (IOException ex) {
            throw new PageSystemCorruptError ("PageStreamLock can't be saved into commitLog");
        }
    }
    /*
    Nothing to load.
    */
    public void load (CacheStream cs)
        throws IOException 
    {
    }
    /*
    Calculate the persist size.
    */
    public int calcPersistSize ()
    {
        // Mirrors save; a stream without read version gives 2 + 8 + 2 = 12 bytes.
        int l_ret = 0;

        if (m_readVersionCacheStream != null) {

            // 2 bytes for the group number written by writeShort.
            l_ret += 2;
            // PageStreamId has 8 bytes for all cases
            l_ret += 8;

            l_ret += PageLocationChain.calcPersistSize (m_readVersionCacheStream.getPLCVector ());

        } else {

            l_ret += 2;
            // PageStreamId has 8 bytes for all cases
            l_ret += 8;
            l_ret += 2;

        }
        return l_ret;
    }
    /*
    Dont lock, this is called from commit and the lock is already acquired.

    Only closes when isSelfOnlyActive() is true.
    */
    /* package */
    void closing (PMTransaction txn)
        throws IOException
    {
        FailUtil.assertCondition (!isTranState (TS_CLOSED), "already closed");
        FailUtil.assertCondition (!isTranState (TS_DELETED), "record deleted");
        // Only when txn is the sole active holder are the buffer dropped and the closed bit set;
        // otherwise the call changes nothing.
        if (isSelfOnlyActive (txn)) {

            m_buf = null;
            m_resTranState |= TS_CLOSED;         /* close to txn */

        }
    }
    /*
    Dont lock because user is the same and the lock is already acquired.
    */
    /* package */
    void upgradingPSC (PMTransaction txn, byte lockMode)
        throws DeadLockRollBackException, DeletedException
    {

        // Lock modes compare numerically, with 3 as the write lock, and an upgrade happens only
        // when the held mode is below lockMode.
        if (findLockGranted (txn, null) < lockMode) {
            // need to upgrade the lock
            // no lock waiting for PSL which is local structure
            try {
                // txn already holds a lock here; a RetryOperationException is reported as
                // unexpected rather than retried.
                upgradeLock (lockMode, txn);
            } catch (RetryOperationException ex) {
                FailUtil.unexpectedEx ();
            }
        }
    }
    /*
    Dont lock because user is the same and the lock is already acquired.
    */
    /* package */
    void deleting (PMTransaction txn)
        throws IOException
    {
        FailUtil.assertCondition (!isTranState (TS_CLOSED), "already closed");
        FailUtil.assertCondition (!isTranState (TS_DELETED), "already deleted");

        // Only a write lock may delete; the deletion is just recorded as TS_DELETED, carried out
        // by committing and discarded by aborting.
        switch (findLockGranted (txn, null)) {
        case LockType.NONE : // no lock
            FailUtil.internalAssert (false, "Wrong PageStreamLock state");
            break;
        case LockType.READ :
        case LockType.UPDATE :
            FailUtil.assertCondition (false, "Deletion denied");
        case LockType.WRITE : // write lock
            m_resTranState |= TS_DELETED;
            break;
        }
    }
    /**
    Flushes a PageStream in the transaction life cycle.<br>
    Only the write lock holder can flush the pageStream.
    */
    /* package */
    void flushing (PMTransaction txn, PageStreamControllerImpl_T controller)
        throws IOException
    {
        FailUtil.assertCondition (!isTranState (TS_CLOSED), "already closed");
        FailUtil.assertCondition (!isTranState (TS_DELETED), "already deleted");
        if ((PageManager.cm_debug & PageManager.WORKER_REPORT) > 0) {
            WorkerReport.report ("PSL:flushing()");
        }

        // Only the write lock holder may flush; lock values outside the listed cases return
        // without touching the state.
        switch (findLockGranted (txn, null)) {
        case LockType.NONE : // no lock
            throw new PageSystemCorruptError ( " Wrong PageStreamLock state");
        case LockType.READ :
        case LockType.UPDATE :
            FailUtil.assertCondition (false, "flushing Denied");
        case LockType.WRITE : // write lock
            break;
        default :
            return;
        }
        // The controller receives the previous write version, null on the first flush, and its
        // result replaces it, so repeated flushes keep one write version.
        m_resTranState |= TS_FLUSHED;
        m_writeVersionCacheStream = controller.buildWriteVersion (m_group, m_writeVersionCacheStream);
    }

    /**
    Closes the PageStream and releases the lock in the transaction life cycle.
    */
    /* package */
    void committing (PMTransaction txn)
    {
        if ((PageManager.cm_debug & PageManager.WORKER_REPORT) > 0) {
            WorkerReport.report ("PSL:committing");
        }

        // Only the write lock holder changes the database; other holders just release their lock.
        switch (findLockGranted (txn, null)) {
        case LockType.WRITE : // write lock
            if (m_resDBState == DBS_NOT_EXIST) {
                newWLCommit (txn);
            } else {
                existingWLCommit (txn);
            }
        default :
        	break;
        }
        // Once no transaction holds the lock, the Group drops it for this id, the lock is marked
        // invalid and the cached buffer is released.
        releaseLock (txn);
        if (!super.isLockActive ()) {
            m_group.setLock (m_pageStreamId, null);
            super.setValid (false);
            m_buf = null;
        }
        // The transaction bits are reset even while other holders remain, so the next transaction
        // starts from TS_START.
        m_resTranState = TS_START;
    }

    /*
    Commits a write lock on a PageStream that does not yet exist in the database.
    */
    /* package */
    void newWLCommit (PMTransaction txn)
    {
        // 0, 2, 4: unreserve the id
        // 1, 5: persist the write version
        // 3: delete the write version and unreserve the id
        switch (m_resTranState) {
        // Case values are sums of TS_FLUSHED 1, TS_DELETED 2 and TS_CLOSED 4; closing and deleting
        // each assert the other bit is clear, so 6 and 7 have no case.
        case TS_START :
        case TS_DELETED :
        case TS_CLOSED :
            FailUtil.internalAssert (m_readVersionCacheStream == null);
            FailUtil.internalAssert (m_writeVersionCacheStream == null);
            try {
                // Nothing was flushed, so the reserved id is released in the directory and the
                // stream stays non-existing.
                m_group.setDirectoryEntryForUnreservingClose (txn, m_pageStreamId.getNum ());
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't unreserve the Id" +
                                                  m_pageStreamId.getNum () + " for Group " +
                                                  m_group.getGroupId ().getNum ()
                    );
            }
            super.setValid (false);
            m_resDBState = DBS_NOT_EXIST;
            break;
        case TS_FLUSHED :
        case TS_FLUSHED | TS_CLOSED :
            FailUtil.internalAssert (m_readVersionCacheStream == null);
            FailUtil.internalAssert (m_writeVersionCacheStream != null);
            PageLocation pl = m_writeVersionCacheStream.getStartingPageLocation ();
            try {
                // The directory entry is pointed at the new version's first page before its pages
                // are flushed.
                m_group.setDirectoryEntryForReserved (txn, m_pageStreamId, pl);
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't swapRWCacheStream");
            }
            try {
                m_writeVersionCacheStream.flushing (txn);
                m_pageStreamInfo.m_versionNum++;            /* increment version after the pagestream is flushed successfully */
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't persist newly created PageStream");
            }
            // The stream now exists and its committed write version becomes the read version seen
            // by later transactions.
            m_resDBState = DBS_EXIST;
            setReadCSToWriteCS ();
            break;
        case TS_DELETED | TS_FLUSHED :
            FailUtil.internalAssert (m_readVersionCacheStream == null);
            FailUtil.internalAssert (m_writeVersionCacheStream != null);
            try {
                // Created, flushed and then deleted in one transaction: the write version's pages
                // are released and, with no read version, only the reserved id remains to be
                // released.
                m_writeVersionCacheStream.deleting (txn);
                m_pageStreamInfo.m_versionNum++;
                m_writeVersionCacheStream = null;
                m_buf = null;
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Fail to delete the write version CacheStream");
            }
            try {
                m_group.setDirectoryEntryForUnreservingClose (txn, m_pageStreamId.getNum ());
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't unreserve the Id" +
                                                  m_pageStreamId.getNum () + " for Group " +
                                                  m_group.getGroupId ().getNum ()
                    );
            }
            super.setValid (false);
            m_resDBState = DBS_NOT_EXIST;
            break;
        }
    }

    /**
    Closes the existing PageStream and releases the lock in the transaction life cycle.
    */
    /* package */
    void existingWLCommit (PMTransaction txn)
    {
        //DBS_EXIST

        // 0, 4 close
        // 1, 5 replace the read version by the write version
        // 2 delete the read version
        // 3 delete both versions
        switch (m_resTranState) {
        case TS_START :
        case TS_CLOSED :
            // Unchanged existing stream: the read version stays open and only the cached bytes are
            // dropped.
            FailUtil.internalAssert (m_readVersionCacheStream != null);
            FailUtil.internalAssert (m_writeVersionCacheStream == null);
            m_buf = null;
            m_resDBState = DBS_EXIST;
            break;
        case TS_FLUSHED :
        case TS_FLUSHED | TS_CLOSED :
            FailUtil.internalAssert (m_readVersionCacheStream != null);
            FailUtil.internalAssert (m_writeVersionCacheStream != null);

            PageLocation pl = m_writeVersionCacheStream.getStartingPageLocation ();
            try {
                // The directory is switched to the new version's start before the old read version
                // is deleted and the new one flushed.
                m_group.setDirectoryEntryForUpdate (txn, m_pageStreamId, pl);
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't swapRWCacheStream");
            }
            try {
                m_readVersionCacheStream.deleting (txn);
                m_readVersionCacheStream = null;
                m_writeVersionCacheStream.flushing (txn);
                m_pageStreamInfo.m_versionNum++;
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't persist updated PageStream");
            }
            m_resDBState = DBS_EXIST;
            setReadCSToWriteCS ();
            break;
        case TS_DELETED :
            FailUtil.internalAssert (m_readVersionCacheStream != null);
            FailUtil.internalAssert (m_writeVersionCacheStream == null);
            try {
                // Deleting an existing stream frees its PageStreamId in the Group, whereas a new
                // stream's id is only unreserved.
                m_readVersionCacheStream.deleting (txn);
                m_readVersionCacheStream = null;
                m_buf = null;
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Fail to delete the write or read CacheStream");
            }
            try {
                m_group.freePageStreamId (m_pageStreamId);
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Fail to free the PageStreamId");
            }

            super.setValid (false);
            m_resDBState = DBS_NOT_EXIST;
            break;
        case TS_FLUSHED | TS_DELETED :
            FailUtil.internalAssert (m_readVersionCacheStream != null);
            FailUtil.internalAssert (m_writeVersionCacheStream != null);
            // Flushed and deleted: both versions' pages are released and the id freed, leaving the
            // stream non-existing.
            try {
                m_writeVersionCacheStream.deleting (txn);
                m_readVersionCacheStream.deleting (txn);
                m_pageStreamInfo.m_versionNum++;
                m_writeVersionCacheStream = null;
                m_readVersionCacheStream = null;
                m_buf = null;
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Fail to delete the write or read CacheStream");
            }
            try {
                m_group.freePageStreamId (m_pageStreamId);
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Fail to free the PageStreamId");
            }

            super.setValid (false);
            m_resDBState = DBS_NOT_EXIST;
            break;
        }
    }
    /* package */
    int getVersionNum ()
    {
        return m_pageStreamInfo.m_versionNum;
    }
    /* package */
    void setReadCSToWriteCS ()
    {
        // Requires a write version; afterwards the write slot is empty, so the next flushing
        // passes null to buildWriteVersion.
        FailUtil.internalAssert (m_writeVersionCacheStream != null);
        m_readVersionCacheStream = m_writeVersionCacheStream;
        m_writeVersionCacheStream = null;
    }
    /**
    Aborts a PageStream
    */
    /* package */
    void aborting (PMTransaction txn)
    {
        if ((PageManager.cm_debug & PageManager.WORKER_REPORT) > 0) {
            WorkerReport.report ("PSL:aborting");
        }
        byte cLockGranted = findLockGranted (txn, null);
        CacheManager cacheManager = m_group.getCacheManager ();

        // The whole abort, including the release and the Group update, runs under the CacheManager
        // monitor.
        synchronized (cacheManager) {

            switch (cLockGranted) {
            case LockType.NONE : // no lock
                throw new PageSystemCorruptError (" Wrong PageStreamLock state");
            case LockType.WRITE : // write lock
                if (m_resDBState == DBS_NOT_EXIST) {

                    newWLAbort (txn);
                    // The id is rebuilt with the generation now held by the PageStreamInfo, and
                    // this id is the one passed to setLock below.
                    m_pageStreamId = new PageStreamId (m_pageStreamId.getNum (), m_pageStreamInfo.getGenId ());

                } else {

                    existingWLAbort (txn);

                }
                break;
            default :
                break;
            }
            releaseLock (txn);
            // Same cleanup as committing: the last holder leaving removes the lock from the Group
            // and invalidates it.
            if (!super.isLockActive ()) {

                m_group.setLock (m_pageStreamId, null);
                super.setValid (false);
                m_buf = null;

            }
            m_resTranState = TS_START;
        }
    }

    private void newWLAbort (PMTransaction txn)
    {
        //DBS_NOT_EXIST
        // 0, 2, 4: unreserve the id
        // 1, 3, 5: unreserve the id and delete the write version
        switch (m_resTranState) {
        // Nothing was flushed, so the only work is releasing the reserved id.
        case TS_START :
        case TS_DELETED :
        case TS_CLOSED :
            FailUtil.internalAssert (m_readVersionCacheStream == null);
            FailUtil.internalAssert (m_writeVersionCacheStream == null);
            try {
                m_group.setDirectoryEntryForUnreservingClose (txn, m_pageStreamId.getNum ());
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't unreserve the Id" +
                                                  m_pageStreamId.getNum () + " for Group " +
                                                  m_group.getGroupId ().getNum ()
                    );
            }
            break;
        case TS_FLUSHED :
        case TS_DELETED | TS_FLUSHED :
        case TS_FLUSHED | TS_CLOSED :
            FailUtil.internalAssert (m_readVersionCacheStream == null);
            FailUtil.internalAssert (m_writeVersionCacheStream != null);
            try {
                // The id is released before the write version's pages are deleted; failure of
                // either is treated as corruption.
                m_group.setDirectoryEntryForUnreservingClose (txn, m_pageStreamId.getNum ());
                m_writeVersionCacheStream.deleting (txn);
                m_writeVersionCacheStream = null;
                m_buf = null;
                super.setValid ( false );
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't abort - new2");
            }
            break;
        }
        // Whatever the case, a new stream stays non-existing after an abort.
        m_resDBState = DBS_NOT_EXIST;
        super.setValid (false);
    }

    void existingWLAbort (PMTransaction txn)
    {
        switch (m_resTranState) {
        // For an existing stream the committed read version and directory entry are kept; any
        // recorded deletion is simply dropped.
        case TS_START :
        case TS_DELETED :
        case TS_CLOSED :
            FailUtil.internalAssert (m_readVersionCacheStream != null);
            FailUtil.internalAssert (m_writeVersionCacheStream == null);
            m_buf = null;
            break;
        case TS_FLUSHED :
        case TS_DELETED | TS_FLUSHED :
        case TS_FLUSHED | TS_CLOSED :
            FailUtil.internalAssert (m_readVersionCacheStream != null);
            FailUtil.internalAssert (m_writeVersionCacheStream != null);
            try {
                // Only the uncommitted write version is deleted; the directory still points at the
                // read version.
                m_writeVersionCacheStream.deleting (txn);
                m_writeVersionCacheStream = null;
                m_buf = null;
            } catch (IOException ex) {
                throw new PageSystemCorruptError ("Can't persist updated PageStream");
            }
            break;
        }
        m_resDBState = DBS_EXIST;
    }
    /**
    Returns the PageStreamID of the pageStreamLock object
    @return the PageStreamID
    */
    PageStreamId getPageStreamId ()
    {
        return m_pageStreamId;
    }
    /**
    Returns a read version controller for read locks, or a write
    version controller for the write lock holder
    @return the PageStreamController
    */
    PageStreamController_T getPageStreamController (PMTransaction txn)
        throws IOException
    {
        // A stream deleted in this transaction cannot hand out controllers.
        FailUtil.assertCondition (!isTranState (TS_DELETED), "already deleted");
        CacheManager l_cacheManager = m_group.getCacheManager ();
        if ((PageManager.cm_debug & PageManager.WORKER_REPORT) > 0) {
            // txn must be non-null when the WORKER_REPORT debug bit is on, since its description
            // is read.
            WorkerReport.report ("PSL:getVersionPageStreamController" + txn.getDescription ());
        }

        byte cLockGranted = findLockGranted (txn, null);

        // Asking for a controller reopens a stream closed earlier in the transaction by clearing
        // TS_CLOSED.
        if (isTranState (TS_CLOSED)) {

            m_resTranState &= ~TS_CLOSED;

        }

        switch (cLockGranted) {
        case LockType.NONE : // no lock
            throw new PageSystemCorruptError (" Wrong PageStreamLock state: getVersionPageStreamController");
        case LockType.READ :
        case LockType.UPDATE :
            // Readers need existing data: setBuffer is told not to create an empty buffer, and the
            // assertion fails if nothing was loaded.
            synchronized (l_cacheManager) {
                setBuffer (l_cacheManager, false);
                FailUtil.internalAssert (m_buf != null);
                return PageStreamControllerImpl_T.createRVPageStreamController (txn, this);
            }
        case LockType.WRITE : // write lock
            synchronized (l_cacheManager) {

                // The writer may receive an empty buffer when the stream has no pages yet.
                setBuffer (l_cacheManager, true);
                return PageStreamControllerImpl_T.createWVPageStreamController (txn, this);

            }
        default :
        }
        // Reached only for lock values outside NONE, READ, UPDATE and WRITE.
        throw new PageSystemCorruptError ("Wrong PageStreamLock State 1");
    }

    private void setBuffer (CacheManager l_cacheManager, boolean createNewPSC)
        throws IOException
    {

        // The buffer is filled once and reused until closing, committing or aborting sets it back
        // to null.
        if (m_buf == null) {
            // A flushed write version takes precedence, so the writer sees its own uncommitted
            // data.
            if (m_writeVersionCacheStream != null) {
                m_buf = new byte[m_writeVersionCacheStream.getUserDefinedSize ()];
                m_writeVersionCacheStream.reset ();
                m_writeVersionCacheStream.readBytes (m_buf, 0, m_buf.length);
            } else {
                // A read version not opened at construction, because the entry was reserved then,
                // is opened here if the directory now gives a location.
                if (m_readVersionCacheStream == null) {
                    PageLocation pl = m_pageStreamInfo.getPageLocation ();

                    if ((pl == null) || pl.isNull ()) {

                        // No pages at all: a writer starts with a zero-length array, while a
                        // reader fails the assertion.
                        if (createNewPSC) {
                            m_buf = new byte[0];
                        } else {
                            FailUtil.internalAssert (false, "no buffer to read");
                        }

                    } else {

                        try {
                            FreePageListManager fplm = m_group.getGroupFreePageListManager ();
                            m_readVersionCacheStream =
                                l_cacheManager.createCacheStream (
                                "R" + m_pageStreamId.getNum (),
                                fplm, pl,
                                false);
                        } catch (IOException ex) {
                            throw new PageSystemCorruptError ("Can't create Read Version CacheStream");
                        }

                    }
                }
                if (m_readVersionCacheStream != null) {
                    try {
                        // reset rewinds the stream and readBytes copies its whole user-defined
                        // content, getUserDefinedSize bytes, into the new buffer.
                        m_buf = new byte[m_readVersionCacheStream.getUserDefinedSize ()];
                        m_readVersionCacheStream.reset ();
                        m_readVersionCacheStream.readBytes (m_buf, 0, m_buf.length);
                    } catch (IOException ex) {
                        throw new PageSystemCorruptError ("Can't create Read Version CacheStream");
                    }
                }
            }
        }
    }

    /**
    Returns a boolean value indicating whether the pageStreamLock
    object was already deleted.
    @return true, if the pagesStream represented by the pageStreamLock
    is already deleted, false otherwise
    */
    /* package */
    boolean isDeleted ()
    {
        return isTranState (TS_DELETED);
    }
    /**
    Returns a boolean value indicating whether the new PageStream
    was flushed in the transaction.
    @return true, if the new PageStream was flushed, false otherwise
    */
    /* package */
    boolean isNewFlushed ()
    {
        // Valid only for a stream not yet in the database; PageStreamInfo.isVisible calls it for a
        // null directory entry.
        FailUtil.assertCondition (m_resDBState == DBS_NOT_EXIST, "must be new");
        return isTranState (TS_FLUSHED);
    }

    /* package */
    boolean isFlushed ()
    {
        return isTranState (TS_FLUSHED);
    }

    private boolean isTranState (short flag)
    {
        // Tests whether any bit of flag is set; for state 5 and TS_CLOSED, 5 & 4 = 4, so true.
        if ((m_resTranState & flag) > 0) {

            return true;

        } else {

            return false;

        }
    }
    /* package */
    byte[] m_buf = null;

    private static final byte DBS_NOT_EXIST = 0;
    private static final byte DBS_EXIST = 1; 
    /**
     * Set from the reserved flag at construction and updated by commit and abort; it chooses
     * between the new-stream and existing-stream paths.
     */
    private byte m_resDBState = DBS_NOT_EXIST;

    private static final byte TS_START = 0;
    private static final byte TS_FLUSHED = 1;
    private static final byte TS_DELETED = 2; 
    private static final byte TS_CLOSED = 4; 
    private byte m_resTranState = TS_START; // combination of the TS_FLUSHED, TS_DELETED and TS_CLOSED bits
}
