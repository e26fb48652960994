package com.pelrivan.streamstore;

import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.AObjectDeletedException;
import com.pelrivan.sys.util.CompareOp;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IntegerWrap;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyDeletedException;
import com.pelrivan.sys.util.KeyNotFoundException;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.RetryOperationException;

import java.io.IOException;
import java.util.Vector;

/**
 * A cursor is used to scan and manipulate a BTree.
 */
public class BTreeCursor {

    /**
     * This inner class is used to save and restore a cursor internal state.
     */
    public class SavedCursorState {

        /** Cursor save state. */
        AObjectVectorCursor m_aovcSaved;

        /** Save key. */
        Key m_savedKey;

        /** Save is deleted. */
        boolean m_savedIsDel;

        /** Constructor. */
        SavedCursorState() {
            m_aovcSaved = null;
            m_savedKey = null;
            m_savedIsDel = false;
        }

        /** Save cursor state. */
        void saveState() {
            // The element cursor is duplicated, not referenced, because positioning moves
            // m_aovCursor in place. A shared reference would change along with the cursor and
            // restore would put nothing back. The key itself is kept as a reference.
            m_aovcSaved = (AObjectVectorCursor) m_aovCursor.duplicate();
            m_savedKey = m_currentKey;
            m_savedIsDel = m_bIsCurrentKeyDeleted;
        }

        /** Restore cursor state. */
        void restoreState() {
            // The saved duplicate becomes the live element cursor, so after a restore the saved
            // state and the cursor share one object.
            m_aovCursor = m_aovcSaved;
            m_currentKey = m_savedKey;
            m_bIsCurrentKeyDeleted = m_savedIsDel;
        }

    }

    /** Hide default constructor. */
    private BTreeCursor() {
        //
    }

    /**
     * Constructor.
     *
     * @param btree the BTree associated with this object.
     * @exception IOException
     */
    BTreeCursor(BTreeView btree) throws IOException {
        // A new cursor is open but unpositioned: m_currentKey is null, so the first nextKey starts
        // from the lowest key.
        m_btreeView = btree;
        m_bValid = true;

        m_btreeImpl = btree.getImpl();

        // The path stack starts empty. restorePIStack then finds no entry and searches from the
        // root.
        m_piStack = new PathInfoStack();
        m_aovCursor = new AObjectVectorCursor();
        m_currentKey = null;
    }

    /**
     * Get the BTree.
     *
     * @return the BTree on which this cursor operates.
     */
    public BTree getBTree() {
        return m_btreeView;
    }

    /** Close cursor. */
    public void close() {
        // Any call after close fails here, including a second close.
        FailUtil.assertCondition(m_bValid, "Cursor not open or valid.");
        // Remove this cursor from the implementation's cursor list before it is marked invalid.
        m_btreeImpl.m_vcrsBTree.removeElement(this);
        m_bValid = false;
    }

