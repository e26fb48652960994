/*
 * Keeps one B-tree node in memory and mirrors it into a stream record: a header (leaf flag,
 * version, KeySet count, child count), then every KeySet, then every child StreamId. Inserts and
 * deletes recurse from the root through child nodes fetched from m_btreeImpl.m_cache. Splits pass
 * a median KeySet and a new sibling id back up through InsertRetInfo, and underflowing children
 * are repaired by doCycle or doCollapse. Each change sets m_dirtyStat. UPD_SYNCHED means the
 * record bytes were already patched in place through the shared scratch stream, so save rewrites
 * only the header. UPD_NOT_SYNCHED means save rewrites the whole body. Cursor positioning pushes
 * one PathInfo per visited node onto the cursor's stack, and the test methods walk the whole
 * subtree to check order, fill and leaf depth.
 */
package com.pelrivan.streamstore;

import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.CompareOp;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.DuplicateAObjectFoundException;
import com.pelrivan.sys.util.DuplicateKeyFoundException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IntegerWrap;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyNotFoundException;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.NotImplementedError;
import com.pelrivan.sys.util.PositionOrigin;
import com.pelrivan.sys.util.RetCode;
import com.pelrivan.sys.util.RetryOperationException;
import com.pelrivan.sys.util.ShortWrap;

import java.io.IOException;
import java.util.Vector;

class BTreeNode {
    static final int VAOBJECT_INIT_SIZE = 1;
    static final int VAOBJECT_INC = 3;
    /**
     * Copied into the m_cachePos of each PathInfo built while a cursor passes through this node;
     * nothing in this class assigns it.
     */
    transient int m_lastCachePos;

    BTreeNode(BTreeImpl owner) {
        m_btreeImpl = owner;
        // Both vectors start with room for m_minDegree KeySets and one more child, and grow by
        // m_nodeVectorInc.
        m_vKeySets = new KeySetVector(m_btreeImpl.m_minDegree, m_btreeImpl.m_nodeVectorInc);
        m_vChildren = new Vector(m_btreeImpl.m_minDegree + 1, m_btreeImpl.m_nodeVectorInc);
    }

    void initNewInteriorRoot(StreamId leftSID, KeySet splitKS, StreamId rightSID) {
        // Children and KeySets interleave so that child i sits left of KeySet i: left, split,
        // right. The leaf flag must be cleared because it defaults to true.
        m_vChildren.addElement(leftSID);
        m_vKeySets.addElement(splitKS);
        m_vChildren.addElement(rightSID);
        m_bIsLeaf = false;
    }

    public void load(StreamRecord srec) throws IOException {
        int j = 0;
        // The id is set before any reading so that later synchKS calls can reopen this node's
        // record.
        setSID(srec.getStreamId());
        IntegerWrap iwKeys = new IntegerWrap();
        IntegerWrap iwRefs = new IntegerWrap();
        loadHeader(srec, iwKeys, iwRefs);
        for (int i = 0; i < iwKeys.i; i++) {
            KeySet ks = new KeySet();
            // Each KeySet's byte length is taken from the stream position before and after it is
            // read, so calcKSOffset can later sum offsets without serializing again.
            int pos = srec.getCurrentPosition();
            ks.load(m_btreeImpl, srec);
            ks.m_persistSize = srec.getCurrentPosition() - pos;
            m_vKeySets.addElement(ks);
        }
        // Child ids follow all KeySets; a leaf's header gives a child count of 0, so this loop
        // does nothing for a leaf.
        for (int i = 0; i < iwRefs.i; i++) {
            StreamId sid = new StreamId();
            sid.load(srec);
            m_vChildren.addElement(sid);
        }
        // Marks the first byte past the node's content; the record itself can be longer because
        // save may pad it.
        m_endPosition = srec.getCurrentPosition();
    }    //load

    void loadHeader(StreamRecord srec, IntegerWrap iwKeys, IntegerWrap iwRefs)
            throws IOException {
        // An empty record cannot hold a header, so it is treated as an internal failure.
        if (srec.size() == 0) {
            FailUtil.internalAssert(false, "invalid SRec length");
        }
        // The fields are read in the same order saveHeader writes them: boolean, long, int, int.
        m_bIsLeaf = srec.readBoolean();
        m_nodeVersion = srec.readLong();
        iwKeys.i = srec.readInt();
        iwRefs.i = srec.readInt();
    }

    void saveHeader(StreamRecord srec)
            throws IOException {
        // The header is always rewritten from position 0 with the current vector sizes, even when
        // the body is left alone in the UPD_SYNCHED case.
        srec.seek(PositionOrigin.START, 0);
        srec.writeBoolean(m_bIsLeaf);
        srec.writeLong(m_nodeVersion);
        srec.writeInt(m_vKeySets.size());
        srec.writeInt(m_vChildren.size());
    }

    public void save(boolean swap, StreamRecord srec) throws IOException {
        int i = 0;
        saveHeader(srec);
        // This runs after the header is written but before the dirty-state test below. If it
        // switches the node to UPD_NOT_SYNCHED, this same call rewrites the full body.
        if (swap) {
            swapOutProcessing();
        }
        // In UPD_SYNCHED the KeySets on the record were already kept current by the synchKS
        // methods, so only the header is rewritten and m_endPosition keeps its value. Any other
        // state rewrites every KeySet and child id.
        if (m_dirtyStat != DirtyStat.UPD_SYNCHED) {
            for (i = 0; i < m_vKeySets.size(); i++) {
                KeySet ks = (KeySet) m_vKeySets.elementAt(i);
                int pos = srec.getCurrentPosition();
                ks.save(swap, m_btreeImpl, srec);
                // The size is measured from the stream, the same way load does, so later offset
                // sums match the bytes just written.
                ks.m_persistSize = srec.getCurrentPosition() - pos;
            }
            for (i = 0; i < m_vChildren.size(); i++) {
                StreamId sid = (StreamId) m_vChildren.elementAt(i);
                sid.save(srec);
            }
            // Only a full rewrite moves the end position here; in-place patches update it in
            // SRInsertKS and SRDeleteKS.
            m_endPosition = srec.getCurrentPosition();
        }
        // take a peek at the size and potentially resize for future synchKS

        int size = 0;
        // Padding is considered only when the node holds more than m_minDegree KeySets and its
        // content reaches or passes the current record size.
        if (m_vKeySets.size() > m_btreeImpl.m_minDegree && m_endPosition >= srec.size()) {
            DataIOStream dios = null;
            try {
                // The scratch stream is shared by the store, so every use below holds its monitor.
                dios = m_btreeImpl.getStoreImpl().getScratchDIOS();
            } catch (IOException ioe1) {
                FailUtil.internalAssert(false, "invalid exception.");
            }
            int ksLen = 0;
            synchronized (dios) {
                // ksLen is the byte offset where KeySet m_minDegree starts: the header plus the
                // first m_minDegree KeySets.
                ksLen = calcKSOffset(m_btreeImpl.m_minDegree, dios);
            }  //sync -get size of minimum of keyset values.

            int keyRatio = 0;
            // An interior node adds 10 bytes per unit of m_minDegree to the slot calculation, so
            // its padding grows in larger steps than a leaf's.
            if (!m_bIsLeaf) {
                keyRatio = m_btreeImpl.m_minDegree * 10;
            }
            int adjKsLen = keyRatio + ksLen;
            // Example: ksLen 200, interior, m_minDegree 4 gives adjKsLen 240 and slotSize 121.
            // With a 500-byte record, numSlots = (300 / 121) + 1 = 3 and size = 200 + 363 = 563.
            int slotSize = (adjKsLen / 2) + 1;
            int numSlots = ((srec.size() - ksLen) / slotSize) + 1;
            size = ksLen + (numSlots * slotSize);
        }
        // The record only grows here, because when no padding was computed size stays 0 and the
        // current size wins.
        srec.setSize(Math.max(size, srec.size()));
    }    //save


