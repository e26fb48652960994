/*
 * Creates PMTransactions, keeps a list of those that have begun and not finished, hands out rising
 * ids and owns the single commit log CacheStream. During commit a transaction gets the stream from
 * obtainCommitLogCacheStream, which reuses or replaces it by size; switchOnCommitLog and
 * releaseCommitLog forward to PageManagerImpl. After a crash, recoverTxnRollBack opens the log at
 * the location PageManagerImpl reports and reads a short count and that many PageStreamEntity
 * records. It then restores each entity's pages and points its stream's directory entry at the
 * chain head, marks the file open and releases the log.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;
import java.util.Vector;

class PMTransactionManager {
    //-- Construction ------------------------------------------------------------

    /**
     * Constructor.
     *
     */
    PMTransactionManager(PageManagerImpl pageManagerImpl) {
        m_transactionTable = new Vector();
        // Overrides the field initializer of -1, so getNewTransactionIdNum returns 1 first.
        m_idCount = 0; // it will start at 1.
        m_pageManagerImpl = pageManagerImpl;

    } // PMTransactionManager

    //-- Transact ----------------------------------------------------------------

    /**
     * Creates a new transaction bound to this manager.
     *
     * @return transaction object new and not begun.
     */
    PMTransaction createTransaction() {
        return new PMTransaction(this);
    }

    /**
     * Reports the status of the transactions; does nothing.
     */
    void reportTransactionStatus() {
    } // reportTransactionStatus

    /**
     * Records a newly begun transaction as active.
     * It is unregistered when it commits or rolls back.
     */
    void register(PMTransaction t) {
        m_transactionTable.addElement(t);

    }


    /**
     * A transaction that is not in the list is ignored, so unRegister can be called more than
     * once.
     */
    void unRegister(PMTransaction t) {
        int index = m_transactionTable.indexOf(t);
        if (index >= 0) {
            m_transactionTable.removeElementAt(index);
        }

    }


    /**
     * Not synchronized itself; PMTransaction.begin calls it while holding the CacheManager
     * monitor.
     */
    int getNewTransactionIdNum() {
        m_idCount += 1;
        return m_idCount;
    }


    /**
     * Returns a commit log stream large enough for the given transaction,
     * replacing the current one if it is too small.
     */
    CacheStream obtainCommitLogCacheStream(PMTransaction thisTxn)
    {

        // The size is computed before taking the monitor; calcPersistSize takes the same
        // CacheManager monitor itself.
        int sizeWanted = thisTxn.calcPersistSize();
        CacheManager cacheManager = getCacheManager();
        synchronized (cacheManager) {
            if (m_commitLogCacheStream == null) {
                // do nothing
            } else {
                try {
                    int sizeGot = m_commitLogCacheStream.chainSize();
                    // The stream is reused when big enough and never shrinks. Wanting 120 with 200
                    // available reuses it; with 80 it is deleted and a new one of 120 is created.
                    if (sizeGot >= sizeWanted)
                        return m_commitLogCacheStream;
                    else {
                        m_commitLogCacheStream.deleting(null);
                        m_commitLogCacheStream = null;
                    }
                } catch (IOException e) {

                    throw new PageSystemCorruptError("Can't obtain commitlog CacheStream");
                }
            }

            // Control reaches here only when the field is null, so the final throw is never
            // reached.
            if (m_commitLogCacheStream == null) {
                //create a Cache Stream.
                FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();
                try {
                    m_commitLogCacheStream = cacheManager.createCacheStream(
                            "CommitLog",
                            fplm,
                            sizeWanted,
                            /*undo enable*/false);
                } catch (IOException e) {
                    throw new PageSystemCorruptError("Can't obtain commitlog CacheStream");
                }

                return m_commitLogCacheStream;
            } else
                throw new PageSystemCorruptError("Can't get here");


        }
    }

    PageManagerImpl getPageManagerImpl() {
        return m_pageManagerImpl;
    }


    CacheManager getCacheManager() {
        return m_pageManagerImpl.getCacheManager();
    }

    void recoverTxnRollBack() {
        // With no stream in memory, the log is opened from the page location PageManagerImpl
        // returns. A null or null-valued location means there is nothing to roll back, which is
        // treated as corruption.
        if (m_commitLogCacheStream == null) {

            CacheManager cacheManager = m_pageManagerImpl.getCacheManager();
            PageLocation commitLogPL = m_pageManagerImpl.getCommitLogPageLocation();
            if (commitLogPL == null || commitLogPL.isNull())
                throw new PageSystemCorruptError(" No CommitLog found for this commit crach roll back");

            FreePageListManager fplm = m_pageManagerImpl.getGlobalFreePageListManager();
            try {
                m_commitLogCacheStream = cacheManager.createCacheStream(
                        "CommitLog",
                        fplm,
                        commitLogPL,
                        /*undo enable*/false);
            } catch (IOException e) {
                throw new PageSystemCorruptError("Can't obtain commitlog CacheStream");
            }
        }
        try {
            // Resetting moves the read position to the start of the log before reading.
            m_commitLogCacheStream.reset();
        } catch (IOException e) {
            throw new PageSystemCorruptError("I don't know why");

        }

        // read in the PageStreamEntity list
        short numPSE = 0;
        try {
            // The layout must match PMTransaction.save: a short count, then one record per
            // write-locked stream.
            numPSE = m_commitLogCacheStream.readShort();
        } catch (IOException e) {
            throw new PageSystemCorruptError("Can't load commit log");
        }
        PageStreamEntity pse = null;
        Vector pseVec = new Vector();
        for (int i = 0; i < numPSE; i++) {
            pse = new PageStreamEntity();
            pse.load(m_commitLogCacheStream);
            pseVec.addElement(pse);
        }
        // recover each page stream
        for (int i = 0; i < pseVec.size(); i++) {
            recoverPageStream((PageStreamEntity) pseVec.elementAt(i));
        }

        // After recovery the file is marked open and the log released; dropping the stream makes
        // the next commit create a fresh one.
        m_pageManagerImpl.setFileFlag(Constant.Boot_FLAG_OPEN);
        m_pageManagerImpl.releaseCommitLog();

        m_commitLogCacheStream = null;


    }

    private void recoverPageStream(PageStreamEntity pse) {
        int groupNum = pse.getGroupNum();
        // then, set the chain onto that page stream
        PageStreamId psId = pse.getPageStreamId();

        Group group = m_pageManagerImpl.getGroup(new GroupId(groupNum));


        CacheManager cm = m_pageManagerImpl.getCacheManager();
        Vector pls = pse.getPLCVector();

        // An entity with no page locations leaves its directory entry unchanged.
        if (pls == null || pls.size() == 0)
            return;
        else {
            PageLocation pl = null;
            for (int i = 0; i < pls.size(); i++) {
                pl = (PageLocation) pls.elementAt(i);
                // Every page in the chain is restored before the directory is updated to point at
                // its head.
                cm.restorePage(pl);
            }

            pl = PageLocationChain.getHead(pls);
            // The head is copied so the directory entry does not share the object held in the
            // vector.
            pl = pl.copy();

            try {
                // A null transaction is passed for the directory update.
                group.setDirectoryEntryForUpdate(null, psId, pl);
            } catch (IOException e) {
                throw new PageSystemCorruptError("set directory");
            }
        }
    }

    void switchOnCommitLog() {

        PageLocation pl = m_commitLogCacheStream.getStartingPageLocation();

        m_pageManagerImpl.switchOnCommitLog(pl);

    }

    void releaseCommitLog() {

        m_pageManagerImpl.releaseCommitLog();

    }

    byte getMode() {
        return m_pageManagerImpl.getMode();
    }

    void close() throws IOException {
        // Deletes the stream's pages; the field is not cleared afterwards.
        if (m_commitLogCacheStream != null) {
            m_commitLogCacheStream.deleting(null);
        }
    }

    //-- Data ---------------------------------------------------------------------

    // An incremental counter
    private int m_idCount = -1;

    // registered transactions
    private Vector m_transactionTable;

    CacheStream m_commitLogCacheStream = null;


    static final int INVALID_NUM = -1;
    private PageManagerImpl m_pageManagerImpl = null;


}
