/*
 * Gives one session its own handle on a shared BTreeImpl: most public tree calls assert that the
 * view is open, then forward to the impl with the view itself as an argument. The view also acts
 * as the LockingTxn for key set locks. These are taken only when the store's SSF_BTREE_ISOLATION
 * flag is set, are tracked in m_htKeySetLocks and are released at commit or rollback. Changes are
 * recorded in a BTreeLog, which commit writes out and empties and which btreeRollback undoes in
 * reverse. The impl counts open views, so the first open initialises it and the last close closes
 * it.
 */
package com.pelrivan.streamstore;

import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.AObjectNotFoundException;
import com.pelrivan.sys.util.AssertionFailureError;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.DuplicateAObjectFoundException;
import com.pelrivan.sys.util.DuplicateKeyFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyNotFoundException;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.LockingTxn;
import com.pelrivan.sys.util.NotEmptyException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.ObjectInUseException;
import com.pelrivan.sys.util.RUWLock;
import com.pelrivan.sys.util.RetryOperationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class BTreeView extends LockingTxn implements BTree{

    BTreeView(Session ses, BTreeImpl btreeImpl) {
        m_ses = ses;
        m_btreeImpl = btreeImpl;
    }

    public boolean isActive() {
        return m_ses.getPMTran().isActive();
    }

    /**
     * For a real wait (a mode other than NONE and a non-null lock), the impl's btree lock is let
     * go during the wait; its hold count is saved so lockGranted can take it back at the same
     * depth.
     */
    public void setWaitingForLock(byte lockMode, RUWLock lock)
        throws DeadLockRollBackException{
        super.setWaitingForLock(lockMode, lock);
        if (lockMode != LockType.NONE && lock != null) {
            m_bWasWaiting = true;
            m_btreeLockCnt = m_btreeImpl.getBTreeLockCount();
            m_btreeImpl.releaseBTreeLock(true);
        }
    }

    /**
     * If the grant ends a wait, the btree lock is taken again and RetryOperationException restarts
     * the operation, since the btree lock was not held during the wait; a grant with no wait
     * returns normally.
     */
    public void lockGranted(byte lockMode, RUWLock lock)
        throws RetryOperationException{
        if (m_bWasWaiting) {
            m_bWasWaiting = false;
            m_btreeImpl.getBTreeLock(true, m_btreeLockCnt);
            throw new RetryOperationException();
        }
    }

    public void getKeySetLock(KeySet keySet, byte lockMode)
        throws DeletedException, DeadLockRollBackException,
            RetryOperationException {
        // SSF_BTREE_ISOLATION: key set locks are supported
        if(lockMode != LockType.NONE &&
            (getFeatureFlags()&StreamStore.SSF_BTREE_ISOLATION) != 0) {
            // Each key set is tracked once, mapped to itself, however many times it is locked, so
            // releaseAllKeySetLocks can find it later.
            KeySet ks = (KeySet)m_htKeySetLocks.get(keySet);
            if (ks == null) {
                m_htKeySetLocks.put(keySet, keySet);
            }
            // The lock is still requested when the key set is already tracked; KeySet.getLock
            // skips the request when an equal or higher mode is already held.
            keySet.getLock(lockMode, this);
        }
    }

    /**
     * Releases every tracked key set lock, then forgets them all.
     */
    private void releaseAllKeySetLocks() {

        // Without the flag, getKeySetLock and prepareDelete never add to the table, so there is
        // nothing to release.
        if ((getFeatureFlags()&StreamStore.SSF_BTREE_ISOLATION) == 0) {
            //No need to handle keyset locks if these locks
            //are not supported
            return;
        }

        Enumeration lockedKeySets = m_htKeySetLocks.elements();
        while (lockedKeySets.hasMoreElements()) {
            KeySet ks = (KeySet)lockedKeySets.nextElement();
            // KeySet.releaseLock asserts that the key set is not swapped out, so swapped-out key
            // sets are left alone.
            if (!ks.isSwappedOut()) {
                // Swapped-out key sets are skipped
                ks.releaseLock(this);
            }
        }
        m_htKeySetLocks.clear();
    }

    short getFeatureFlags() {
        return m_btreeImpl.getStoreImpl().getSSFeatureFlags();

    }

    /**
     * Takes a write lock on a key set about to be deleted, then invalidates that lock and stops
     * tracking the key set.
     */
    public void prepareDelete(KeySet keySet)
        throws DeletedException, DeadLockRollBackException,
            RetryOperationException {

        if ((getFeatureFlags()&StreamStore.SSF_BTREE_ISOLATION) == 0) {
            //No need to handle keyset locks is these locks
            //are not supported
            return;
        }

        try {
            keySet.getLock(LockType.WRITE,this);;
        } catch (RetryOperationException e) {
            throw e;
        } catch (DeletedException e) {
            throw e;
        }
        keySet.setLockInvalid();
        // The key set's m_lock is now null, so leaving it in the table would make
        // releaseAllKeySetLocks call releaseLock on a null lock.
        m_htKeySetLocks.remove(keySet);
    }

    /*
    * The following functions record operations in the log for save/undo/redo
    */

    void logDeleteKeyPair(Key key, AObject aObject) {
            m_btreeLog.addEntry(BTreeLog.DELETE_OP, key, aObject);
    }

    /**
     * Logs one DELETE_OP per AObject under the shared key, so a key set holding three AObjects
     * yields three entries and undo reinserts each pair separately.
     */
    void logDeleteKeySet(KeySet keySet) {
        for (int i = 0; i < keySet.m_vAObjects.size(); i++) {
            m_btreeLog.addEntry(BTreeLog.DELETE_OP, keySet.m_key,
                (AObject)keySet.m_vAObjects.elementAt(i));
        }
    }

    void logInsertKeyPair(Key key, AObject aObject) {
            m_btreeLog.addEntry(BTreeLog.INSERT_OP, key, aObject);
    }

    public void setAttachedObject(Object attachedObject) {
        m_attachedObject = attachedObject;
    }

    public Object getAttachedObject() {
        return m_attachedObject;
    }

    public StreamRecord getBTreeStreamRecord(byte lockReq) throws IOException {
        FailUtil.assertCondition(isOpen(),"must be open.");
        try {
            // A missing btree record is treated as an internal error, and null is returned only
            // after that failed assertion.
            return m_btreeImpl.m_btreeRecSID.getStreamRecord(m_ses, lockReq);
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false);
            return null;
        }

    }

    public StreamStore getStore() {
        return m_ses.getStoreView();
    }

    public String getName() {
        return m_btreeImpl.getName();
    }

    public void allowDuplicates(boolean bAllow)
            throws NotEmptyException, IOException {
        FailUtil.assertCondition(isOpen(),"must be open.");
        // Changing the duplicate rule is allowed only when this view is the impl's sole open view.
        if (m_btreeImpl.getOpenViewCnt() != 1) {
            FailUtil.assertCondition(false,
                "Only one session can have BTree open for this call.");
        }
        m_btreeImpl.allowDuplicates(this,bAllow);
    }

    public void insertKeyPair(Key key,AObject aObject)
        throws DuplicateKeyFoundException, DuplicateAObjectFoundException,
        DeadLockRollBackException, IOException {
        FailUtil.assertCondition(isOpen(),"must be open.");
        m_btreeImpl.insertKeyPair(this,key,aObject);
    }

    public  void deleteKeyPair(Key key, AObject aObject)
        throws KeyNotFoundException, AObjectNotFoundException, IOException {
        FailUtil.assertCondition(isOpen(),"must be open.");
        m_btreeImpl.deleteKeyPair(this,key,aObject);
    }

    public  void deleteKeySet(Key key)
        throws KeyNotFoundException, DeadLockRollBackException, IOException {
        FailUtil.assertCondition(isOpen(),"must be open.");
        m_btreeImpl.deleteKeySet(this,key);
    }

    public void deleteAllKeySets()
        throws IOException {
        FailUtil.assertCondition(isOpen(),"must be open.");
        m_btreeImpl.deleteAllKeySets(this);
    }

    public Vector findAObjectVector(byte lockMode,Key key)
        throws KeyNotFoundException, DeadLockRollBackException, IOException {
        FailUtil.assertCondition(isOpen(),"must be open.");
        return m_btreeImpl.findAObjectVector(lockMode,
                                this,key);
    }

    public int getAObjectCount() {
        FailUtil.assertCondition(isOpen(),"must be open.");
        return m_btreeImpl.getAObjectCount();
    }

    public int getKeyCount() {
        FailUtil.assertCondition(isOpen(), "must be open.");
        return m_btreeImpl.getKeyCount();
    }

    public void delete() throws IOException {
        FailUtil.assertCondition(!m_ses.isTransactionActive(),
                "To delete a btree, session's transaction must be inactive.");
        FailUtil.assertCondition(isOpen(),"BTree must be open.");
        // The open-view check and the delete happen together under the session's synch object.
        synchronized (m_ses.getSynchObject()) {
            // Any other open view blocks the delete with ObjectInUseException.
            if (m_btreeImpl.getOpenViewCnt() > 1) {
                throw new ObjectInUseException();
            }
            m_btreeImpl.delete();
            // From here on, isOpen returns false whatever m_isOpen holds, so every asserting call
            // fails.
            m_isDeleted = true;
            //Remove the btree from the session
            Session.removeBTree(this);
        }
    }

    public BTreeCursor createCursor()
            throws IOException {
        FailUtil.assertCondition(isOpen(),"must be open.");
        BTreeCursor crsC = new BTreeCursor(this);
        // The cursor is registered in the impl's cursor list.
        m_btreeImpl.m_vcrsBTree.addElement(crsC);
        return crsC;
    }

    public boolean isOpen() {
        if (m_isDeleted)
            return false;
        else return m_isOpen;
    }

    /**
     * Counts the view as open without calling openInit, unlike open.
     */
    public void createInit() {
        m_isOpen = true;
        m_btreeImpl.incOpenViewCnt();
    }

    public void open(int cacheSize) throws IOException {
        m_isOpen = true;
        // Only the first opener initialises the impl, so cacheSize takes effect only then.
        if (m_btreeImpl.getOpenViewCnt() == 0) {
            m_btreeImpl.openInit(cacheSize);
        }
        m_btreeImpl.incOpenViewCnt();
    }

    public void close() throws IOException {
        if (m_ses.isTransactionActive())
            FailUtil.assertCondition(!m_ses.isTransactionActive(),
                "To close BTree, session's transaction must be inactive.");
        if (m_isOpen) {
            synchronized (m_ses.getSynchObject()) {
                m_isOpen = false;
                // The count is checked before it is decremented, so 1 means this is the last open
                // view and the impl gets closed.
                if (m_btreeImpl.getOpenViewCnt() == 1) {
                    m_btreeImpl.close();
                }
                m_btreeImpl.dcrOpenViewCnt();
            }
        }
    }

    public int getMaxDegree() {
        FailUtil.assertCondition(isOpen(),"must be open.");
        return m_btreeImpl.getMaxDegree();
    }

    public int getMaxCacheEntries() {
        FailUtil.assertCondition(isOpen(),"must be open.");
        return m_btreeImpl.getMaxCacheEntries();
    }

    Session getSession() {
        return m_ses;
    }

    BTreeImpl getImpl() {
        return m_btreeImpl;
    }

    public void getBTreeInfo(BTreeInfo info) throws IOException {
        m_btreeImpl.getBTreeInfo(this,info);
    }

    void testConstraints() throws AssertionFailureError, IOException {
        m_btreeImpl.testConstraints(this);
    }

    /**
     * Commits the impl's state and drops the key set locks. It writes the btree name followed by
     * the saved log only if any operation was logged, then empties the log. Returns whether
     * anything was written.
     */
    boolean commit(StreamRecord rec) throws IOException {
        boolean bChanged = false;
        m_btreeImpl.internalCommit();
        releaseAllKeySetLocks();
        if (m_btreeLog.getOpsCount()>0) {
            rec.writeUTF(getName());
            m_btreeLog.save(rec);
            m_btreeLog.empty();
            bChanged = true;
        }
        return bChanged;
    }

    /**
     * Writes the same name-plus-log record as commit, even when the log is empty, and keeps both
     * the entries and the key set locks.
     */
    void writeUncommittedLog(StreamRecord rec) throws IOException {
        m_btreeImpl.internalCommit();
        rec.writeUTF(getName());
        m_btreeLog.save(rec);
    }


    void flushCache() throws IOException {
        m_btreeImpl.flushCache();
    }

    public void rollback() throws IOException {
        m_ses.internalRollbackTransaction(this);
    }

    public boolean skipLocking() {
        return m_bSkipLocking;
    }

    void emptyLog() {
        m_btreeLog.empty();
    }

    /**
     * skipLocking reports true while the log is undone. The log is then emptied so a later commit
     * does not write the undone entries, and the key set locks are released.
     */
    void btreeRollback() throws IOException {
        m_bSkipLocking = true;
        m_btreeLog.undo();
        m_btreeLog.empty();
        m_bSkipLocking = false;
        releaseAllKeySetLocks();
    }

    public Object getKeyContextObject() {
        return m_btreeImpl.getKeyContextObject();
    }

    public int getTranId() {
        return m_ses.getTranId();
    }

    void concatenateLog(BTreeLog log) {
        m_btreeLog.concatenate(log);
    }

    BTreeLog getLog() {
        return m_btreeLog;
    }

    boolean m_isOpen = false;
    boolean m_isDeleted = false;
    /**
     * Set while this view waits for a lock after letting go of the btree lock; cleared when the
     * lock is granted.
     */
    boolean m_bWasWaiting = false;
    BTreeImpl m_btreeImpl = null;

    /**
     * Held for the caller and returned unchanged; the view itself never reads it.
     */
    Object m_attachedObject = null;
    Session m_ses = null;
    /**
     * Key sets on which this view requested locks, each mapped to itself.
     */
    private Hashtable m_htKeySetLocks = new Hashtable(15,0.75f);
    private BTreeLog m_btreeLog = new BTreeLog(this);
    private boolean m_bSkipLocking = false;
    /**
     * The btree lock hold count, saved before a wait and restored on grant.
     */
    private int m_btreeLockCnt = 0;
}