    /**
     * Position cursor at the lowest key in the BTree.
     *
     * @exception IOException
     * @exception EmptyException if BTree has no keys
     */
    public void positionToLowestKey() throws EmptyException, IOException {
        FailUtil.assertCondition(m_bValid, "Cursor not open or valid.");
        try {
            m_btreeImpl.getBTreeLock(false);
            // Emptiness is tested under the tree lock. An empty tree also clears the current key,
            // so a later nextKey restarts from the lowest key.
            if (m_btreeImpl.bIsEmpty()) {
                m_currentKey = null;
                throw new EmptyException();
            } else {
                // The old path is discarded because the descent from the root records a new one.
                m_piStack.invalidate();
                m_btreeImpl.getRootNode(m_btreeView).positionToLowestKey(m_btreeView, this);
            }
        } finally {
            // Pins taken during the descent are dropped on every exit, including EmptyException.
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Position cursor at the highest key in the BTree.
     *
     * @exception IOException
     * @exception EmptyException if BTree has no keys
     */
    public void positionToHighestKey() throws EmptyException, IOException {
        checkValidAndEmpty();
        try {
            m_btreeImpl.getBTreeLock(true);
            m_piStack.invalidate();
            m_btreeImpl.getRootNode(m_btreeView).positionToHighestKey(m_btreeView, this);
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Position cursor to last AObject in current KeySet.
     *
     * @exception IOException
     * @exception EmptyException if BTree has no keys
     * @exception KeyDeletedException
     */
    public void lastAObjectInKeySet()
            throws EmptyException, KeyDeletedException, IOException {
        try {
            m_btreeImpl.getBTreeLock(true);
            checkValidAndEmpty();
            needCurrentKey();
            // positionToLast needs the vector to find the last index. The call also throws
            // KeyDeletedException if the current KeySet is gone.
            Vector vAObjects = getCurrentAObjectVector(LockType.NONE);
            m_aovCursor.positionToLast(vAObjects);
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Position cursor to first AObject in current KeySet.
     *
     * @exception IOException
     * @exception EmptyException if BTree has no keys
     * @exception KeyDeletedException
     */
    public void firstAObjectInKeySet()
            throws EmptyException, KeyDeletedException, IOException {
        try {
            m_btreeImpl.getBTreeLock(true);
            checkValidAndEmpty();
            needCurrentKey();
            // Called only for its checks, so a deleted KeySet fails before the element cursor
            // moves.
            getCurrentAObjectVector(LockType.NONE);
            m_aovCursor.positionToFirst();
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Position cursor on <code>key</code> or based on the type of
     * <code>searchMode</code>.
     *
     * @param searchMode Search mode (defines what the cursor will
     * be positioned on).
     * @param key Key to use in search.
     * @exception IOException
     * @exception EmptyException if BTree is empty
     * @exception KeyNotFoundException if the key used to search is
     * not found and the key searched is not found
     * in the current node
     */
    public void positionUsingKey(short searchMode, Key key)
            throws EmptyException, KeyNotFoundException, IOException {

        checkValidAndEmpty();

        // Snapshot taken before the search because a failed search may already have moved the
        // cursor. On KeyNotFoundException the previous key, deletion flag and element position are
        // put back.
        SavedCursorState sState = new SavedCursorState();
        sState.saveState();
        try {
            m_btreeImpl.getBTreeLock(true);
            m_piStack.invalidate();
            BTreeNode rootNode = m_btreeImpl.getRootNode(m_btreeView);
            try {
                rootNode.positionUsingKey(m_btreeView, this, true, searchMode,
                        key);
            } catch (KeyNotFoundException e) {
                // The partial path from the failed descent is dropped. The next move rebuilds it
                // from the restored key through restorePIStack.
                m_piStack.invalidate();
                sState.restoreState();
                throw e;
            }

        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Go to the next Key in the BTree if it exists, otherwise throw
     * {@link EndReachedException}.
     *
     * @exception EndReachedException if end of btree is reached
     * @exception IOException
     */
    public void nextKey() throws EndReachedException, IOException {
        try {
            m_btreeImpl.getBTreeLock(false);

            try {
                // On an empty tree, EmptyException becomes EndReachedException, so callers
                // iterating see only one way to stop.
                checkValidAndEmpty();
            } catch (EmptyException e) {
                throw new EndReachedException();
            }

            // An unpositioned cursor starts at the lowest key, so a fresh cursor can be walked
            // with nextKey alone.
            if (m_currentKey == null) {
                try {
                    positionToLowestKey();
                } catch (EmptyException e) {
                    throw new EndReachedException();
                }
            } else {
                // false means the current key is no longer in the tree.
                if (restorePIStack()) {
                    nextKeyWithStack();
                } else {
                    //
                    // The key doesn't longer exist so we reposition
                    // to next key following current key value -- note
                    // that if the current key was deleted then the
                    // successor of the deleted key will be the same
                    // as the successor of the current key.
                    //
                    BTreeNode rootNode =
                            m_btreeImpl.getRootNode(m_btreeView);
                    try {
                        // The search starts from the remembered key value with GT.
                        // nextKeyWithStack uses the same mode when it must restart from the root.
                        rootNode.positionUsingKey(m_btreeView, this, true,
                                CompareOp.GT, m_currentKey);
                    } catch (KeyNotFoundException e) {
                        throw new EndReachedException();
                    }
                }
            }
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Go to next AObject in the KeySet if it exists, otherwise throw
     * {@link EndReachedException}. When the end is reached the cursor
     * is put back at the beginning of the KeySet.
     *
     * @exception EndReachedException if end of KeySet reached
     * @exception IOException
     * @exception KeyDeletedException
     */
    public void nextAObjectInKeySet() throws EndReachedException,
            KeyDeletedException, IOException {
        try {
            m_btreeImpl.getBTreeLock(true);

            try {
                checkValidAndEmpty();
                needCurrentKey();
            } catch (EmptyException e) {
                throw new EndReachedException();
            }

            Vector vAObjects = getCurrentAObjectVector(LockType.NONE);
            // At the end the element cursor wraps to the first AObject before throwing, so the
            // next call walks the KeySet again.
            if (!m_aovCursor.next(vAObjects)) {
                m_aovCursor.positionToFirst();
                throw new EndReachedException();
            }
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Get the next AObject in the BTree.
     *
     * @exception KeyDeletedException
     * @exception EndReachedException
     * @exception IOException
     */
    public void nextAObjectInBTree()
            throws KeyDeletedException, EndReachedException, IOException {
        try {
            m_btreeImpl.getBTreeLock(true);

            try {
                checkValidAndEmpty();
            } catch (EmptyException e) {
                throw new EndReachedException();
            }

            // An unpositioned cursor moves to the first key. If nextKey throws
            // EndReachedException, the element cursor is left untouched.
            if (m_currentKey == null) {
                nextKey();
                m_aovCursor.positionToFirst();
            } else {
                Vector vAObjects = getCurrentAObjectVector(LockType.NONE);
                // When the KeySet is exhausted, move to the next key and start at its first
                // AObject. At the last key the EndReachedException from nextKey propagates.
                if (!m_aovCursor.next(vAObjects)) {
                    nextKey();
                    m_aovCursor.positionToFirst();
                }
            }
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Go to the previous Key in the BTree.
     *
     * @exception EndReachedException if start of BTree is reached
     * @exception IOException
     */
    public void previousKey() throws EndReachedException, IOException {
        try {
            m_btreeImpl.getBTreeLock(false);

            try {
                checkValidAndEmpty();
                // Unlike nextKey, an unpositioned cursor does not start from the highest key.
                // Stepping back simply ends.
                if (m_currentKey == null) {
                    throw new EndReachedException();
                }
            } catch (EmptyException e) {
                throw new EndReachedException();
            }

            if (restorePIStack()) {
                previousKeyWithStack();
            } else {
                //
                // The key doesn't longer exist so we reposition
                // to the key preceding current key value -- note
                // that if the current key was deleted then the
                // predecessor of the deleted key will be the same
                // as the predecessor of the current key.
                //
                BTreeNode rootNode =
                        m_btreeImpl.getRootNode(m_btreeView);
                try {
                    // The search starts from the remembered key value with LT, the same mode
                    // previousKeyWithStack uses when restarting from the root.
                    rootNode.positionUsingKey(m_btreeView, this, true,
                            CompareOp.LT,
                            m_currentKey);
                } catch (KeyNotFoundException e) {
                    throw new EndReachedException();
                }
            }
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Go to previous AObject in the KeySet if it exists, otherwise throw
     * {@link EndReachedException}.
     *
     * @exception EndReachedException if start of KeySet reached
     * @exception KeyDeletedException
     * @exception IOException
     */
    public void previousAObjectInKeySet() throws KeyDeletedException,
            EndReachedException, IOException {
        try {
            m_btreeImpl.getBTreeLock(true);

            try {
                checkValidAndEmpty();
                needCurrentKey();
            } catch (EmptyException e) {
                throw new EndReachedException();
            }

            Vector vAObjects = getCurrentAObjectVector(LockType.NONE);
            // Unlike nextAObjectInKeySet, the element cursor is not repositioned before throwing.
            if (!m_aovCursor.previous(vAObjects)) {
                throw new EndReachedException();
            }
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Get the previous AObject in the BTree.
     *
     * @exception KeyDeletedException
     * @exception EndReachedException
     * @exception IOException
     */
    public void previousAObjectInBTree()
            throws KeyDeletedException, EndReachedException, IOException {
        try {
            m_btreeImpl.getBTreeLock(true);

            try {
                checkValidAndEmpty();
                needCurrentKey();
            } catch (EmptyException e) {
                throw new EndReachedException();
            }

            // At the first AObject of a KeySet, step to the previous key and land on its last
            // AObject. The vector is fetched again because the current key changed.
            Vector vAObjects = getCurrentAObjectVector(LockType.NONE);
            if (!m_aovCursor.previous(vAObjects)) {
                previousKey();
                vAObjects = getCurrentAObjectVector(LockType.NONE);
                m_aovCursor.positionToLast(vAObjects);
            }
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Get the current Key. The returned value is a duplicate of the key.
     * Modifying it will not affect the database.
     *
     * @param keySetLockMode Lock mode to use.
     * @return A Key or null if the cursor is not positionned on a key.
     * @exception KeyDeletedException
     * @exception DeadLockRollBackException if lock needed to access
     * KeySet was not granted and rollback was required.
     * @exception IOException
     */
    public Key getCurrentKey(byte keySetLockMode)
            throws KeyDeletedException, DeadLockRollBackException, IOException {

        Key key = null;
        boolean bRetry = true;
        // When the KeySet lock asks for a retry, the whole pass repeats. Each pass takes the tree
        // lock again and looks the key up afresh.
        while (bRetry) {
            bRetry = false;

            try {
                m_btreeImpl.getBTreeLock(false);

                try {
                    checkValidAndEmpty();
                    needCurrentKey();
                } catch (EmptyException e) {
                    throw new KeyDeletedException();
                }

                // A key deleted under this cursor is reported even though m_currentKey still holds
                // its value.
                if (m_bIsCurrentKeyDeleted) {
                    throw new KeyDeletedException();
                }

                if (restorePIStack()) {
                    KeySet ks =
                            m_piStack.getCurrentKeySet(m_btreeView);
                    try {
                        // The KeySet lock is taken even though only the key is returned, so the
                        // caller holds the KeySet in the requested mode.
                        m_btreeView.getKeySetLock(ks, keySetLockMode);
                    } catch (DeletedException e) {
                        throw new KeyDeletedException();
                    } catch (RetryOperationException e) {
                        bRetry = true;
                        // continue runs the finally block, releasing pins and the tree lock,
                        // before the loop test sees bRetry.
                        continue;
                    }
                } else {
                    //
                    // the key must be there otherwise it would
                    // have been flagged as deleted
                    //
                    FailUtil.assertCondition(false, "key must exist at this point");
                }
            } finally {
                m_btreeImpl.m_cache.releaseAllPins();
                // The key is read while the tree lock is still held. On an exception the value is
                // computed but never returned.
                key = (m_currentKey == null) ? null :
                        (Key) m_currentKey.duplicate();
                m_btreeImpl.releaseBTreeLock(false);
            }
        }
        return key;
    }

    /**
     * Get the current node
     *
     * @return the current node
     * @exception IOException
     * @exception KeyDeletedException
     */
    private BTreeNode getCurrentNode()
            throws IOException, KeyDeletedException {

        BTreeNode returnNode;
        returnNode = null;

        try {
            m_btreeImpl.getBTreeLock(false);

            try {
                checkValidAndEmpty();
                needCurrentKey();
            } catch (EmptyException e) {
                throw new KeyDeletedException();
            }

            if (m_bIsCurrentKeyDeleted) {
                throw new KeyDeletedException();
            }

            // The stack top is used as is, without restorePIStack. deleteCurrentAObject calls this
            // right after getCurrentAObjectVector, which has restored the stack.
            returnNode = m_piStack.getCurrentNode(m_btreeView);
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
        return returnNode;
    }

    /**
     * Get the current Vector of AObjects.
     * The returned value is a reference to the internal KeySet data
     * kept by the BTree and so it shouldn't be confused with a private
     * copy. Any change to it may affect the database directly.
     *
     * @param keySetLockMode Lock mode to use.
     * @return A Vector of AObjects.
     * @exception KeyDeletedException
     * @exception DeadLockRollBackException if lock needed to access
     * KeySet was not granted and rollback was required.
     * @exception IOException
     */
    public Vector getCurrentAObjectVector(byte keySetLockMode)
            throws KeyDeletedException, DeadLockRollBackException, IOException {

        Vector returnValue = null;
        boolean bRetry = true;
        while (bRetry) {
            bRetry = false;
            try {
                m_btreeImpl.getBTreeLock(false);

                try {
                    checkValidAndEmpty();
                    needCurrentKey();
                } catch (EmptyException e) {
                    throw new KeyDeletedException();
                }

                if (m_bIsCurrentKeyDeleted) {
                    throw new KeyDeletedException();
                }

                if (restorePIStack()) {
                    KeySet ks =
                            m_piStack.getCurrentKeySet(m_btreeView);
                    try {
                        m_btreeView.getKeySetLock(ks, keySetLockMode);
                    } catch (DeletedException e) {
                        throw new KeyDeletedException();
                    } catch (RetryOperationException e) {
                        bRetry = true;
                        continue;
                    }
                    // The KeySet's own vector is returned, so changes by callers act on the stored
                    // KeySet.
                    returnValue = ks.m_vAObjects;
                } else {
                    //
                    // the key must be there otherwise it would
                    // have been flagged as deleted
                    //
                    FailUtil.assertCondition(false, "key must exist at this point");
                }
            } finally {
                m_btreeImpl.m_cache.releaseAllPins();
                m_btreeImpl.releaseBTreeLock(false);
            }
        }
        return returnValue;
    }

    /**
     * Delete current KeySet.
     *
     * @exception KeyDeletedException if current key is already deleted
     * @exception IOException
     */
    public void deleteCurrentKeySet()
            throws KeyDeletedException, IOException {

        try {
            m_btreeImpl.getBTreeLock(true);

            try {
                checkValidAndEmpty();
                needCurrentKey();
            } catch (EmptyException e) {
                throw new KeyDeletedException();
            }

            if (m_bIsCurrentKeyDeleted) {
                throw new KeyDeletedException();
            }
            try {
                // The key comes from getCurrentKey, which also restores the stack and takes the
                // KeySet lock before deletion.
                m_btreeImpl.deleteKeySet(m_btreeView,
                        getCurrentKey(LockType.NONE));
            } catch (KeyNotFoundException e) {
                // The key was just located under the same tree lock, so not finding it breaks an
                // internal invariant.
                FailUtil.assertCondition(false, "must be found at this point");
            }
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Get the current AObject.
     * The returned value is a reference to the internal KeySet data
     * kept by the BTree and so it shouldn't be confused with a private
     * copy. Any change to it may affect the database directly.
     *
     * @param keySetLockMode Lock mode to use.
     * @exception KeyDeletedException if KeySet is deleted.
     * @exception AObjectDeletedException if current AObject is deleted.
     * @exception IOException
     */
    public AObject getCurrentAObject(byte keySetLockMode)
            throws KeyDeletedException, AObjectDeletedException, IOException {

        AObject aobject = null;
        try {
            m_btreeImpl.getBTreeLock(true);

            try {
                checkValidAndEmpty();
                needCurrentKey();
            } catch (EmptyException e) {
                throw new KeyDeletedException();
            }

            // This is the only move or read here that passes on the caller's lock mode; the others
            // pass 0.
            Vector vAObjects = getCurrentAObjectVector(keySetLockMode);
            aobject = m_aovCursor.getCurrent(vAObjects);
        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
        return aobject;
    }

    /**
     * Delete current AObject.
     *
     * @exception KeyDeletedException if KeySet is deleted.
     * @exception AObjectDeletedException if current AObject is deleted.
     * @exception IOException
     */
    public void deleteCurrentAObject()
            throws KeyDeletedException, AObjectDeletedException, IOException {

        try {
            m_btreeImpl.getBTreeLock(true);

            try {
                checkValidAndEmpty();
                needCurrentKey();
            } catch (EmptyException e) {
                throw new KeyDeletedException();
            }

            Vector vAObjects = getCurrentAObjectVector(LockType.NONE);
            // Receives the index of the removed AObject, which is passed on when notifying
            // cursors.
            IntegerWrap xPos = new IntegerWrap();

            // false means the AObject under the cursor was already deleted.
            if (!m_aovCursor.deleteCurrent(xPos, vAObjects)) {
                throw new AObjectDeletedException();
            }

            BTreeNode ndLeaf = getCurrentNode();
            // The leaf is marked dirty and synchronised before cursors are notified.
            m_btreeImpl.m_cache.setDirtyStat(ndLeaf, DirtyStat.UPD_NOT_SYNCHED);
            m_btreeImpl.m_cache.synchSRecs();

            // Cursors on the same key, still flagged as present, adjust their element position in
            // aobjectDeleteNotify.
            m_btreeImpl.notifyCursorsAODel(m_currentKey,
                    vAObjects, xPos.i);

        } finally {
            m_btreeImpl.m_cache.releaseAllPins();
            m_btreeImpl.releaseBTreeLock(false);
        }
    }

    /**
     * Set the current key and flag it as not deleted.
     * The AObjectVectorCursor is optionally repositioned to
     * the first AObject in the indicated AObject vector.
     *
     * @param key Key to set.
     * @param positionFirst True if the AObject cursor should be
     * repositioned to the first AObject.
     */
    void setCurrentKey(Key key, boolean positionFirst) {
        // Any key change clears the deleted flag. Callers decide whether the element position
        // survives.
        m_currentKey = key;
        m_bIsCurrentKeyDeleted = false;
        if (positionFirst) {
            m_aovCursor.positionToFirst();
        }
    }

    /**
     * Retrun current key, without doing anything else. To be used
     * only within a synchronized block.
     * See getCurrentKey(...) for a public copy method.
     *
     * @return Current key.
     */
    Key getCurKey() {
        // Returns the cursor's own object, so callers must not modify it.
        return m_currentKey;
    }

    /**
     * Set as deleted.
     */
    private void setCurrentKeyDeleted() {
        m_bIsCurrentKeyDeleted = true;
    }

    /**
     * Check if cursor is valid and empty.
     *
     * @exception EmptyException if empty.
     * @exception IOException
     */
    private void checkValidAndEmpty() throws EmptyException, IOException {
        FailUtil.assertCondition(m_bValid, "Cursor not open or valid.");
        if (m_btreeImpl.bIsEmpty()) {
            // An empty tree unpositions the cursor, so after refilling, the next nextKey starts
            // from the lowest key.
            m_currentKey = null;
            throw new EmptyException();
        }
    }

    /**
     * Check if current key is available.
     *
     * @exception KeyDeletedException if current key is deleted.
     */
    private void needCurrentKey() throws KeyDeletedException {
        // An unpositioned cursor is reported the same way as a deleted key.
        if (m_currentKey == null) {
            throw new KeyDeletedException();
        }
    }

    /**
     * Restore an valid PIStack based on the current key.
     * The method assumes that the btree lock is set and uses
     * the stack code "need not be perfect" scheme.
     *
     * @return false if the current key is not found and in that case
     * the stack is invalidated and the positionning must
     * be done starting from the root node. In all other
     * cases the whole stack is restored.
     * @exception IOException
     */
    private boolean restorePIStack() throws IOException {

        // The stack is walked from its top down towards the root. The first surviving node that is
        // a leaf, or that is the stack top, is taken as still correct. A lower surviving inner
        // node becomes the new top, and the search resumes in its current child. If no entry
        // survives, the search starts from the root.
        boolean bRet = false;
        boolean bSearch = true;
        boolean bFirst = true;

        for (int x = m_piStack.size() - 1; !bRet && bSearch && x >= 0; x--) {
            PathInfo pi = (PathInfo) m_piStack.elementAt(x);
            BTreeNode nd = pi.getValidNode(m_btreeView);

            if (nd == null) {
                // the node doesn't exist anymore so try the
                // next node up the stack
            } else {
                if (nd.getIsLeaf()) {
                    // A leaf can only be the top entry of the stack.
                    FailUtil.internalAssert(x == m_piStack.size() - 1);
                    bRet = true;
                } else if (bFirst) {
                    //
                    // This is a special case because in the nominal case
                    // the client calls "valyKeyDeleted" before any positionning
                    // is done; that means that if the top node in stack is not
                    // leaf, then we *know* it can't contain the key.
                    //
                    FailUtil.internalAssert(x == m_piStack.size() - 1);
                    bRet = true;
                } else {
                    //
                    // at this point we know nd is not leaf.
                    //
                    // we support the case where keep stack is completely
                    // out to sync
                    //
                    m_piStack.stripPathInfo(x);

                    BTreeNode ndChild =
                            pi.getCurrentChildNode(m_btreeView, nd);
                    bRet = true;
                    //
                    // We use the cursor's normal method for doing this
                    //
                    try {
                        // A failed search from the child ends the walk. The key is taken as gone,
                        // and no root search follows.
                        ndChild.positionUsingKey(this.m_btreeView, this,
                                false, CompareOp.EQ, m_currentKey);
                    } catch (KeyNotFoundException e) {
                        bRet = false;
                        bSearch = false;
                    }
                }
            }
            bFirst = false;
        }
        // Reached only when no stack entry survived or the stack was empty.
        if (!bRet && bSearch) {
            m_piStack.invalidate();
            BTreeNode ndRoot =
                    m_btreeImpl.getRootNode(m_btreeView);
            bRet = true;
            try {
                ndRoot.positionUsingKey(m_btreeView, this, false,
                        CompareOp.EQ, m_currentKey);
            } catch (KeyNotFoundException e) {
                bRet = false;
            }
        }

        // The result must agree with the deletion flag: found exactly when the key was not flagged
        // deleted by keyDeleteNotify.
        FailUtil.internalAssert(bRet != m_bIsCurrentKeyDeleted);

        if (!bRet) {
            m_piStack.invalidate();
        }

        return bRet;
    }

    /**
     * Assuming that the stack a valid state, simply move to the next
     * key.
     *
     * @see #restorePIStack.
     */
    void nextKeyWithStack() throws EndReachedException, IOException {

        boolean bOk = false;
        boolean bFirst = true;
        boolean bUnposition = false;
        for (int x = m_piStack.size() - 1; !bOk && x >= 0 && !bUnposition; x--) {
            PathInfo pi = (PathInfo) m_piStack.elementAt(x);
            BTreeNode nd = pi.getValidNode(m_btreeView);

            if (nd == null) {
                // the node doesn't exist anymore so we reposition
                // from the top
                bUnposition = true;
            } else {
                if (nd.getIsLeaf()) {
                    FailUtil.internalAssert(x == m_piStack.size() - 1);
                    // Within a leaf, step right. At the last slot, fall through to the entry
                    // below. With 4 keys, position 2 moves to 3, while position 3 falls through.
                    if (pi.m_xPos < (nd.getKeySetCount() - 1)) {
                        pi.m_xPos++;
                        // As on the previous-key path, the element cursor moves to the first
                        // AObject of the new KeySet.
                        setCurrentKey(nd.getKey(pi.m_xPos), true);
                        bOk = true;
                    }
                } else if (bFirst) {
                    //
                    // This is a special case because in the nominal case
                    // the client calls "valyKeyDeleted" before any positionning
                    // is done; that means that if the top node in stack is not
                    // leaf, then we *know* it can't contain the key.
                    //
                    FailUtil.internalAssert(x == m_piStack.size() - 1);

                    // The top entry is an inner node, so the next key is the lowest key of its
                    // right child.
                    BTreeNode ndChild = pi.getRightChildNode(m_btreeView, nd);
                    FailUtil.internalAssert(ndChild != null,
                            "Right child always exists");

                    //
                    // We use the cursor's normal method for doing this
                    //
                    ndChild.positionToLowestKey(this.m_btreeView, this);
                    pi.m_xPos++;
                    bOk = true;
                } else {
                    //
                    // at this point we know nd is not leaf.
                    //
                    if (pi.m_xPos < nd.getKeySetCount()) {
                        //
                        // Basically since the stack is valid here the
                        // key we want is in the node but in between two
                        // stack entries
                        //
                        setCurrentKey(nd.getKey(pi.m_xPos), true);
                        m_piStack.stripPathInfo(x);
                        bOk = true;
                    }
                }
            }
            bFirst = false;
        }
        // A node on the path vanished. Restart from the root with the same search that nextKey
        // uses.
        if (bUnposition) {
            //
            // Unfortunately there was a time window between the moment
            // the current key was flagged as deleted and we tried to get
            // it. Someone has deleted the node we were evolving on but
            // the key may still exist; so we reposition using normal
            // code setting path given the invalid statement for the stack.
            //
            m_piStack.invalidate();
            BTreeNode ndRoot =
                    m_btreeImpl.getRootNode(m_btreeView);
            try {
                ndRoot.positionUsingKey(m_btreeView, this, true,
                        CompareOp.GT, m_currentKey);
            } catch (KeyNotFoundException e) {
                throw new EndReachedException();
            }
        } else if (!bOk) {
            // Every level was exhausted, so the current key is the highest.
            throw new EndReachedException();
        }
    }

    /**
     * Assuming that the stack a valid state, simply move to the previous
     * key.
     *
     * @exception EndReachedException
     * @exception IOException
     * @see #restorePIStack.
     */
    void previousKeyWithStack() throws EndReachedException, IOException {

        boolean bOk = false;
        boolean bFirst = true;
        boolean bUnposition = false;
        for (int x = m_piStack.size() - 1; !bOk && x >= 0 && !bUnposition; x--) {
            PathInfo pi = (PathInfo) m_piStack.elementAt(x);
            BTreeNode nd = pi.getValidNode(m_btreeView);

            if (nd == null) {
                // the node doesn't exist anymore so we reposition
                // from the top
                bUnposition = true;
            } else {
                if (nd.getIsLeaf()) {
                    FailUtil.internalAssert(x == m_piStack.size() - 1);

                    // Within a leaf, step left. Position 0 falls through to the entry below.
                    if (pi.m_xPos > 0) {
                        pi.m_xPos--;
                        setCurrentKey(nd.getKey(pi.m_xPos), true);
                        bOk = true;
                    }
                } else if (bFirst) {
                    //
                    // This is a special case because in the nominal case
                    // the client calls "valyKeyDeleted" before any positionning
                    // is done; that means that if the top node in stack is not
                    // leaf, then we *know* it can't contain the key.
                    //
                    FailUtil.internalAssert(x == m_piStack.size() - 1);

                    // The top entry is an inner node, so the previous key is the highest key of
                    // its current child, and m_xPos stays.
                    BTreeNode ndChild = pi.getCurrentChildNode(m_btreeView, nd);
                    FailUtil.internalAssert(ndChild != null,
                            "Current child always exists");

                    //
                    // We use the cursor's normal method for doing this
                    //
                    ndChild.positionToHighestKey(this.m_btreeView, this);
                    bOk = true;
                } else {
                    //
                    // at this point we know nd is not leaf.
                    //
                    if (pi.m_xPos > 0) {
                        //
                        // Basically since the stack is valid here the
                        // key we want is in the node but in between two
                        // stack entries
                        //
                        pi.m_xPos--;
                        setCurrentKey(nd.getKey(pi.m_xPos), true);
                        m_piStack.stripPathInfo(x);
                        bOk = true;
                    }
                }
            }
            bFirst = false;
        }
        // A node on the path vanished. Restart from the root with the same search that previousKey
        // uses.
        if (bUnposition) {
            //
            // Unfortunately there was a time window between the moment
            // the current key was flagged as deleted and we tried to get
            // it. Someone has deleted the node we were evolving on but
            // the key may still exist; so we reposition using normal
            // code setting path given the invalid statement for the stack.
            //
            m_piStack.invalidate();
            BTreeNode ndRoot = m_btreeImpl.getRootNode(m_btreeView);
            try {
                ndRoot.positionUsingKey(m_btreeView, this, true,
                        CompareOp.LT, m_currentKey);
            } catch (KeyNotFoundException e) {
                throw new EndReachedException();
            }
        } else if (!bOk) {
            throw new EndReachedException();
        }
    }

    /**
     * Notifies cursor if it needs to adjust based on the indicated
     * Key's deletion.
     *
     * @param key Key of KeySet deleted.
     */
    void keyDeleteNotify(Key key) {

        // An unpositioned cursor has nothing to adjust.
        if (m_currentKey == null) {
            return;
        }

        // Only the flag is set. m_currentKey keeps the deleted value so nextKey and previousKey
        // can reposition from it.
        if (!m_bIsCurrentKeyDeleted &&
                key.compareTo(m_currentKey) == 0) {
            setCurrentKeyDeleted();
        }
    }

    /**
     * Notifies cursor if it needs to adjust based on the indicated
     * AObject's value being deleted.
     *
     * @param key Key of KeySet whose aobject has been deleted.
     * @param vAObjects Vector of AObjects in the KeySet
     * @param xPos Position in the Vector of the deleted AObject
     */
    void aobjectDeleteNotify(Key key, Vector vAObjects, int xPos) {

        if (m_currentKey == null) {
            return;
        }

        // Ignored once the key is flagged deleted, since element positions in that KeySet no
        // longer apply.
        if (key.compareTo(m_currentKey) == 0 && !m_bIsCurrentKeyDeleted) {
            m_aovCursor.deletionNotify(vAObjects, xPos);
        }
    }

    //-------------------------------------------------------------------
    /** Current Key. */
    private Key m_currentKey = null;

    /** Flag that current key has been deleted. */
    private boolean m_bIsCurrentKeyDeleted = false;

    /** Cursor in AObject vector pointed to by current key. */
    private AObjectVectorCursor m_aovCursor;

    /** Flag to keep track if Cursor valid. */
    private boolean m_bValid = false;

    //-------------------------------------------------------------------
    /**
     * BTree implementation.
     */
    BTreeImpl m_btreeImpl;

    /**
     * Stack of the node path info used most recently.
     */
    PathInfoStack m_piStack;

    /**
     * Database for which this cursor was created.
     */
    BTreeView m_btreeView = null;

} // end class BTreeCursor
