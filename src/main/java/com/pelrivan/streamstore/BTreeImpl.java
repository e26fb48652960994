/*
 * Implements a persistent B-tree whose nodes and one info record live in a stream table, with a
 * node cache between the tree and those records. Creation (createInit) or reopening (openInit)
 * sets up the info fields and the cache before any key operation. Each key operation calls
 * mustbeOpen, takes the tree-wide XLock, works from the root node fetched through the cache, and
 * in a finally block releases cache pins and the lock. Inserts and deletes keep the key and
 * associated-object counts in step with the tree, replace the root SID when the root splits or
 * collapses, and rerun the whole operation when a RetryOperationException surfaces. Info fields
 * are written by save and read by load in one fixed order, and close marks a clean shutdown so the
 * next open can trust the stored counts.
 */
package com.pelrivan.streamstore;

import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.AObjectNotFoundException;
import com.pelrivan.sys.util.AssertionFailureError;
import com.pelrivan.sys.util.DataStreamable;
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
import com.pelrivan.sys.util.PositionOrigin;
import com.pelrivan.sys.util.RetryOperationException;
import com.pelrivan.sys.util.ShortWrap;
import com.pelrivan.sys.util.TxnManager;
import com.pelrivan.sys.util.XLock;

import java.io.IOException;
import java.util.Vector;

/**
 * Holds the transient runtime state and the persistent fields that save and load stream. As the
 * TxnManager, it maps transaction ids to views of this tree.
 */
class BTreeImpl implements TxnManager {

    /**
     * Divides the requested maximum degree to get the minimum degree in createInit; the stored
     * maximum degree is then rebuilt as minimum times this value.
     */
    static final int INCREMENT_DIVISOR = 2;
    static final byte COMMIT_INITIAL = 0;
    static final byte COMMIT_BOPS_COMMITTED = 1;
    static final byte COMMIT_ALL_COMMITTED = 2;

    /**
     * Checked by mustbeOpen. Once delete sets the deleted flag, getName, isOpen and mustbeOpen
     * fail their assertions.
     */
    transient private boolean m_bIsOpen = false;
    transient private boolean m_bIsDeleted = false;

    transient private StreamTableImpl m_tabImpl;        // the StreamTable object for this BTree
    transient private boolean m_bTestOn = false;
    transient private Object m_attachedObject;
    /**
     * Node cache, rebuilt by createInit and openInit; every locked operation releases its pins in
     * a finally block.
     */
    transient BTreeCache m_cache;
    /**
     * Counts open views through incOpenViewCnt and dcrOpenViewCnt; deleteAllKeySets requires
     * exactly one.
     */
    transient private int m_openViewCnt = 0;
    /**
     * Tree-wide lock taken at the start of every key operation and released in its finally block.
     */
    transient private XLock m_btreeLock = new XLock();
    /**
     * Set when the root SID, the duplicates flag or the clean-close flag changes; internalCommit
     * rewrites the info record only while it is set, and save clears it.
     */
    transient private boolean m_bInfoDirty = false;        // b-tree info record is dirty

    /**
     * Cursors over this tree: key and object deletions notify each one, and close closes them all.
     */
    transient Vector m_vcrsBTree;

    // permanent data fields

    private String m_btreeName;                     // BTree name
    /**
     * createInit sets this to true, and allowDuplicates turns it off only when the tree holds no
     * keys.
     */
    boolean m_bDuplicatesAllowed;
    String m_keyClassName;                        // class name of the Key class
    String m_assocObjectClassName;                // class name of the AObject class
    /**
     * After createInit the maximum degree is always twice this value, and so always even.
     */
    int m_minDegree;
    int m_maxDegree;
    int m_nodeVectorInc;
    /**
     * Stream id of the current root node; it changes when an insert splits the root or a delete
     * collapses it, and m_bInfoDirty is then set so the new id reaches the info record.
     */
    StreamId m_rootSID;
    StreamId m_btreeRecSID;                // stream Id of the corresp. record of the table
    int m_aobjectCount;                            // Total of all associated objects
    int m_keyCount;
    /**
     * Persisted first in the info record and true only when written by close; a tree reopened
     * after any other exit has its counts recomputed in openInit.
     */
    boolean m_bValidClose = false;
    /**
     * Byte length of an empty root node's header, measured in createInit and deleteAllKeySets.
     */
    int m_nodeHeaderSize = 0;

    // loadable DataStreamable object
    String m_keyContextObjectClassName = new String("");
    DataStreamable m_keyContextObject = null;

    // end of permanent data

    BTreeImpl() {
        // Cursor list starts with room for 5 and grows by 5.
        m_vcrsBTree = new Vector(5, 5);        // cursor list
    }