    private boolean m_bIsLeaf = true;

    boolean getIsLeaf() {
        return m_bIsLeaf;
    }

    /**
     * Reports true only when the store has SSF_BTREE_ISOLATION set and at least one KeySet's lock
     * has a transaction waiting on it; with the flag off it returns false without looking at any
     * lock.
     */
    boolean blockOnKeySet() {
        if ((m_btreeImpl.getStoreImpl().getSSFeatureFlags() & StreamStore.SSF_BTREE_ISOLATION) == 0) {
            return false;
        }
        for (int i = 0; i < m_vKeySets.size(); i++) {
            KeySet ks = (KeySet) m_vKeySets.elementAt(i);
            if (ks.m_lock != null) {
                if (ks.m_lock.getWaitingTxnCnt() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private transient StreamId m_sid;

    StreamId getSID() {
        return m_sid;
    }

    void setSID(StreamId sid) {
        m_sid = sid;
    }

    /**
     * Persisted in the header and copied into each PathInfo a cursor pushes, so a stored position
     * can be compared against the node's current version.
     */
    private long m_nodeVersion = 0;

    long getNodeVersion() {
        return m_nodeVersion;
    }

    void incNodeVersion() {
        m_nodeVersion++;
    }

    private transient BTreeImpl m_btreeImpl;
    private KeySetVector m_vKeySets;
    private Vector m_vChildren;
    /**
     * Byte offset just past the node's content in its record. 0 means not yet known, and
     * calcKSOffset then sets it to the header size.
     */
    private transient int m_endPosition = 0;
    /**
     * NOT_DIRTY, UPD_SYNCHED (record bytes already patched) or UPD_NOT_SYNCHED (save must rewrite
     * the body); changed through m_btreeImpl.m_cache.setDirtyStat or by swapOutProcessing.
     */
    transient short m_dirtyStat = DirtyStat.NOT_DIRTY;
    transient int m_pinCnt = 0;

    //	_____	Insert Operations _____

    void synchKSInsertAO(KeySet ks, AObject ao, int xKsLocation)
            throws DuplicateAObjectFoundException {
        // A node in UPD_NOT_SYNCHED is rewritten in full by save, so only the in-memory KeySet
        // changes. Otherwise the KeySet's bytes on the record are patched in place.
        if (m_dirtyStat == DirtyStat.UPD_NOT_SYNCHED) {
            // Here the flag passed is true, while the patch path below passes false after doing
            // its own isAODuplicate check.
            ks.appendAObject(true, ao);
            return;
        }
        DataIOStream dios = null;
        try {
            dios = m_btreeImpl.getStoreImpl().getScratchDIOS();
        } catch (IOException ioe1) {
            // Failure to obtain the scratch stream is treated as impossible; dios would otherwise
            // be null at the synchronized block.
            FailUtil.internalAssert(false, "invalid exception.");
        }
        synchronized (dios) {
            // reject an AObject that is already in this KeySet
            if (ks.isAODuplicate(ao)) {
                throw new DuplicateAObjectFoundException();
            }
            // Appending changes the KeySet's byte length, so its old bytes are cut out, the KeySet
            // is changed, and it is written back at the same offset. The offset is taken first and
            // depends only on the KeySets before it, so it stays valid across the cut.
            int ksOffset = calcKSOffset(xKsLocation, dios);
            SRDeleteKS(ksOffset, xKsLocation, dios);
            ks.appendAObject(false, ao);
            SRInsertKS(ksOffset, xKsLocation, dios);
        }  //sync dios for this stream
    }

    void synchKSInsert(int xKsLocation) {
        // The KeySet at xKsLocation must already be in m_vKeySets; this only opens a gap in the
        // record and writes its bytes there.
        FailUtil.internalAssert(m_bIsLeaf, "must be a leaf.");
        // In UPD_NOT_SYNCHED the record is rebuilt by save, so no bytes are patched now.
        if (m_dirtyStat == DirtyStat.UPD_NOT_SYNCHED) {
            return;
        }
        DataIOStream dios = null;
        try {
            dios = m_btreeImpl.getStoreImpl().getScratchDIOS();
        } catch (IOException ioe1) {
            FailUtil.internalAssert(false, "invalid exception.");
        }
        synchronized (dios) {
            SRInsertKS(calcKSOffset(xKsLocation, dios), xKsLocation, dios);
        }  //sync dios for this stream
    }

    private void synchKeySetAndChildInsert(int xKsLocation, int xCRLocation) {
        throw new NotImplementedError();
    }    //special Insert

    //	_____	Delete Operations _____

    void synchKSDeleteAO(int xKs, int xVAO) {
        // In UPD_NOT_SYNCHED only the vector changes. Otherwise the KeySet is cut out of the
        // record, shortened and written back at the same offset.
        if (m_dirtyStat == DirtyStat.UPD_NOT_SYNCHED) {
            // Only the in-memory vector changes, since save will rewrite this KeySet in full.
            KeySet ks = (KeySet) m_vKeySets.elementAt(xKs);
            ks.m_vAObjects.removeElementAt(xVAO);
            return;
        }
        DataIOStream dios = null;
        try {
            dios = m_btreeImpl.getStoreImpl().getScratchDIOS();
        } catch (IOException ioe1) {
            FailUtil.internalAssert(false, "invalid exception.");
        }
        synchronized (dios) {
            // The offset is computed before SRDeleteKS shortens m_endPosition, and the KeySet is
            // reinserted at that same offset after its AObject is removed.
            int offset = calcKSOffset(xKs, dios);
            SRDeleteKS(offset, xKs, dios);
            KeySet ks = (KeySet) m_vKeySets.elementAt(xKs);
            ks.m_vAObjects.removeElementAt(xVAO);
            SRInsertKS(offset, xKs, dios);
        }  //sync dios for this stream
    }    // special delete

    void synchKSDelete(int xKs) {
        // The KeySet at xKs must still be in m_vKeySets when this runs, because calcKSOffset and
        // SRDeleteKS both read it. deleteKeySet therefore calls this before removing it from the
        // vector.
        FailUtil.internalAssert(m_bIsLeaf, "must be a leaf.");
        if (m_dirtyStat == DirtyStat.UPD_NOT_SYNCHED) {
            return;
        }
        DataIOStream dios = null;
        try {
            dios = m_btreeImpl.getStoreImpl().getScratchDIOS();
        } catch (IOException ioe1) {
            FailUtil.internalAssert(false, "invalid exception.");
        }
        synchronized (dios) {
            SRDeleteKS(calcKSOffset(xKs, dios), xKs, dios);
        }  //sync dios for this stream
    }

    //	_____	internal functions _____

    void SRDeleteKS(int offset, int xKsSRLocation, DataIOStream dios) {
        StreamRecordView sRec = null;
        try {
            // The node's record is opened under a WRITE lock through the store's B-tree operations
            // session.
            sRec = (StreamRecordView) getSID().getStreamRecord(this.getOpsSes(), LockType.WRITE);
        } catch (NotFoundException notfe) {
            FailUtil.internalAssert(false);
        } catch (IOException ioe1) {
            FailUtil.internalAssert(false);
        }
        KeySet ks = (KeySet) m_vKeySets.elementAt(xKsSRLocation);
        // closeHole uses ks.m_persistSize as the gap length, so that value is passed through
        // validatePersistSize first.
        ks.validatePersistSize(m_btreeImpl, dios);
        sRec.closeHole(offset, m_endPosition, ks.m_persistSize);
        // m_endPosition shrinks by the same byte count that closeHole removed at offset.
        m_endPosition -= ks.m_persistSize;
    }    // SRDeleteKS

    void SRInsertKS(int offset, int xKsSRLocation, DataIOStream dios) {
        try {
            StreamRecord sRec = null;
            try {
                sRec = getSID().getStreamRecord(this.getOpsSes(), LockType.WRITE);
            } catch (NotFoundException notfe) {
                FailUtil.internalAssert(false);
            } catch (IOException ioe1) {
                FailUtil.internalAssert(false);
            }
            // The scratch stream is emptied first so that its bytes hold only this KeySet.
            dios.setSize(0);
            KeySet ks = (KeySet) m_vKeySets.elementAt(xKsSRLocation);
            ks.save(false, m_btreeImpl, dios);
            byte[] buf = dios.getBytes();
            int persistSize = dios.size();
            ((StreamRecordView) sRec).openHole(offset, m_endPosition, persistSize);
            sRec.seek(PositionOrigin.START, offset);
            sRec.write(buf, 0, persistSize);
            // The stored size is replaced by the freshly measured one, so a later delete of this
            // KeySet cuts exactly these bytes.
            ks.m_persistSize = persistSize;
            m_endPosition += persistSize;
        } catch (IOException ioe) {
            FailUtil.internalAssert(false, "unexpected exception");
        }
        // The stream is emptied again, whether or not the write succeeded, so the next user of the
        // shared stream starts empty.
        dios.setSize(0);
    }    // SRInsertKS

    int calcKSOffset(int xKsSRLocation, DataIOStream dios) {
        KeySet ks = null;
        // The offset is the header size plus the persisted sizes of every KeySet before index
        // xKsSRLocation. Example: if KeySets 0 and 1 take 30 and 40 bytes, index 2 starts at
        // m_nodeHeaderSize + 70, and index 0 starts right after the header.
        int offset = m_btreeImpl.m_nodeHeaderSize;
        // A node that was never loaded or saved still has an end position of 0; it is set to the
        // header size so holes open after the header.
        if (m_endPosition == 0) {
            m_endPosition = m_btreeImpl.m_nodeHeaderSize;
        }
        try {
            for (int i = 0; i < xKsSRLocation; i++) {
                ks = (KeySet) m_vKeySets.elementAt(i);
                // A negative size means the KeySet has not been measured; it is serialized into
                // the scratch stream only to learn its length. Callers hold the stream's monitor
                // for this.
                if (ks.m_persistSize < 0) {
                    dios.setSize(0);
                    ks.save(false, m_btreeImpl, dios);
                    ks.m_persistSize = dios.getCurrentPosition();
                    dios.setSize(0);
                }
                FailUtil.internalAssert(ks.m_persistSize > 0, "Keyset persist size is -1");
                offset += ks.m_persistSize;
            }
            ks = null;
        } catch (IOException ioe1) {
            FailUtil.internalAssert(false, "unexpected exception");
        }
        return offset;
    }

    void splitNode(BTreeView view, int xKsSplitLoc, InsertRetInfo iri)
            throws IOException, RetryOperationException, DeadLockRollBackException {
        StreamId tSID = null;
        // The new right sibling comes from the cache and gets the same leaf flag as this node.
        BTreeNode nn = m_btreeImpl.m_cache.getNewNode();
        if (m_bIsLeaf) {
            nn.m_bIsLeaf = true;
        } else {
            nn.m_bIsLeaf = false;
        }
        // Example with 5 KeySets k0..k4 and, for an interior node, children c0..c5: mid is 2. k2
        // goes up, this node keeps k0,k1 and c0..c2, and the new node gets k3,k4 and c3..c5.
        int xMidKeySet = m_vKeySets.size() / 2;
        if (xKsSplitLoc == xMidKeySet) {
            // The KeySet moving up to the parent is the one just placed at xKsSplitLoc.
            iri.m_isMedianKeyNew = true;
        }
        iri.m_medianKeySet = (KeySet) m_vKeySets.elementAt(xMidKeySet);
        //debug
        if (iri.m_medianKeySet.isSwappedOut()) {
            // The median must be resident in memory, since the parent stores this object.
            FailUtil.internalAssert(!iri.m_medianKeySet.isSwappedOut());
        }

        m_vKeySets.removeElementAt(xMidKeySet);
        if (!m_bIsLeaf) {
            // The child left of the median is held aside because the loop below removes entries at
            // index mid. It is appended back to this node after the moves.
            tSID = (StreamId) m_vChildren.elementAt(xMidKeySet);
            m_vChildren.removeElementAt(xMidKeySet);
        }
        int i = 0;
        // The index never advances, because each removal shifts the next entry down into position
        // mid.
        while (xMidKeySet < m_vKeySets.size()) {
            nn.m_vKeySets.addElement(m_vKeySets.elementAt(xMidKeySet));
            m_vKeySets.removeElementAt(xMidKeySet);
            if (!m_bIsLeaf) {
                nn.m_vChildren.addElement(m_vChildren.elementAt(xMidKeySet));
                m_vChildren.removeElementAt(xMidKeySet);
            }
        }
        if (!m_bIsLeaf) {
            // After the loop the last original child sits at index mid; it goes to the new node,
            // and the held child becomes this node's last child.
            nn.m_vChildren.addElement(m_vChildren.elementAt(xMidKeySet));
            m_vChildren.removeElementAt(xMidKeySet);
            m_vChildren.addElement(tSID);
        }
        // A non-null new child id tells the caller that this node split and that
        // iri.m_medianKeySet must be placed in the parent.
        iri.m_newChildSID = nn.getSID();
        // Both nodes go to UPD_NOT_SYNCHED so save rewrites them in full rather than patching.
        m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_NOT_SYNCHED);
        m_btreeImpl.m_cache.setDirtyStat(nn, DirtyStat.UPD_NOT_SYNCHED);
    }    // splitNode

    /**
     * Inserts a <Key,AObject> pair in to the B-Tree
     * @param view BTreeView for caller
     * @param iri InsertRetInfo for returning data to parent node
     * @param key Key to insert
     * @param ao AObject to insert Key either into a new KeySet or to a
     * VAObject
     * @return true if AObject was inserted into an existing KeySet
     */
    boolean insertKeyPair(BTreeView view, InsertRetInfo iri, Key key, AObject ao)
            throws DuplicateAObjectFoundException, DuplicateKeyFoundException, IOException, DeadLockRollBackException, RetryOperationException, DeletedException {
        int xKsLoc = -1;
        RetCode rc = new RetCode();
        int xKsSplitLoc = -1;
        boolean ret = false;
        // When rc is NOT_FOUND the index becomes the KeySet count, which places a new key last in
        // a leaf or follows the last child of an interior node.
        xKsLoc = m_vKeySets.findGEBound(rc, key);
        if (rc.code == RetCode.NOT_FOUND) {
            xKsLoc = m_vKeySets.size();
        }
        // An equal key, at any level, adds the AObject to the existing KeySet instead of creating
        // a new one, but only if the tree allows duplicate keys.
        if (rc.code == RetCode.CR_EQ) {
            if (!m_btreeImpl.m_bDuplicatesAllowed) {
                throw new DuplicateKeyFoundException();
            }
            KeySet ks = (KeySet) m_vKeySets.elementAt(xKsLoc);
            // A write lock on the KeySet is taken before its AObject vector or its record bytes
            // change.
            view.getKeySetLock(ks, LockType.WRITE);
            synchKSInsertAO(ks, ao, xKsLoc);
            m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_SYNCHED);
            ret = true;
        } else {
            if (m_bIsLeaf) {
                // The new KeySet is locked before it enters the vector.
                KeySet newKs = new KeySet(key, ao);
                view.getKeySetLock(newKs, LockType.WRITE);
                m_vKeySets.insertElementAt(newKs, xKsLoc);
                // Once the count exceeds m_maxDegree the leaf splits and reports the median
                // through iri; otherwise only the new KeySet's bytes are written into the record.
                if (m_vKeySets.size() > m_btreeImpl.m_maxDegree) {
                    splitNode(view, xKsLoc, iri);
                } else {
                    synchKSInsert(xKsLoc);
                    m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_SYNCHED);
                }
            } else {
                // An interior node with n KeySets must have n + 1 children, so xKsLoc can be at
                // most n.
                if (xKsLoc > m_vChildren.size() - 1) {
                    FailUtil.internalAssert(false, "out of bounds");
                }
                BTreeNode child = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xKsLoc));
                // The return value reports whether the AObject joined an existing KeySet anywhere
                // below; a split below does not change it.
                ret = child.insertKeyPair(view, iri, key, ao);
                if (iri.m_newChildSID != null) {
                    // The child split: its median becomes a separator at xKsLoc, and the new
                    // sibling goes just right of it at xKsLoc + 1.
                    m_vKeySets.insertElementAt(iri.m_medianKeySet, xKsLoc);
                    m_vChildren.insertElementAt(iri.m_newChildSID, xKsLoc + 1);
                    if (m_vKeySets.size() > m_btreeImpl.m_maxDegree) {
                        // The split can cascade upward: this node's own median and new sibling
                        // overwrite iri for its parent.
                        splitNode(view, xKsLoc, iri);
                    } else {
                        // Clearing iri stops the parent from inserting anything further.
                        iri.m_medianKeySet = null;
                        iri.m_newChildSID = null;
                        // Interior nodes are not patched in place; save rewrites them in full.
                        m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_NOT_SYNCHED);
                    }
                }
            }
        }
        return ret;
    }    // insertKeyPair()

    /**
     * Deletes a KeySet from the subtree under this node. An underflowing
     * child is rebalanced by a cycle with a sibling or, failing that, by a
     * collapse.
     *
     * @param view BTreeView for caller
     * @param key Key to delete
     * @param findType 1 to delete by key, 2 to delete the lowest KeySet,
     * 3 to delete the highest KeySet
     * @return the removed KeySet
     * @throws IOException
     * @throws DeadLockRollBackException
     * @throws RetryOperationException
     * @throws DeletedException
     */
    KeySet deleteKeySet(BTreeView view, Key key, short findType)
            throws KeyNotFoundException, IOException, DeadLockRollBackException, RetryOperationException, DeletedException {
        RetCode rc = new RetCode();
        int xKsLoc = -1;
        KeySet ks = null;
        KeySet newKs = null;
        // findGEBound is called only for BYKEY. For SUCCESSOR and PREDECESSOR, rc keeps its
        // initial code, and the CR_EQ branches below expect that code not to be CR_EQ, as the
        // assertion in the interior branch checks.
        if (findType == FindTypeCode.BYKEY) {
            xKsLoc = m_vKeySets.findGEBound(rc, key);
            if (rc.code == RetCode.NOT_FOUND) {
                xKsLoc = m_vKeySets.size();
            }
        } else if (findType == FindTypeCode.SUCCESSOR) {
            // SUCCESSOR follows child 0 down to the lowest KeySet in the subtree.
            xKsLoc = 0;
        } else if (findType == FindTypeCode.PREDECESSOR) {
            // PREDECESSOR follows the last child down; in a leaf the index is stepped back by one
            // to reach the highest KeySet.
            xKsLoc = m_vKeySets.size();
        }
        if (m_bIsLeaf) {
            // In a leaf a BYKEY search with no exact match means the key is absent from the tree.
            if (rc.code != RetCode.CR_EQ && findType == FindTypeCode.BYKEY) {
                throw new KeyNotFoundException();
            }
            int xKs = -1;
            if (findType == FindTypeCode.PREDECESSOR) {
                xKs = xKsLoc - 1;
            } else {
                xKs = xKsLoc;
            }
            ks = (KeySet) m_vKeySets.elementAt(xKs);
            // Only a BYKEY delete locks and logs the KeySet. A SUCCESSOR or PREDECESSOR removal
            // moves the KeySet up to replace a separator, so it stays in the tree.
            if (findType == FindTypeCode.BYKEY) {
                // get exclusive keyset lock
                view.prepareDelete(ks);
            }
            // The record bytes are cut before the vector entry is removed, because synchKSDelete
            // locates the bytes through the KeySet still at xKs.
            synchKSDelete(xKs);
            m_vKeySets.removeElementAt(xKs);
            if (findType == FindTypeCode.BYKEY) {
                view.logDeleteKeySet(ks);
            }
            m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_SYNCHED);
        } else {
            BTreeNode childey;
            // The key sits in this interior node: it is replaced by the lowest KeySet of the right
            // child or the highest of the left child, which is removed from that subtree instead.
            if (rc.code == RetCode.CR_EQ) {
                FindTypeCode ftc = new FindTypeCode();
                FailUtil.internalAssert(findType == FindTypeCode.BYKEY);
                childey = chooseBorrowChild(view, ftc, xKsLoc);
                ks = (KeySet) m_vKeySets.elementAt(xKsLoc);
                view.prepareDelete(ks);
                newKs = childey.deleteKeySet(view, key, ftc.findType);
                FailUtil.internalAssert(!newKs.isSwappedOut());
                // The borrowed KeySet takes the deleted one's slot, so the node's key order is
                // kept.
                m_vKeySets.setElementAt(newKs, xKsLoc);
                view.logDeleteKeySet(ks);
                m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_NOT_SYNCHED);
                // After a SUCCESSOR borrow the child that lost a KeySet is the right one, at
                // xKsLoc + 1, so the index is moved to match the underflow check below.
                if (ftc.findType == FindTypeCode.SUCCESSOR) {
                    xKsLoc++;
                }
            } else {
                childey = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xKsLoc));
                ks = childey.deleteKeySet(view, key, findType);
            }
            // A child left with fewer than m_minDegree KeySets first tries to borrow from a
            // sibling; when doCycle finds no sibling with spare KeySets, the child is merged.
            if (childey.m_vKeySets.size() < m_btreeImpl.m_minDegree) {
                if (!doCycle(view, childey, xKsLoc)) {
                    doCollapse(view, childey, xKsLoc);
                }
            }
        }
        FailUtil.internalAssert(ks != null);
        return ks;
    }    // KeySet deleteKeySet()

    /**
     * Rebalances an underflowing child by merging it with a sibling: the
     * parent KeySet between them is passed down and the two children are
     * combined into one.
     */
    boolean doCollapse(BTreeView view, BTreeNode childey, int xKsLoc)
            throws IOException {
        BTreeNode leftNode = null;
        BTreeNode rightNode = null;
        KeySet midKeySet = null;
        // A child that is not the last merges with its right sibling, and the last child merges
        // with its left one. Either way rightNode's contents append after the separator in
        // leftNode.
        if (xKsLoc < m_vKeySets.size()) {
            leftNode = childey;
            // get the right sibling child
            rightNode = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xKsLoc + 1));
            // The separator between the two siblings leaves this node with the right child's id,
            // keeping the count of children one more than the count of KeySets.
            midKeySet = (KeySet) m_vKeySets.elementAt(xKsLoc);
            m_vKeySets.removeElementAt(xKsLoc);
            m_vChildren.removeElementAt(xKsLoc + 1);
            m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_NOT_SYNCHED);
        } else {
            if (xKsLoc >= 0 && leftNode == null) {
                // get the left sibling child
                leftNode = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xKsLoc - 1));
                rightNode = childey;
                midKeySet = (KeySet) m_vKeySets.elementAt(xKsLoc - 1);
                m_vKeySets.removeElementAt(xKsLoc - 1);
                m_vChildren.removeElementAt(xKsLoc);
                m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_NOT_SYNCHED);
            } else {
                FailUtil.internalAssert(false, "invalid collapse");
            }
        }
        // combine the separating keyset and rightNode's keysets and children
        // into leftNode

        leftNode.m_vKeySets.addElement(midKeySet);
        // Example: left k0,k1, separator s, right k3,k4 becomes k0,k1,s,k3,k4 in leftNode.
        int sz = rightNode.m_vKeySets.size();
        for (int i = 0; i < sz; i++) {
            leftNode.m_vKeySets.addElement(rightNode.m_vKeySets.elementAt(i));
        }

        sz = rightNode.m_vChildren.size();
        // Siblings sit at the same depth, so leftNode's leaf flag stands for both; leaves have no
        // children to move.
        if (!leftNode.m_bIsLeaf) {
            for (int i = 0; i < sz; i++) {
                leftNode.m_vChildren.addElement(rightNode.m_vChildren.elementAt(i));
            }
        }
        // Both siblings are marked for a full rewrite before rightNode is removed from the cache.
        m_btreeImpl.m_cache.setDirtyStat(leftNode, DirtyStat.UPD_NOT_SYNCHED);
        m_btreeImpl.m_cache.setDirtyStat(rightNode, DirtyStat.UPD_NOT_SYNCHED);
        // rightNode's id is already gone from this node's child list when the node is deleted.
        m_btreeImpl.m_cache.deleteNode(rightNode);

        // Always reports true; the choice between merging and borrowing is made in deleteKeySet
        // from doCycle's result.
        return true;
    }    // doCollapse()

    /**
     * Rebalances an underflowing child by borrowing from a right or left
     * sibling holding more than m_minDegree keys: the sibling's boundary
     * KeySet moves up into the parent and the parent's KeySet moves down
     * into the child.
     */
    boolean doCycle(BTreeView view, BTreeNode childey, int xKsLoc)
            throws IOException {
        BTreeNode sib = null;
        int xSibKs = -1;
        int xSibCr = -1;
        int xChildKs = -1;
        int xChildCr = -1;
        int xParentKs = -1;
        FailUtil.internalAssert(!m_bIsLeaf);
        // A child that is not the last looks only at its right sibling; only the last child looks
        // at its left sibling. If the one sibling checked has no spare KeySet, no cycle is done.
        if (xKsLoc < m_vKeySets.size()) {
            BTreeNode rightSib = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xKsLoc + 1));
            if (rightSib.m_vKeySets.size() > m_btreeImpl.m_minDegree) {
                sib = rightSib;
                xSibKs = 0;
                xSibCr = xSibKs;
                // For a right borrow, the parent KeySet goes to the end of the child and the
                // sibling's first child goes after the child's last child. The index is taken
                // before the insert, when the child has one more child than KeySets.
                xChildKs = childey.m_vKeySets.size();
                xChildCr = childey.m_vKeySets.size() + 1;
                xParentKs = xKsLoc;
            }
        } else if (xKsLoc > 0 && sib == null) {
            BTreeNode leftSib = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xKsLoc - 1));
            if (leftSib.m_vKeySets.size() > m_btreeImpl.m_minDegree) {
                sib = leftSib;
                // For a left borrow, the sibling's last KeySet and last child move, and the parent
                // KeySet and that child go to the front of the child.
                xSibKs = sib.m_vKeySets.size() - 1;
                xSibCr = xSibKs + 1;
                xChildKs = 0;
                xChildCr = 0;
                xParentKs = xKsLoc - 1;
            }
        }
        if (sib == null) {
            return false;
        }
        // we have a sibling with at least m_minDegree+1 keys we can
        // use to cycle
        KeySet newMedianKS = (KeySet) sib.m_vKeySets.elementAt(xSibKs);
        sib.m_vKeySets.removeElementAt(xSibKs);
        KeySet mv = (KeySet) m_vKeySets.elementAt(xParentKs);
        childey.m_vKeySets.insertElementAt(mv, xChildKs);
        // the sibling's keyset replaces the one passed down to the child
        m_vKeySets.setElementAt(newMedianKS, xParentKs);
        m_btreeImpl.m_cache.setDirtyStat(this, DirtyStat.UPD_NOT_SYNCHED);
        if (!childey.m_bIsLeaf) {
            // For interior nodes the sibling's boundary child moves with the KeySet, so both nodes
            // keep one more child than KeySets.
            childey.m_vChildren.insertElementAt(sib.m_vChildren.elementAt(xSibCr), xChildCr);
            sib.m_vChildren.removeElementAt(xSibCr);
        }
        m_btreeImpl.m_cache.setDirtyStat(sib, DirtyStat.UPD_NOT_SYNCHED);
        m_btreeImpl.m_cache.setDirtyStat(childey, DirtyStat.UPD_NOT_SYNCHED);
        return true;
    }    // doCycle()

    /**
     * Picks the adjacent child with more KeySets, the right one on a tie, and xCr + 1 must be a
     * valid child. findType 2 makes the right child give up its lowest KeySet and 3 makes the left
     * child give up its highest, matching findType in deleteKeySet.
     */
    BTreeNode chooseBorrowChild(BTreeView view, FindTypeCode ftc,
                                int xCr) throws IOException {
        KeySet ks = null;
        BTreeNode leftChild = null;
        BTreeNode rightChild = null;
        leftChild = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xCr));
        rightChild = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xCr + 1));

        BTreeNode retNode = null;
        // On equal counts the right child gives up its lowest KeySet.
        if (rightChild.m_vKeySets.size() >= leftChild.m_vKeySets.size()) {
            ftc.findType = FindTypeCode.SUCCESSOR;
            retNode = rightChild;
        } else {
            ftc.findType = FindTypeCode.PREDECESSOR;
            retNode = leftChild;
        }
        return retNode;
    }

    /**
     * Finds an AObject vector given a Key.
     */
    Vector findAObjectVector(byte ltWantLock, BTreeView view,
                             Key key, NodeRetInfo nri)
            throws KeyNotFoundException, IOException, DeadLockRollBackException, RetryOperationException {
        RetCode rc = new RetCode();
        // NOT_FOUND means every KeySet here is below the key, so the search goes on in the last
        // child.
        int xKsLoc = m_vKeySets.findGEBound(rc, key);

        if (rc.code == RetCode.NOT_FOUND) {
            xKsLoc = m_vKeySets.size();
        }
        if (rc.code == RetCode.CR_EQ) {
            KeySet ks = (KeySet) m_vKeySets.elementAt(xKsLoc);
            // nri records the node and index where the key was found, for the caller.
            nri.m_node = this;
            nri.m_xKeySet = xKsLoc;
            try {
                view.getKeySetLock(ks, ltWantLock);
            } catch (DeletedException de) {
                throw new KeyNotFoundException();
            }
            return ks.m_vAObjects;
        } else {
            if (m_bIsLeaf) {
                throw new KeyNotFoundException();
            } else {
                BTreeNode tbn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(xKsLoc));
                return tbn.findAObjectVector(ltWantLock, view, key, nri);
            }
        }
    }    // findAObjectVecor

    /**
     * Returns count of all Keys within the subtree
     */
    int countKeys(BTreeView view) throws IOException {
        int keyCnt = 0;
        // Interior KeySet counts are added after all children are summed; each child is released
        // with dcrPinCnt once counted.
        if (!m_bIsLeaf) {
            for (int i = 0; i < m_vChildren.size(); i++) {
                BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(i));
                keyCnt += bn.countKeys(view);
                m_btreeImpl.m_cache.dcrPinCnt(bn);
            }
            keyCnt += m_vKeySets.size();
        } else {
            keyCnt = m_vKeySets.size();
        }
        return keyCnt;
    }

    int countAObjects(BTreeView view) throws IOException {
        int aoCnt = 0;
        // Sums the sizes of the AObject vectors of every KeySet, in leaves and interior nodes
        // alike.
        if (m_bIsLeaf) {
            for (int i = 0; i < m_vKeySets.size(); i++) {
                aoCnt += ((KeySet) m_vKeySets.elementAt(i)).m_vAObjects.size();
            }
        } else {
            for (int j = 0; j < m_vChildren.size(); j++) {
                BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(j));
                aoCnt += bn.countAObjects(view);
                m_btreeImpl.m_cache.dcrPinCnt(bn);
            }
            for (int i2 = 0; i2 < m_vKeySets.size(); i2++) {
                aoCnt += ((KeySet) m_vKeySets.elementAt(i2)).m_vAObjects.size();
            }
        }
        return aoCnt;
    }    // countAObjects

    /**
     * positionToLowestKey - called to position a pointer to the first element
     * in the B-Tree.  This is one construct for positioning- the other is
     * positionUsingKey.
     */
    void positionToLowestKey(BTreeView view, BTreeCursor btc) throws IOException {
        // An empty node is treated as an internal failure, because index 0 must exist at every
        // level.
        FailUtil.internalAssert(m_vKeySets.size() > 0, "BTree and/or nodes cannot be empty");
        // Each PathInfo snapshots this node's id, version and cache position, so the cursor stack
        // holds one entry per level from the root down.
        PathInfo pi = new PathInfo(btc);
        pi.m_sid = m_sid;
        pi.m_nodeVersion = m_nodeVersion;
        pi.m_cachePos = m_lastCachePos;
        pi.m_xPos = 0;
        if (m_bIsLeaf) {
            btc.setCurrentKey(((KeySet) m_vKeySets.elementAt(pi.m_xPos)).m_key, true);
            btc.m_piStack.addElement(pi);
        } else {
            btc.m_piStack.addElement(pi);
            // Interior nodes follow child 0 at every level down to the leftmost leaf.
            BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(pi.m_xPos));
            bn.positionToLowestKey(view, btc);
        }
    }

    /**
     * positionToHighestKey- called to position a pointer to the last element in
     * the B-Tree.  This is one construct for positioning- the other is
     * positionUsingKey.
     */
    void positionToHighestKey(BTreeView view, BTreeCursor btc) throws IOException {
        PathInfo pi = new PathInfo(btc);
        pi.m_sid = m_sid;
        pi.m_nodeVersion = m_nodeVersion;
        pi.m_cachePos = m_lastCachePos;
        if (m_bIsLeaf) {
            pi.m_xPos = m_vKeySets.size() - 1;
            btc.setCurrentKey(((KeySet) m_vKeySets.elementAt(pi.m_xPos)).m_key, true);
            btc.m_piStack.addElement(pi);
        } else {
            // In an interior node the index equal to the KeySet count selects the last child; in a
            // leaf the last KeySet is count - 1.
            pi.m_xPos = m_vKeySets.size();
            btc.m_piStack.addElement(pi);
            BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(pi.m_xPos));
            bn.positionToHighestKey(view, btc);
        }
    }

    /**
     * positionUsingKey Used to position a cursor using a key.  The kind of
     * positioning is selected with the <sPosType> parameter.
     */
    void positionUsingKey(BTreeView view, BTreeCursor btc, boolean bKeyAfterCr,
                          short sPosType, Key key)
            throws KeyNotFoundException, IOException {
        RetCode rc = new RetCode();
        boolean bLeaf = false;
        int xKsLoc = 0;
        PathInfo pi = new PathInfo(btc);
        pi.m_sid = m_sid;
        pi.m_nodeVersion = m_nodeVersion;
        pi.m_cachePos = m_lastCachePos;
        xKsLoc = m_vKeySets.findGEBound(rc, key);
        // On an exact match for LE, EQ or GE the cursor stops at this node, interior or not, and
        // points at the matching KeySet.
        if (rc.code == RetCode.CR_EQ &&
                (sPosType == CompareOp.LE ||
                        sPosType == CompareOp.EQ ||
                        sPosType == CompareOp.GE)) {
            pi.m_xPos = xKsLoc;
            // bLeaf means "stop at this node and set the key", not that the node is a leaf.
            bLeaf = true;
        } else {
            switch (sPosType) {
                case CompareOp.LT:
                case CompareOp.LE: {
                    if (m_bIsLeaf) {
                        bLeaf = true;
                        switch (rc.code) {
                            case RetCode.NOT_FOUND:
                                // In a leaf where every KeySet is below the key, the last KeySet
                                // is the greatest key below it.
                                pi.m_xPos = m_vKeySets.size() - 1;
                                break;

                            case RetCode.CR_EQ:
                            case RetCode.CR_GT:
                                // No lower key exists in this leaf, so the cursor is placed on
                                // KeySet 0 and stepped back with previousKeyWithStack through the
                                // path stack. Running out of keys means no match.
                                if (xKsLoc == 0) {
                                    // We have to do a special positionToLowestKey
                                    //  unless we are in the midst of scanBackwards
                                    pi.m_xPos = 0;
                                    bLeaf = true;
                                    btc.m_piStack.addElement(pi);
                                    btc.setCurrentKey(((KeySet) m_vKeySets.elementAt(pi.m_xPos)).m_key, bKeyAfterCr);

                                    try {
                                        btc.previousKeyWithStack();
                                    } catch (EndReachedException ere) {
                                        throw new KeyNotFoundException();
                                    }
                                    return;
                                }
                                // Otherwise the KeySet just before the found index is the nearest
                                // lower key.
                                pi.m_xPos = xKsLoc - 1;
                                break;

                            default:
                                FailUtil.internalAssert(false,
                                        "Illegal default");
                        }
                    } else {
                        // In an interior node LT and LE descend into the child left of the found
                        // KeySet, or into the last child when every KeySet is below the key.
                        switch (rc.code) {
                            case RetCode.CR_GT:
                                pi.m_xPos = xKsLoc;
                                break;

                            case RetCode.CR_EQ:
                                pi.m_xPos = xKsLoc;
                                break;

                            case RetCode.NOT_FOUND:
                                pi.m_xPos = m_vKeySets.size();
                                break;

                            default:
                                FailUtil.internalAssert(false,
                                        "Illegal default");
                        }
                    }
                }
                break;

                case CompareOp.EQ: {
                    // An EQ search reaches this branch only without an exact match, so in a leaf
                    // the key is absent; in an interior node it descends.
                    if (m_bIsLeaf) {
                        throw new KeyNotFoundException();
                    } else {
                        if (rc.code == RetCode.NOT_FOUND) {
                            pi.m_xPos = m_vKeySets.size();
                        } else if (rc.code == RetCode.CR_GT) {
                            pi.m_xPos = xKsLoc;
                        } else FailUtil.internalAssert(false, "invalid case");
                    }
                }
                break;

                case CompareOp.GE:
                case CompareOp.GT: {
                    if (m_bIsLeaf) {
                        bLeaf = true;
                        switch (rc.code) {
                            case RetCode.NOT_FOUND:
                                // we have to do a positionToHighestKey unless we
                                // are in
                                // the midst of scanForwards
                                pi.m_xPos = m_vKeySets.size() - 1;
                                // Every KeySet in this leaf is below the key, so the cursor is
                                // placed on the last one and advanced with nextKeyWithStack into a
                                // higher part of the tree.
                                bLeaf = true;
                                btc.m_piStack.addElement(pi);
                                btc.setCurrentKey(((KeySet) m_vKeySets.elementAt(pi.m_xPos)).m_key, bKeyAfterCr);

                                try {
                                    btc.nextKeyWithStack();
                                } catch (EndReachedException ere) {
                                    throw new KeyNotFoundException();
                                }
                                return;

                            case RetCode.CR_EQ:
                                // Only GT gets here with an exact match, since GE was handled
                                // above; a match on the last KeySet needs the next key from
                                // outside this leaf.
                                if (xKsLoc == m_vKeySets.size() - 1) {
                                    pi.m_xPos = m_vKeySets.size() - 1;
                                    //We have to do a special positionToHighestKey
                                    // unless we are in the midst of advance forward
                                    bLeaf = true;
                                    btc.m_piStack.addElement(pi);
                                    btc.setCurrentKey(((KeySet) m_vKeySets.elementAt(pi.m_xPos)).m_key, bKeyAfterCr);

                                    try {
                                        btc.nextKeyWithStack();
                                    } catch (EndReachedException ere) {
                                        throw new KeyNotFoundException();
                                    }
                                    return;
                                }
                                // Otherwise the KeySet after the match is the first one greater
                                // than the key.
                                pi.m_xPos = xKsLoc + 1;
                                break;

                            case RetCode.CR_GT:
                                pi.m_xPos = xKsLoc;
                                break;

                            default:
                                FailUtil.internalAssert(false,
                                        "Illegal default");
                                break;
                        }
                    } else {
                        switch (rc.code) {
                            case RetCode.NOT_FOUND:
                                pi.m_xPos = m_vKeySets.size();
                                break;

                            case RetCode.CR_EQ:
                                // For GT with an exact match in an interior node the search
                                // descends into the child right of the match.
                                pi.m_xPos = xKsLoc + 1;
                                break;

                            case RetCode.CR_GT:
                                pi.m_xPos = xKsLoc;
                                break;

                            default:
                                FailUtil.internalAssert(false,
                                        "Illegal default");
                                break;
                        }
                    }
                }
                break;

                default: {
                    FailUtil.internalAssert(false, "invalid case");
                }
                break;
            }
        }
        // The PathInfo is pushed before descending or setting the key, so the stack runs from the
        // root to the node where the cursor stops.
        btc.m_piStack.addElement(pi);
        if (bLeaf) {
            btc.setCurrentKey(((KeySet) m_vKeySets.elementAt(pi.m_xPos)).m_key, bKeyAfterCr);
        } else {
            BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(pi.m_xPos));
            bn.positionUsingKey(view, btc, bKeyAfterCr, sPosType, key);
        }
    }    // positionUsingKey()

    /**
     * Walks the subtree in key order with keysSeen[0] carrying the last key seen across calls.
     * Each next key must compare strictly greater, so duplicates and reversed keys both fail.
     */
    void testKeyOrder(BTreeView view, Key[] keysSeen) throws IOException {
        int c = 0;
        if (m_bIsLeaf) {
            // The first leaf reached seeds the running key from its KeySet 0, and the loop then
            // starts at index 1.
            if (keysSeen[0] == null) {
                keysSeen[0] = ((KeySet) m_vKeySets.elementAt(0)).m_key;
                c = 1;
            }
            for (; c < m_vKeySets.size(); c++) {
                KeySet ks = (KeySet) m_vKeySets.elementAt(c);
                FailUtil.internalAssert(((keysSeen[0].compareTo(ks.m_key)) < 0), "KeyOrderError");
                keysSeen[0] = ks.m_key;
            }
        }
        for (int i = 0; i < m_vChildren.size(); i++) {
            BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(i));
            bn.testKeyOrder(view, keysSeen);
            m_btreeImpl.m_cache.dcrPinCnt(bn);
            // An interior KeySet is checked after the whole child to its left, matching in-order
            // traversal.
            if (i < m_vKeySets.size()) {
                KeySet ks = (KeySet) m_vKeySets.elementAt(i);
                FailUtil.internalAssert((keysSeen[0].compareTo(ks.m_key) < 0), "KeyOrderError");
                keysSeen[0] = ks.m_key;
            }
        }
    }    // testKeyOrder

    void testUnderflowOverflow(BTreeView view, short level)
            throws IOException {
        short nextLevel = (short) (level + 1);
        // A call with level 0 skips the minimum-fill check for that node only; every node below it
        // must hold at least m_minDegree KeySets.
        if (nextLevel != 1) {
            FailUtil.internalAssert(m_vKeySets.size() >= m_btreeImpl.m_minDegree, "UnderflowError");
        }
        FailUtil.internalAssert(m_vKeySets.size() <= m_btreeImpl.m_maxDegree, "OverflowError");
        if (m_bIsLeaf) {
            FailUtil.internalAssert(m_vChildren.size() == 0,
                    "InvalidChildCount - Leaf");
        } else {
            // An interior node must have exactly one more child than KeySets, and a leaf none.
            FailUtil.internalAssert(m_vKeySets.size() + 1 == m_vChildren.size(), "InvalidChildCount");
        }
        for (int i = 0; i < m_vChildren.size(); i++) {
            BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(i));
            bn.testUnderflowOverflow(view, nextLevel);
            m_btreeImpl.m_cache.dcrPinCnt(bn);
        }
    }    // testUnderflowOverflow

    void testLeafDepth(BTreeView view, ShortWrap leafDepth, short curLevel)
            throws IOException {
        short nextLevel = 0;
        // leafDepth.s of -1 means no leaf has been seen yet; the first leaf records its depth and
        // each later leaf must match it.
        curLevel++;
        nextLevel = curLevel;
        if (!m_bIsLeaf) {
            for (int i = 0; i < m_vChildren.size(); i++) {
                BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(i));
                bn.testLeafDepth(view, leafDepth, nextLevel);
                m_btreeImpl.m_cache.dcrPinCnt(bn);
            }
        } else {
            if (leafDepth.s == -1) {
                leafDepth.s = nextLevel;
            } else {
                if (nextLevel != leafDepth.s) {
                    FailUtil.internalAssert(false, "LeafDepthError");
                }
            }
            return;
        }
    }    // testLeafDepth

    void getBTreeInfo(BTreeView view, BTreeInfo bti) throws IOException {
        StreamRecord streamRecord = null;
        int streamRecordSize = 0;
        int usedSpace = 0;
        bti.nodeCount++;
        // m_endPosition counts as used space, while the record's full size counts as record space,
        // so the difference shows the padding added by save.
        usedSpace += m_endPosition;
        bti.usedSpace += usedSpace;
        try {
            // The record is opened only to read its size.
            streamRecord = getSID().getStreamRecord(this.getOpsSes(), LockType.WRITE);
            streamRecordSize = streamRecord.size();
            bti.recordSpace += streamRecordSize;
        } catch (NotFoundException e) {
            FailUtil.internalAssert(false);
        }
        // Depth is counted on the way down to the first leaf reached, the leftmost in this walk,
        // and then frozen by bDepthSet.
        if (!bti.bDepthSet) {
            bti.treeDepth++;
        }
        if (!m_bIsLeaf) {
            for (int i = 0; i < m_vChildren.size(); i++) {
                BTreeNode bn = m_btreeImpl.m_cache.getNode((StreamId) m_vChildren.elementAt(i));
                bn.getBTreeInfo(view, bti);
                m_btreeImpl.m_cache.dcrPinCnt(bn);
            }
        } else {
            bti.bDepthSet = true;
        }
    }

    public static boolean cm_bTraceOn = false;

    int getChildCount() {
        return m_vChildren.size();
    }

    int getKeySetCount() {
        return m_vKeySets.size();
    }

    // root only operations

    StreamId doRootDelete() throws IOException {
        // Valid only when exactly one child remains. The node is dropped from the cache and its
        // remaining child's id is returned to the caller.
        FailUtil.internalAssert(m_vChildren.size() == 1);
        m_btreeImpl.m_cache.deleteNode(this);
        return (StreamId) m_vChildren.elementAt(0);
    }

    // useful tracing/testing methods

    Key getKey(int xKey) {
        // Index bounds are asserted before access; the other accessors below follow the same
        // pattern.
        if (xKey < 0 || xKey > m_vKeySets.size() - 1) {
            FailUtil.internalAssert(false);
        }
        KeySet ks = (KeySet) (m_vKeySets.elementAt(xKey));
        return ks.m_key;
    }

    KeySet getKeySet(int xKey) {
        if (xKey < 0 || xKey > m_vKeySets.size() - 1) {
            FailUtil.internalAssert(false);
        }
        return (KeySet) (m_vKeySets.elementAt(xKey));
    }

    StreamId getChildSID(int xChild) {
        if (xChild < 0 || xChild > m_vChildren.size() - 1) {
            FailUtil.internalAssert(false);
        }
        return (StreamId) (m_vChildren.elementAt(xChild));
    }

    AObject getAObject(int xKey, int xVAO) {
        if (xKey < 0 || xKey > m_vKeySets.size() - 1) {
            FailUtil.internalAssert(false);
        }
        KeySet ks = (KeySet) (m_vKeySets.elementAt(xKey));
        // Both the KeySet index and the index in its AObject vector are checked.
        if (xVAO < 0 || xVAO > ks.m_vAObjects.size() - 1) {
            FailUtil.internalAssert(false);
        }
        return (AObject) ks.m_vAObjects.elementAt(xVAO);
    }

    StreamStoreImpl getStoreImpl() {
        return m_btreeImpl.getStoreImpl();
    }

    Session getOpsSes() {
        // All record access in this class goes through the store's B-tree operations session.
        return getStoreImpl().getBTreeOpsSession();
    }

    void getKeySetLock(BTreeView view, int xKeySet, byte ltWantLock)
            throws DeletedException, DeadLockRollBackException, RetryOperationException {
        KeySet ks = (KeySet) m_vKeySets.elementAt(xKeySet);
        // The lock is taken through the view on behalf of its transaction.
        view.getKeySetLock(ks, ltWantLock);
    }

    private void swapOutProcessing() {
        // for each key set, see if its lock is active; if so
        // mark the node with dirty state 2.
        for (int i = 0; i < m_vKeySets.size(); i++) {
            KeySet ks = (KeySet) m_vKeySets.elementAt(i);
            if (ks.m_lock != null) {
                if (ks.m_lock.isLockActive()) {
                    // Setting this before save's dirty-state test makes that same save rewrite
                    // every KeySet and child id rather than only the header.
                    m_dirtyStat = DirtyStat.UPD_NOT_SYNCHED;
                }
            }
        }
    }    // swapOutProcessing
}    // BTreeNode
