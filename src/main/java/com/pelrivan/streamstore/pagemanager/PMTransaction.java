/*
 * A page manager transaction that tracks the PageStreamLocks granted to it and commits or rolls
 * back through them. begin registers with PMTransactionManager, takes a fresh id and clears the
 * lock and commit-cache tables. lockGranted adds each lock once, and addCommitCacheId records page
 * locations by block number. commit checks for flushed locks. Without them, or when bit 1 of the
 * mode is clear, it only releases the locks. Otherwise it writes its write-locked locks to the
 * commit log, turns the log on, releases the locks, commits the caches and releases the log. Most
 * steps synchronize on the shared CacheManager.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IntegerWrap;
import com.pelrivan.sys.util.LockingTxn;
import com.pelrivan.sys.util.RUWLock;
import com.pelrivan.sys.util.RetryOperationException;
import com.pelrivan.sys.util.Sniper;
import com.pelrivan.sys.util.WorkerReport;
import com.pelrivan.sys.util.txn.LockType;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class PMTransaction extends LockingTxn
        implements CacheStreamable {
    //-- Construction ------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param tranMgr the manager this transaction belongs to
     */
    PMTransaction(PMTransactionManager tranMgr) {
        m_transactionManager = tranMgr;
    }


    // Serialization
    public void save(CacheStream stream) {
        // Uses the CacheManager monitor, as commit and calcPersistSize do; commit calls this while
        // already holding it, and the lock is reentrant.
        synchronized (m_transactionManager.getCacheManager()) {
            Vector commitVec = new Vector();
            // find all the locks this transaction holds in exclusive mode
            IntegerWrap owner = new IntegerWrap(-1);
            for (int i = 0; i < m_pageStreamLockTable.size(); i++) {
                PageStreamLock plock = (PageStreamLock) m_pageStreamLockTable.elementAt(i);
                // Only locks this transaction holds in WRITE mode are logged; read-only locks
                // leave nothing to replay.
                if (plock.findLockGranted(this, owner) == LockType.WRITE) {
                    commitVec.addElement(plock);
                }
            }
            try {
                // The count is written as a short because recoverTxnRollBack reads a short, then
                // that many PageStreamEntity records. Each PageStreamLock.save must write what
                // PageStreamEntity.load reads back.
                stream.writeShort(commitVec.size());

            } catch (IOException e) {
                throw new PageSystemCorruptError("Can't commit the logging");
            }


            for (int i = 0; i < commitVec.size(); i++) {
                PageStreamLock plock = (PageStreamLock) commitVec.elementAt(i);
                try {
                    plock.save(stream);

                } catch (IOException e) {
                    throw new PageSystemCorruptError("Can't flush commit log");
                }
            }
        }
    }

    /**
     * Loading is empty; the log is read back by PMTransactionManager.recoverTxnRollBack instead.
     */
    public void load(CacheStream s) {
    }

    public int calcPersistSize() {
        synchronized (m_transactionManager.getCacheManager()) {
            int size = 0;
            PageStreamLock slock = null;

            // the lock count is written as a short
            size = Short.SIZE / Byte.SIZE;


            // Every held lock is counted, including those save skips, so the log stream is sized
            // for all of them.
            for (int i = 0; i < m_pageStreamLockTable.size(); i++) {
                slock = (PageStreamLock) m_pageStreamLockTable.elementAt(i);
                size += slock.calcPersistSize();
            }
            return size;
        }
    }


    //-- Transact ----------------------------------------------------------------

    public void begin() {
        // Checked before taking the monitor; begin on an active transaction fails the assertion.
        FailUtil.internalAssert(m_state == INACTIVE, "Transaction already active.");
        synchronized (m_transactionManager.getCacheManager()) {
            m_transactionManager.register(this);

            // Ids come from the manager's counter and start at 1.
            m_transactionIdNum = m_transactionManager.getNewTransactionIdNum();


            // The vector and hashtable are reused across begins, so state from an earlier
            // transaction on this object is cleared here.
            if (m_pageStreamLockTable == null)
                m_pageStreamLockTable = new Vector();
            else
                m_pageStreamLockTable.removeAllElements();
            m_waitingForLock = null;

            m_state = ACTIVE;

            // set commit table
            if (m_htCommitCacheTable != null)
                m_htCommitCacheTable.clear();
            else
                m_htCommitCacheTable = new Hashtable();

        }
    }

    /**
     * Writes the commit log, releases the locks and commits the caches.
     */
    public void commit()
            throws IOException {

        CacheManager cacheManager = m_transactionManager.getCacheManager();
        synchronized (cacheManager) {
            PageStreamLock plock = null;
            for (int i = 0; i < m_pageStreamLockTable.size(); i++) {
                plock = (PageStreamLock) m_pageStreamLockTable.elementAt(i);
                // m_writeLockCnt counts locks already flushed. Any flushed lock means the commit
                // must go through the log.
                if (plock.isFlushed()) {
                    m_writeLockCnt++;
                }
            }

            FailUtil.internalAssert(m_state == ACTIVE, "Transaction not active.");

            // With mode bit 1 clear, or with no flushed lock, no log is written and the locks are
            // only committed.
            if ((m_transactionManager.getMode() & 1) == 0
                    || m_writeLockCnt == 0) {
                readOnlyCommit();
                return;
            }
            //======Commit Log Before Release Locks=======

            CacheStream commitCacheStream = m_transactionManager.obtainCommitLogCacheStream(this);
            try {
                commitCacheStream.reset();
                this.save(commitCacheStream);
                commitCacheStream.flushing(null);
            } catch (IOException e) {
                throw new PageSystemCorruptError("Can't create Commit Log");
            }
            // Hands the log's starting page location to PageManagerImpl; releaseCommitLog below
            // undoes this once the caches are committed.
            m_transactionManager.switchOnCommitLog();
            //=====Release Locks ============

            for (int i = 0; i < m_pageStreamLockTable.size(); i++) {
                plock = (PageStreamLock) m_pageStreamLockTable.elementAt(i);
                plock.committing(this);
            }

            //=====Committing ==========
            cacheManager.commitCache(m_htCommitCacheTable);

            m_transactionManager.unRegister(this);
            m_transactionManager.releaseCommitLog();
            setInActive();
            // Resetting the counter here keeps the next commit on this object from counting old
            // flushed locks.
            m_writeLockCnt = 0;

        }
    }

    /**
     * Runs inside commit's CacheManager lock. It releases each lock without writing a log.
     */
    private void readOnlyCommit() {
        PageStreamLock plock = null;
        for (int i = 0; i < m_pageStreamLockTable.size(); i++) {
            plock = (PageStreamLock) m_pageStreamLockTable.elementAt(i);
            plock.committing(this);
            Sniper.fire();
        }

        m_transactionManager.unRegister(this);
        setInActive();

    }

    /**
     * Only the lock table is cleared; the commit cache table is cleared by the next begin.
     */
    private void setInActive() {
        m_state = INACTIVE;
        m_pageStreamLockTable.removeAllElements();
    }

    /**
     * Synchronizes on this transaction rather than the CacheManager. The lock table is left as it
     * is until the next begin clears it.
     */
    public synchronized void rollback()
            throws IOException {
        FailUtil.internalAssert(m_state == ACTIVE, "Transaction not active.");
        PageStreamLock plock = null;
        for (int i = 0; i < m_pageStreamLockTable.size(); i++) {
            plock = (PageStreamLock) m_pageStreamLockTable.elementAt(i);
            plock.aborting(this);
        }
        m_transactionManager.unRegister(this);
        m_state = INACTIVE;
    }

    public synchronized void lockGranted(byte lockMode, RUWLock lock) throws RetryOperationException {

        // Add the lock to the list of locks that this transaction owns.
        PageStreamLock plock = (PageStreamLock) lock;
        if ((PageManager.cm_debug & PageManager.WORKER_REPORT) > 0) {
            WorkerReport.report("Trans " + m_transactionIdNum + " set to own "
                    + LockType.name(plock.findLockGranted(this, new IntegerWrap())));
        }


        PageStreamLock existingLock = null;
        boolean exist = false;
        // Locks are compared by identity, so a lock granted twice, for example after an upgrade,
        // is stored only once.
        for (int i = 0; i < m_pageStreamLockTable.size() && !exist; i++) {
            existingLock = (PageStreamLock) m_pageStreamLockTable.elementAt(i);
            if (plock == existingLock) {
                exist = true;
            }
        }

        if (!exist) {
            m_pageStreamLockTable.addElement(plock);
        }
    }


    // PageManager Interface

    PageManagerImpl getPageManagerImpl() {
        return m_transactionManager.getPageManagerImpl();
    }


    //-- Statics & Diagnostics ---------------------------------------------------

    // Returns a description of the state and waiting status of this transaction.
    String getDescription() {

        IntegerWrap locktypeRef = new IntegerWrap();
        if (m_waitingForLock != null) {

            // Reports the mode this transaction holds on the lock it waits for; begin resets the
            // waiting lock to null.
            byte lockType =
                    m_waitingForLock.findLockGranted(this, locktypeRef);

            return "(TRAN#"
                    + m_transactionIdNum
                    + " waiting for "
                    + LockType.name(lockType)
                    + ")";
        } else {
            return "(TRAN#"
                    + m_transactionIdNum
                    + ")";
        }
    }

    /**
     * Keeps the first location recorded for a block number; later ones for the same block are
     * ignored.
     */
    void addCommitCacheId(PageLocation pl) {
        synchronized (m_transactionManager.getCacheManager()) {
            int key = pl.getBlockNum();
            if ((PageLocation) m_htCommitCacheTable.get(new Integer(key)) == null) {
                m_htCommitCacheTable.put(new Integer(key), pl);
            }
        }
    }

    public synchronized boolean isActive() {
        return this.isTransactionActive();
    }

    CacheManager getCacheManager() {
        return m_transactionManager.getCacheManager();
    }

    public synchronized boolean isTransactionActive() {
        return m_state == ACTIVE;
    }

    public synchronized int getTranId() {
        return m_transactionIdNum;
    }

    public synchronized int getLockCnt() {
        return m_pageStreamLockTable.size();
    }

    //-- Data ---------------------------------------------------------------------

    /**
     * The locks held by this transaction.
     */
    private Vector m_pageStreamLockTable = new Vector();

    // Transaction State
    private int m_state = INACTIVE;

    /**
     * The two states begin, commit and rollback move between; m_state starts INACTIVE.
     */
    static final int ACTIVE = 1;
    static final int INACTIVE = 2;

    /**
     * Stays -1 until the first begin assigns an id.
     */
    private int m_transactionIdNum = -1;
    private Hashtable m_htCommitCacheTable = new Hashtable();

    private int m_writeLockCnt = 0;

    private PMTransactionManager m_transactionManager;
} // PMTransaction