    /**
     * Builds a brand-new tree. It validates the class names, creates the info record and an empty
     * root, and saves the info. It then flushes and empties the cache, so the first operation
     * starts with nothing cached. The tree must not already be open.
     */
    void createInit(String p_keyContextObjectClassName,
                    Object p_keyContextObject,
                    Session session, String btreeName, StreamTableImpl p_tabImpl,
                    String keyClassName, String objClassName, int maxDegree, int cacheSize)
            throws IOException {

        FailUtil.assertCondition(!m_bIsOpen, "BTree must be open.");

        FailUtil.assertCondition(maxDegree >= 4, "maxDegree must be GT 4.");

        Key oKey = null;            // class of key object
        AObject oAssocObject = null;

        // When a context class name is given, a non-null context object is required and the class
        // must be loadable; otherwise the default empty name is kept.
        if (p_keyContextObjectClassName != null) {
            m_keyContextObjectClassName = new String(
                p_keyContextObjectClassName);
            if (p_keyContextObject == null)
                FailUtil.assertCondition(false,
                        "keyContextObject parameter should not be null.");
            // The cast throws ClassCastException when the object is not DataStreamable.
            m_keyContextObject = (DataStreamable) p_keyContextObject;
            try {
                Class cls = Class.forName(m_keyContextObjectClassName);
            } catch (ClassNotFoundException e) {
                FailUtil.assertCondition(false, "Class " + m_keyContextObjectClassName + " not found.");
            }
        }

        // make sure that key class exists and is Key
        try {
            // Creating an instance through the no-argument constructor shows that the class loads,
            // can be instantiated and is a Key; the instance is not kept beyond this check.
            oKey = (Key) (Class.forName(keyClassName).newInstance());
        } catch (ClassNotFoundException e) {
            FailUtil.assertCondition(false, "Class " + keyClassName + " not found.");
        } catch (ClassCastException e) {
            FailUtil.assertCondition(false, "Class " + keyClassName + " not a Key.");
        } catch (Exception e) {
            FailUtil.assertCondition(false, "Class " + keyClassName + " instantiation error.");
        }

        // make sure that associated class exists and is AObject
        try {
            // Same check for the associated-object class, which must be an AObject.
            oAssocObject = (AObject) (Class.forName(objClassName).newInstance());
        } catch (ClassNotFoundException e) {
            FailUtil.assertCondition(false, "Class " + objClassName + " not found.");
        } catch (ClassCastException e) {
            FailUtil.assertCondition(false, "Class " + objClassName + " not an AObject.");
        } catch (Exception e) {
            FailUtil.assertCondition(false, "Class " + objClassName + " instantiation error.");
        }

        m_tabImpl = p_tabImpl;
        m_btreeName = btreeName;                    // save constructor parms
        m_keyClassName = new String(keyClassName);
        m_assocObjectClassName = new String(objClassName);
        // A new tree always starts with duplicates allowed.
        m_bDuplicatesAllowed = true;

        // write out the BTree data StreamRecord
        StreamTableView view = null;
        try {
            view = session.getTableView(m_tabImpl.getName());
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false, "can't find btree's table.");
        }
        // A fresh record is created and flushed only to obtain its stream id for m_btreeRecSID.
        StreamRecord sRec = view.createStreamRecord();
        sRec.flush();
        m_btreeRecSID = sRec.getStreamId();
        sRec.close();

        // round an odd maxDegree up to the next even value
        int minDegree;
        // Worked examples: maxDegree 7 gives 7 % 2 = 1, so minDegree is 3 + 1 = 4, maxDegree
        // becomes 8 and the increment is 4; maxDegree 6 gives minDegree 3, maxDegree 6 and
        // increment 3.
        if (maxDegree % INCREMENT_DIVISOR == 1)
            minDegree = (maxDegree / INCREMENT_DIVISOR) + 1;
        else
            minDegree = maxDegree / INCREMENT_DIVISOR;
        m_maxDegree = minDegree * INCREMENT_DIVISOR;
        m_minDegree = minDegree;
        m_nodeVectorInc = m_maxDegree - m_minDegree;    // number of elements to increase node vector size

        // The cache must exist before the root node can be allocated from it.
        m_cache = new BTreeCache(this, cacheSize);

        // set up root node
        BTreeNode rootNode = m_cache.getNewNode(session);
        m_rootSID = rootNode.getSID();

        try {
            sRec = m_rootSID.getStreamRecord(session, LockType.WRITE);
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false);
        }
        // The record is emptied, the header is written and the position is read, which gives the
        // header's byte length; emptying it again leaves the root's record empty until the cache
        // flushes the node.
        sRec.setSize(0);
        rootNode.saveHeader(sRec);
        m_nodeHeaderSize = sRec.getCurrentPosition();
        sRec.setSize(0);
        sRec.close();

        // Left false, so a crash before close makes the next open recount the tree.
        m_bValidClose = false;
        save(session);            // save b-tree information

        m_bIsOpen = true;
        // Flushing writes the new root node; releasing pins and emptying then leaves the cache
        // empty.
        m_cache.flush(session);        // writes out all dirty nodes
        m_cache.releaseAllPins();
        m_cache.emptyAll();        // empty cache
    }

    /**
     * Attaches a closed tree to its table and derives its name without reading the info record.
     * BTREE_NAME_SUFFIX must appear after at least one character of the table name, and the name
     * is the text before it; for example "orders" followed by the suffix gives "orders".
     */
    void closeInit(StreamTableImpl p_tabImpl) throws IOException {
        m_tabImpl = p_tabImpl;
        // derive BTree name from Table Name
        String tableName = new String(p_tabImpl.getName());
        int pos = tableName.indexOf(StreamStoreImpl.BTREE_NAME_SUFFIX);
        FailUtil.internalAssert(pos > 0, "Invalid BTree Table name");
        m_btreeName = tableName.substring(0, pos);
    }

    /**
     * Reopens an existing tree. It loads the info record through the B-tree ops session, builds a
     * fresh cache, recounts the tree if the last close was not clean, and saves the info back with
     * the clean-close flag cleared.
     */
    void openInit(int cacheSize) throws IOException {
        FailUtil.assertCondition(!m_bIsOpen, "BTree must not be open.");

        // load info record via ops transaction
        Session opSession = this.getStoreImpl().getBTreeOpsSession();
        // need to open table name so load will succeed - later close it
        StreamTableView pbtView = null;
        try {
            pbtView = opSession.getTableView(m_tabImpl.getName());
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false, "Can't find BTree's table.");
        }
        // The table is opened for the ops session and its view fetched again, so load reads from
        // an open table; the internalAssert checks this.
        pbtView.open();    // "open" the table for the ops session

        try {
            pbtView = opSession.getTableView(m_tabImpl.getName());
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false, "can't find btree table.");
        }
        FailUtil.internalAssert(pbtView.isOpen(), "opened above already");
        this.load(opSession);

        m_cache = new BTreeCache(this, cacheSize);


        // if not open on close do counts
        if (!m_bValidClose) {
            // Stored counts are trusted only after a clean close. Otherwise both counts are
            // recomputed by walking the whole tree from the root, for example after an exit that
            // skipped close left m_keyCount stale.
            BTreeNode rootNode = m_cache.getNode(m_rootSID);
            m_keyCount = rootNode.countKeys(null);
            m_aobjectCount = rootNode.countAObjects(null);
        }

        // Cleared and saved at once, so the stored flag reads false while the tree is open; only
        // close sets it back to true.
        m_bValidClose = false;

        this.save(opSession);

        m_bIsOpen = true;
        m_cache.releaseAllPins();
    }

    /**
     * Deletion is checked first, so a deleted tree reports "BTree deleted." even though it is also
     * closed.
     */
    void mustbeOpen() {
        FailUtil.assertCondition(!m_bIsDeleted, "BTree deleted.");
        FailUtil.assertCondition(m_bIsOpen, "BTree must be open to perform this method.");
    }

    // start of data load and save methods

    void load(Session session) throws IOException {
        // Reads the info record from the table's own stream record under a write lock, starting at
        // position zero.
        StreamTableView pbtView = null;
        try {
            pbtView = session.getTableView(m_tabImpl.getName());
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false, "can't find btree table.");
        }
        StreamRecord sRectable = pbtView.getTableStreamRecord(LockType.WRITE);
        sRectable.seek(PositionOrigin.START, 0);    // don't care if successful or not

        load(sRectable);

        sRectable.close();
    }

    void load(StreamRecord sRec) throws IOException {
        if (m_bInfoDirty)
            FailUtil.internalAssert(!m_bInfoDirty, "cannot read invalid entries");

        // Fields are read in exactly the order save(StreamRecord) writes them; persistAllowDups
        // also relies on the first four of them.
        m_bValidClose = sRec.readBoolean();
        m_aobjectCount = sRec.readInt();
        m_keyCount = sRec.readInt();
        m_btreeName = sRec.readUTF();
        m_bDuplicatesAllowed = sRec.readBoolean();
        m_keyClassName = sRec.readUTF();
        m_assocObjectClassName = sRec.readUTF();
        m_minDegree = sRec.readInt();
        m_maxDegree = sRec.readInt();
        m_nodeVectorInc = sRec.readInt();        // vector increment for nodes

        // Both stream ids are rebuilt by loading them from the record.
        m_rootSID = new StreamId();
        m_rootSID.load(sRec);

        m_btreeRecSID = new StreamId();
        m_btreeRecSID.load(sRec);

        m_nodeHeaderSize = sRec.readInt();

        // When a context class is named, it is instantiated through its no-argument constructor
        // and fills itself from the bytes that follow. A class that cannot be loaded or created
        // fails an assertion, and any other non-IO exception becomes a plain IOException.
        m_keyContextObjectClassName = sRec.readUTF();
        if (m_keyContextObjectClassName.length() > 0) {
            DataStreamable streamable = null;
            try {
                streamable = (DataStreamable) Class.forName(m_keyContextObjectClassName).newInstance();
                m_keyContextObject = streamable;
                streamable.dataLoad(sRec);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                FailUtil.assertCondition(false, "class " + m_keyContextObjectClassName + " not found.");
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException();
            }
        }
    }

    /**
     * Rewrites the whole info record: it truncates the record to zero, refills it through
     * save(StreamRecord) and flushes it. When bit 0 of the store's open mode is clear, it returns
     * without writing anything.
     */
    void save(Session session) throws IOException {
        if ((m_tabImpl.getStoreImpl().getOpenMode() & 1) == 0) {
            return;
        }

        StreamTableView pbtView = null;
        try {
            pbtView = session.getTableView(m_tabImpl.getName());
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false, "can't find btree table.");
        }
        StreamRecord sRectable = pbtView.getTableStreamRecord(LockType.WRITE);
        // Truncating first means no bytes from a longer earlier record, such as one with a longer
        // name, remain after the new content.
        sRectable.setSize(0);

        save(sRectable);

        sRectable.flush();

        sRectable.close();

    }

    /**
     * Writes the fields in the order load reads them. It clears m_bInfoDirty because the written
     * record now matches memory.
     */
    void save(StreamRecord sRec) throws IOException {
        sRec.writeBoolean(m_bValidClose);

        sRec.writeInt(m_aobjectCount);
        sRec.writeInt(m_keyCount);
        sRec.writeUTF(m_btreeName);
        sRec.writeBoolean(m_bDuplicatesAllowed);
        sRec.writeUTF(m_keyClassName);
        sRec.writeUTF(m_assocObjectClassName);
        sRec.writeInt(m_minDegree);
        sRec.writeInt(m_maxDegree);
        sRec.writeInt(m_nodeVectorInc);        // vector increment for nodes

        m_rootSID.save(sRec);

        m_btreeRecSID.save(sRec);

        sRec.writeInt(m_nodeHeaderSize);

        sRec.writeUTF(m_keyContextObjectClassName);
        if (m_keyContextObjectClassName.length() > 0) {
            try {
                m_keyContextObject.dataSave(sRec);
            } catch (Exception e) {
                throw new IOException();
            }
        }

        m_bInfoDirty = false;
    }

    // end of data load and save methods
    public StreamStoreImpl getStoreImpl() {
        return m_tabImpl.getStoreImpl();
    }

    public String getName() {
        FailUtil.assertCondition(!m_bIsDeleted, "BTree deleted.");
        return m_btreeName;
    }

    /**
     * Switches duplicate keys on or off.
     * Switching duplicates off requires an empty BTree.
     */

    public void allowDuplicates(BTreeView btreeView, boolean bDups) throws NotEmptyException, IOException {
        // Turning duplicates on, or keeping the current setting, never fails. Turning them off
        // with keys present throws NotEmptyException, and the lock is released first because the
        // throw skips the release at the end.
        this.mustbeOpen();
        this.getBTreeLock(true);
        if (m_bDuplicatesAllowed && !bDups) {        // change DUPs to no DUPs
            if (this.getKeyCount() > 0) {
                this.releaseBTreeLock(false);
                throw (new NotEmptyException());
            }
        }

        m_bDuplicatesAllowed = bDups;
        // Marked dirty so the next internalCommit writes the new flag; the store is also switched
        // to immediate internal commit.
        m_bInfoDirty = true;
        m_tabImpl.getStoreImpl().setImmediateICommitOn();

        this.releaseBTreeLock(false);
    }

    /**
     * Rewrites only the duplicates flag in place inside a global transaction, instead of rewriting
     * the whole record.
     */
    private void persistAllowDups() throws IOException {
        Session opSession = m_tabImpl.getStoreImpl().beginGlobalTran();
        if ((m_tabImpl.getStoreImpl().getOpenMode() & 1) == 0)
            return;

        StreamTableView pbtView = null;
        try {
            pbtView = opSession.getTableView(m_tabImpl.getName());
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false, "can't find btree table.");
        }
        StreamRecord sRectable = pbtView.getTableStreamRecord(LockType.WRITE);
        sRectable.seek(PositionOrigin.START, 0);
        // skip the leading fields so the duplicates flag is rewritten in place
        // without a full load(sRec)
        sRectable.readBoolean();  // bValidClose
        sRectable.readInt();      // m_aobjectCount
        sRectable.readInt();      // m_keyCount
        sRectable.readUTF();      // btreeName

        // This write lands right after the name, where load reads m_bDuplicatesAllowed.
        sRectable.writeBoolean(m_bDuplicatesAllowed);

        sRectable.flush();
        sRectable.close();
        m_tabImpl.getStoreImpl().commitGlobalTran();
    }

    /**
     * Each attempt takes the lock, clones the key and object, inserts the clones from the root,
     * handles a root split, updates the counts, syncs records and logs the insert. A
     * RetryOperationException or DeletedException reruns the loop, and pins and the lock are
     * released in finally on every attempt.
     */
    public void insertKeyPair(BTreeView btreeView, Key key, AObject assocObject)
            throws DuplicateKeyFoundException, DuplicateAObjectFoundException,
            DeadLockRollBackException, IOException {
        this.mustbeOpen();

        // Created once outside the loop; the root insert reports a split through it.
        InsertRetInfo retInfo = new InsertRetInfo();

        Key cloneKey = null;
        AObject cloneAssoc = null;

        boolean bRetry = true;
        while (bRetry) {
            try {
                this.getBTreeLock(false);

            /*
             *  the insertion of the key may cause the root to "spin", so   *
             *  clones of the key and AObject are inserted; the dirty state *
             *  of a new root node (if a wave up occurred) must also be set *
             *  before we leave the tree.                                   *
             */

                cloneKey = (Key) key.duplicate();
                cloneAssoc = (AObject) assocObject.duplicate();

                BTreeNode rootNode = getRootNode(btreeView);

                // Returns true when the object joined an existing key's set rather than creating a
                // new key.
                boolean bAddedToExistingKey = rootNode.insertKeyPair(btreeView, retInfo, cloneKey, cloneAssoc);

                if (retInfo.m_newChildSID != null) {        // waving up of middle key occurred to root node
                    BTreeNode newRootNode = m_cache.getNewNode();
                    // The new interior root is built from the old root SID, the median key set and
                    // the new child SID, so the old root now sits one level below it.
                    newRootNode.initNewInteriorRoot(m_rootSID, retInfo.m_medianKeySet, retInfo.m_newChildSID);
                    m_rootSID = newRootNode.getSID();        // open and dirty, too
                    m_cache.setDirtyStat(newRootNode, DirtyStat.UPD_NOT_SYNCHED);
                    // Marked dirty so internalCommit persists the new root SID.
                    m_bInfoDirty = true;
                }
                // When the AObject joins an existing key, only the object count grows; a new key
                // raises both counts.
                if (bAddedToExistingKey) {
                    m_aobjectCount++;
                } else {
                    m_aobjectCount++;
                    m_keyCount++;
                }
                // With testing on, each insert checks whole-tree invariants before it returns.
                if (m_bTestOn)
                    testConstraints(btreeView);
                bRetry = false;

                m_cache.synchSRecs();        // synchronize any dirty associated object StreamRecords to disk

                // The log receives the same clones that were stored in the tree.
                btreeView.logInsertKeyPair(cloneKey, cloneAssoc);
            } catch (RetryOperationException e) {
                bRetry = true;
            } catch (DuplicateKeyFoundException e) {
                throw e;
            } catch (DuplicateAObjectFoundException e) {
                throw e;
            } catch (DeletedException e) {
                bRetry = true;
            } catch (DeadLockRollBackException e) {
                throw e;
            } finally {
                m_cache.releaseAllPins();
                this.releaseBTreeLock(false);
            }
        }
    }

    /**
     * Removes one associated object from a key. A key with several objects loses only the matching
     * object; a key whose only object matches is removed entirely.
     */
    public void deleteKeyPair(BTreeView btreeView, Key key, AObject assocObject)
            throws KeyNotFoundException, AObjectNotFoundException,
            DeadLockRollBackException, IOException {
        this.mustbeOpen();

        boolean bRetry = true;
        NodeRetInfo nodeRetInfo = new NodeRetInfo();

        while (bRetry) {
            try {
                this.getBTreeLock(false);
                // Cleared at the start of each attempt, so only a RetryOperationException reruns
                // the loop.
                bRetry = false;

                BTreeNode rootNode = this.getRootNode(btreeView);

                // The search runs without a lock; nodeRetInfo receives the node and index of the
                // key set, and only the matching key set is write-locked afterwards.
                Vector vAObjects = rootNode.findAObjectVector(LockType.NONE, btreeView, key, nodeRetInfo);

                boolean bOIDFound = false;
                // Example: for key K with objects [A, B], deleting B matches at i = 1, removes
                // that entry, lowers m_aobjectCount by one and leaves m_keyCount unchanged.
                if (vAObjects.size() > 1) {
                    for (int i = 0; i < vAObjects.size() && !bOIDFound; i++) {
                        AObject currentCloneOID = (AObject) vAObjects.elementAt(i);
                        if (currentCloneOID.compareTo(assocObject) == 0) {
                            try {
                                // A key set that disappears before it can be locked is reported as
                                // AObjectNotFoundException.
                                nodeRetInfo.m_node.getKeySetLock(btreeView, nodeRetInfo.m_xKeySet, LockType.WRITE);
                            } catch (com.pelrivan.sys.util.DeletedException e) {
                                // key set vanished before it could be locked
                                throw new AObjectNotFoundException();
                            }

                            nodeRetInfo.m_node.synchKSDeleteAO(nodeRetInfo.m_xKeySet, i);
                            btreeView.logDeleteKeyPair(nodeRetInfo.m_node.getKeySet(nodeRetInfo.m_xKeySet).m_key, currentCloneOID);
                            // Each cursor receives the key, the object vector and the offset that
                            // was removed.
                            this.notifyCursorsAODel(key, vAObjects, i);
                            this.m_cache.setDirtyStat(nodeRetInfo.m_node, DirtyStat.UPD_SYNCHED);

                            this.m_aobjectCount--;
                            bOIDFound = true;
                        }
                    }

                    if (!bOIDFound) {
                        throw new AObjectNotFoundException();
                    }
                } else if (((AObject) vAObjects.elementAt(0)).compareTo(assocObject) == 0) {
                    this.deleteKeySet(btreeView, key);
                } else {
                    throw new AObjectNotFoundException();
                }


            } catch (RetryOperationException e) {
                bRetry = true;
            } catch (com.pelrivan.sys.util.AObjectNotFoundException e) {
                throw e;
            } catch (KeyNotFoundException e) {
                throw e;
            } finally {
                // Runs on success and failure alike: pins are released, dirty records are synced,
                // and then the lock is released.
                this.m_cache.releaseAllPins();
                this.m_cache.synchSRecs();
                this.releaseBTreeLock(false);
            }
        }
    }

    /**
     * Removes a key and all its objects. The counts drop by one key and by the size of the removed
     * set, for example 3 objects gives m_aobjectCount minus 3. A DeletedException is reported as
     * KeyNotFoundException.
     */
    public void deleteKeySet(BTreeView btreeView, Key key)
            throws KeyNotFoundException, DeadLockRollBackException, IOException {

        this.mustbeOpen();

        boolean bRetry = true;
        while (bRetry) {
            bRetry = false;
            try {
                this.getBTreeLock(false);

                BTreeNode rootNode = getRootNode(btreeView);

                KeySet retKeySet = rootNode.deleteKeySet(btreeView, key, FindTypeCode.BYKEY);

                // see if underflow at root node
                if (rootNode.getChildCount() == 1) {
                    // spin root node
                    m_rootSID = rootNode.doRootDelete();        // new, dirty root node
                    m_bInfoDirty = true;
                }
                m_keyCount--;
                m_aobjectCount -= retKeySet.m_vAObjects.size();
                if (m_bTestOn)
                    testConstraints(btreeView);

                // Cursors are told of the deleted key after the counts are updated.
                this.notifyCursorsKeyDel(key);
            } catch (RetryOperationException e) {
                bRetry = true;
            } catch (com.pelrivan.sys.util.DeletedException e) {
                throw new KeyNotFoundException();
            } finally {
                m_cache.synchSRecs();
                m_cache.releaseAllPins();
                this.releaseBTreeLock(false);
            }
        }
    }

    /**
     * Forwards the deleted key to every registered cursor in list order.
     */
    void notifyCursorsKeyDel(Key delKey) {
        BTreeCursor cursor = null;
        for (int i = 0; i < m_vcrsBTree.size(); i++) {
            cursor = (BTreeCursor) m_vcrsBTree.elementAt(i);
            cursor.keyDeleteNotify(delKey);
        }
    }

    void notifyCursorsAODel(Key delKey, Vector vAObjects, int offsetDeleted) {
        BTreeCursor cursor = null;
        for (int i = 0; i < m_vcrsBTree.size(); i++) {
            cursor = (BTreeCursor) m_vcrsBTree.elementAt(i);
            cursor.aobjectDeleteNotify(delKey, vAObjects, offsetDeleted);
        }
    }

    /**
     * Looks up the associated objects of a key, passing lockMode to the node search. Only a
     * RetryOperationException from that search reruns the loop, and mustbeOpen is checked again on
     * each attempt. The vector from the last attempt is returned.
     */
    public Vector findAObjectVector(byte lockMode, BTreeView btreeView, Key key)
            throws KeyNotFoundException, DeadLockRollBackException, IOException {

        Vector v = null;
        boolean bRetry = true;
        while (bRetry) {
            bRetry = false;
            this.mustbeOpen();
            NodeRetInfo retInfo = new NodeRetInfo();
            try {
                this.getBTreeLock(true);
                BTreeNode rootNode = this.getRootNode(btreeView);

                try {
                    v = rootNode.findAObjectVector(lockMode, btreeView, key, retInfo);
                } catch (RetryOperationException e) {
                    bRetry = true;
                }
            } finally {
                this.m_cache.releaseAllPins();
                this.releaseBTreeLock(false);
            }
        }

        return v;
    }

    public int getAObjectCount() {
        this.mustbeOpen();
        return m_aobjectCount;
    }

    public int getKeyCount() {
        this.mustbeOpen();
        return m_keyCount;
    }

    /**
     * Forces BTree info to disk and does close.
     */
    public void close() throws IOException {
        Session opSession = this.getOpsSession();

        // Both flags are set before internalCommit, so the saved info record holds the clean-close
        // flag together with the flushed nodes.
        m_bValidClose = true;
        m_bInfoDirty = true;
        // The cursor loop that follows keeps closing element 0 and ends only once each close has
        // removed its cursor from m_vcrsBTree.
        internalCommit();

        // close all open cursors
        for (int i = 0; m_vcrsBTree.size() > 0; ) {
            ((BTreeCursor) m_vcrsBTree.elementAt(i)).close();
        }

        // The ops session's view of the table is closed last, after the info record has been
        // written.
        StreamTableView pbtView = this.getOpsSessionTabView();
        pbtView.close(false);

        m_bInfoDirty = false;
        m_bIsOpen = false;
    }

    /**
     * Deletes BTree object and underlying table.
     */
    public void delete() throws IOException {
        // Closes the tree, reopens its table in the ops session, commits the ops transaction,
        // deletes the table and marks the tree deleted, then begins a new ops transaction.
        Session opSession = m_tabImpl.getStoreImpl().getBTreeOpsSession();

        this.close();

        StreamTableView pbtView = null;
        try {
            pbtView = opSession.getTableView(m_tabImpl.getName());
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false, "can't find zero table.");
        }
        pbtView.open();

        this.getStoreImpl().commitBTreeOpsTran();
        pbtView.delete();
        m_bIsOpen = false;
        m_bIsDeleted = true;
        this.getStoreImpl().beginBTreeOpsTran();
    }

    StreamTableImpl getTableImpl() {
        return m_tabImpl;
    }

    /**
     * True exactly when the key count is zero; getKeyCount also asserts that the tree is open.
     */
    boolean bIsEmpty() {
        if (this.getKeyCount() == 0)
            return true;
        return false;
    }

    String getKeyClassName() {
        return m_keyClassName;
    }

    String getAObjectClassName() {
        return m_assocObjectClassName;
    }

    public boolean isOpen() {
        FailUtil.assertCondition(!m_bIsDeleted, "BTree deleted.");
        return m_bIsOpen;
    }

    int getMaxDegree() {
        return m_maxDegree;
    }

    public int getMaxCacheEntries() {
        // isOpen also asserts that the tree is not deleted.
        FailUtil.assertCondition(this.isOpen(), "must be open.");
        return m_cache.getMaxCacheEntries();
    }

    int getMinDegree() {
        return m_minDegree;
    }

    int getOpenViewCnt() {
        return m_openViewCnt;
    }

    void incOpenViewCnt() {
        m_openViewCnt++;
    }

    void dcrOpenViewCnt() {
        m_openViewCnt--;
    }

    /**
     * When on, insertKeyPair and deleteKeySet run testConstraints after each change.
     */
    void setTestOn(boolean bSetOn) {
        this.mustbeOpen();
        m_bTestOn = bSetOn;
    }

    // _private_methods

    void testUnderflowOverflow(BTreeView btreeView) throws IOException {
        try {
            this.getBTreeLock(false);
            BTreeNode rootNode = this.getRootNode(btreeView);

            // The root is checked at level 0.
            rootNode.testUnderflowOverflow(btreeView, (short) 0);
        } finally {
            m_cache.releaseAllPins();
            this.releaseBTreeLock(false);
        }
    }

    void testKeyOrder(BTreeView btreeView) throws IOException {
        // A one-element array serves as an out-parameter that carries the last visited key between
        // node visits; it is null before the first key.
        Key lastKey[] = new Key[1];
        lastKey[0] = null;
        try {
            this.getBTreeLock(false);
            BTreeNode rootNode = this.getRootNode(btreeView);

            rootNode.testKeyOrder(btreeView, lastKey);
            m_cache.releaseAllPins();
        } finally {
            m_cache.releaseAllPins();
            this.releaseBTreeLock(false);
        }
    }

    void testLeafDepth(BTreeView btreeView) throws AssertionFailureError, IOException {
        // The depth wrapper starts at -1, and the root is visited at depth 0.
        ShortWrap depthW = new ShortWrap((short) (-1));
        try {
            this.getBTreeLock(false);
            BTreeNode rootNode = this.getRootNode(btreeView);

            rootNode.testLeafDepth(btreeView, depthW, (short) 0);
        } finally {
            m_cache.releaseAllPins();
            this.releaseBTreeLock(false);
        }
    }

    public void getBTreeInfo(BTreeView btreeView, BTreeInfo retInfo) throws IOException {
        this.mustbeOpen();
        try {
            this.getBTreeLock(true);
            // retInfo is reset before the root walk fills it.
            retInfo.init();

            BTreeNode rootNode = this.getRootNode(btreeView);

            rootNode.getBTreeInfo(btreeView, retInfo);
        } finally {
            m_cache.releaseAllPins();
            this.releaseBTreeLock(false);
        }
    }

    /**
     * Runs the leaf-depth, fill and key-order tests, then compares the stored counts with counts
     * recomputed from the root; any mismatch fails an assertion.
     */
    void testConstraints(BTreeView btreeView) throws AssertionFailureError, IOException {

        this.mustbeOpen();
        try {
            this.getBTreeLock(false);
            this.testLeafDepth(btreeView);
            this.testUnderflowOverflow(btreeView);
            this.testKeyOrder(btreeView);
            BTreeNode rootNode = getRootNode(btreeView);
            FailUtil.assertCondition(m_keyCount == rootNode.countKeys(btreeView), "Invalid key count");
            FailUtil.assertCondition(m_aobjectCount == rootNode.countAObjects(btreeView), "Invalid aobject count");
        } finally {
            m_cache.releaseAllPins();
            this.releaseBTreeLock(false);
        }
    }

    StreamTableView getOpsSessionTabView() {
        return this.getTableView(this.getOpsSession());
    }

    /**
     * Each ops helper resolves the store's B-tree ops session through the table.
     */
    Session getOpsSession() {
        return this.getTableImpl().getStoreImpl().getBTreeOpsSession();
    }

    StreamTableView getTableView(Session opSession) {
        StreamTableView pbtView = null;
        try {
            pbtView = opSession.getTableView(m_tabImpl.getName());
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false, "Can't BTree's table.");
        }
        return pbtView;
    }

    /**
     * Both overloads forward to the tree's XLock; the timed form also passes a limit in
     * milliseconds.
     */
    void getBTreeLock(boolean releaseShared) {
        m_btreeLock.getXLock(releaseShared);
    }

    void getBTreeLock(boolean releaseShared, int timeMsec) {
        m_btreeLock.getXLock(releaseShared, timeMsec);
    }

    int getBTreeLockCount() {
        return m_btreeLock.getXLockCnt();
    }

    BTreeNode getRootNode(BTreeView btreeView) throws IOException {
        // The root is always fetched through the cache by the current m_rootSID, so after a split
        // or collapse the next call sees the new root.
        return m_cache.getNode(m_rootSID);
    }

    void releaseBTreeLock(boolean bDoCacheRelaese) {
        m_btreeLock.releaseXLock(bDoCacheRelaese);
    }

    /**
     * Flushes dirty nodes through the ops session, and rewrites the info record only when it is
     * marked dirty.
     */
    void internalCommit() throws IOException {
        m_cache.flush(this.getOpsSession());
        if (m_bInfoDirty) {
            this.save(this.getOpsSession());
        }
    }

    Object getKeyContextObject() {
        return m_keyContextObject;
    }

    public LockingTxn getTxnFromId(int txnId) {
        // Resolves the id to this tree's view, by store and tree name, through Session.
        return Session.getBTreeViewFromTranId(m_tabImpl.getStoreImpl(), txnId, m_btreeName);
    }

    void flushCache() throws IOException {
        m_cache.flush(this.getOpsSession());
    }

    /**
     * Empties the whole tree and rebuilds an empty one. It needs exactly one open view and no
     * cursors. Outstanding work is committed first, and the rebuild is committed at the end.
     */
    public void deleteAllKeySets(BTreeView btreeView) throws IOException {
        FailUtil.assertCondition(m_openViewCnt == 1, "Can only have one view of the BTree open to DeleteAllKeySets.");
        FailUtil.assertCondition(m_vcrsBTree.size() == 0, "There cannot be any outstanding cursors.");

        getStoreImpl().commitBTreeOpsTran();                // commit all existing txn
        getStoreImpl().beginBTreeOpsTran();                // emulate auto-commit/rb

        this.mustbeOpen();
        try {
            this.getBTreeLock(true);
            // The view's log is emptied before the records go.
            btreeView.emptyLog();

            Session opSession = m_tabImpl.getStoreImpl().getBTreeOpsSession();
            StreamTableView pbtView = null;

            // The cache is emptied before the table's records are deleted.
            m_cache.emptyAll();

            m_tabImpl.deleteAllRecords(opSession);

            // Counts are reset to zero and the info is marked dirty to match the emptied table.
            m_aobjectCount = 0;
            m_keyCount = 0;
            m_bInfoDirty = true;

            // write out the BTree data StreamRecord
            try {
                pbtView = opSession.getTableView(m_tabImpl.getName());
            } catch (NotFoundException e) {
                FailUtil.internalAssert(false, "can't find btree's table.");
            }
            // A new info record and an empty root are created with the same steps as createInit,
            // including measuring the header size.
            StreamRecord sRec = pbtView.createStreamRecord();
            sRec.flush();
            m_btreeRecSID = sRec.getStreamId();
            sRec.close();

            // set up root node
            BTreeNode rootNode = m_cache.getNewNode(opSession);
            m_rootSID = rootNode.getSID();
            try {
                sRec = m_rootSID.getStreamRecord(opSession, LockType.WRITE);
            } catch (NotFoundException e) {
                FailUtil.internalAssert(false);
            }
            sRec.setSize(0);
            rootNode.saveHeader(sRec);
            m_nodeHeaderSize = sRec.getCurrentPosition();
            sRec.setSize(0);
            sRec.close();

            m_bValidClose = false;
            this.save(opSession);            // save b-tree information

            m_bIsOpen = true;
            m_cache.flush(opSession);        // writes out all dirty nodes
            m_cache.releaseAllPins();
            m_cache.emptyAll();

            this.save(opSession);                // persistent root node ID

            // Committing, then beginning a new transaction, makes the wipe and rebuild durable as
            // one step.
            getStoreImpl().commitBTreeOpsTran();    // commit all existing txn
            getStoreImpl().beginBTreeOpsTran();        // emulate auto-commit/rb
        } finally {
            // Only the lock is released here; the cache was already emptied above.
            this.releaseBTreeLock(false);
        }
    }
}
