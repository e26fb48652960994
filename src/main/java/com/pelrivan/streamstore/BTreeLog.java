/*
 * Records a btree's insert and delete operations as three parallel lists of op codes, keys and
 * AObjects, where index i of each list describes one entry. addEntry, load and empty keep the
 * three lists the same length. save and load move the entries to and from a StreamRecord. undo
 * walks them from last to first, applying the opposite operation through the owning BTreeView, and
 * redo walks them from first to last, applying them again. While undo or redo runs, addEntry
 * ignores calls, so any entry added through the view during a replay is dropped rather than
 * appended to the list being walked.
 */
package com.pelrivan.streamstore;

import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.AObjectNotFoundException;
import com.pelrivan.sys.util.ByteArray;
import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.DuplicateAObjectFoundException;
import com.pelrivan.sys.util.DuplicateKeyFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.KeyNotFoundException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.PositionOrigin;

import java.io.IOException;
import java.util.Vector;

class BTreeLog {
    /**
     * Op codes stored with each entry; undo and redo treat any other byte as an internal error.
     */
    static final byte INSERT_OP = (byte)1;
    static final byte DELETE_OP = (byte)2;
    /**
     * Parallel lists: entry i is m_ops[i] with m_vKeys[i] and m_vAObjects[i], so every change must
     * touch all three.
     */
    private ByteArray m_ops = new ByteArray(10);
    private Vector m_vKeys = new Vector(10,10);
    private Vector m_vAObjects = new Vector(10,10);
    private BTreeView m_btreeView = null;
    private String m_btreeName = null;
    /**
     * Turned off only while undo or redo is running.
     */
    private boolean m_bAllowAdd = true;

    BTreeLog(BTreeView btreeView) {
        m_btreeView = btreeView;
    }

    /**
     * Appends one entry to all three lists at once, or does nothing while a replay is running.
     */
    void addEntry(byte op, Key key, AObject aObject) {
        if (m_bAllowAdd) {
            m_ops.addElement(op);
            m_vKeys.addElement(key);
            m_vAObjects.addElement(aObject);
        }
    }

    /**
     * Format: an int byte length of what follows it, an int entry count, then for each entry the
     * op byte, the key written with the impl's key context object, and the AObject. load reads the
     * same order; the length lets a reader that no longer has the tree step over the log.
     */
    void save(StreamRecord rec) throws IOException {
        // Remembers where the length field sits so it can be filled in after the entries are
        // written.
        int lenPos = rec.getCurrentPosition();
        rec.writeInt(0);
        //Save the number of log entries
        rec.writeInt(m_ops.size());
        //Save log entries
        for (int i=0;i<m_ops.size();i++) {
            // Each entry is laid out as op byte, key, AObject, and load reads them back in that
            // order.
            rec.writeByte(((Byte)m_ops.elementAt(i)).byteValue());
            Key key = (Key)m_vKeys.elementAt(i);
            // The key is written with the impl's key context object, and load reads it back with
            // the same context.
            key.dataSaveKey(m_btreeView.getImpl()
                            .getKeyContextObject(), rec);
            DataStreamable aObject =
                    (AObject)m_vAObjects.elementAt(i);
            try {
                aObject.dataSave(rec);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                //Should not get Exception
                FailUtil.unexpectedEx();
            }
        }
        // The length, known only now, is written over the 0 in front of the count.
        int endPos = rec.getCurrentPosition();
        rec.seek(PositionOrigin.START, lenPos);
        // The 4 subtracted is the length field itself; with lenPos 100 and endPos 128, the value
        // written is 24, covering the 4-byte count plus 20 bytes of entries.
        rec.writeInt(endPos - lenPos - 4);
        // Returns to the end so later writes follow the log instead of overwriting it.
        rec.seek(PositionOrigin.START, endPos);
    }

    void load(StreamRecord rec) throws IOException, NotFoundException{
        // Clears first so the loaded entries replace, rather than follow, anything already logged.
        empty();
        rec.readInt();    // byte length, needed only to step over the log
        //Read the number of log entries
        int logEntryCnt = rec.readInt();
        Class keyClass = null;
        Class aObjectClass = null;
        try {
            // The key and AObject classes are resolved once per load from the names the impl
            // reports; a missing class fails an assertion.
            keyClass = Class.forName(m_btreeView.getImpl().getKeyClassName());
        } catch (ClassNotFoundException e) {
            FailUtil.assertCondition(false,"class "+m_btreeView.getImpl().getKeyClassName()+" not found.");
        }
        try {
            aObjectClass = Class.forName(m_btreeView.getImpl().getAObjectClassName());
        } catch (ClassNotFoundException e) {
            FailUtil.assertCondition(false,"class "+m_btreeView.getImpl().getAObjectClassName()+" not found.");
        }
        Key key = null;
        DataStreamable aObject = null;
        for (int i=0; i<logEntryCnt; i++) {
            byte op = rec.readByte();
            m_ops.addElement(op);
            try {
                // A fresh key object is made for each entry, which needs the key class to have an
                // accessible no-argument constructor.
                key = (Key)keyClass.newInstance();
            } catch (InstantiationException e1) {
                FailUtil.assertCondition(false,"class "+m_btreeView.getImpl().getKeyClassName()+" not found.");
            } catch (IllegalAccessException e1) {
                FailUtil.assertCondition(false,"class "+m_btreeView.getImpl().getKeyClassName()+" not found.");
            }
            try {
                key.dataLoadKey(m_btreeView.getImpl().getKeyContextObject(),rec);
            } catch (IOException e) {
                throw e;
            }
            m_vKeys.addElement(key);
            try {
                // The same holds for the AObject class: one new instance per entry.
                aObject = (AObject)aObjectClass.newInstance();
            } catch (InstantiationException e1) {
                FailUtil.assertCondition(false,"class "+m_btreeView.getImpl().getAObjectClassName()+" not found.");
            } catch (IllegalAccessException e1) {
                FailUtil.assertCondition(false,"class "+m_btreeView.getImpl().getAObjectClassName()+" not found.");
            }
            try {
                aObject.dataLoad(rec);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                //Should not get Exception
                FailUtil.unexpectedEx();
            }
            m_vAObjects.addElement(aObject);
        }
    }

    /**
     * Reverses an insert by deleting the same pair; a missing key or AObject means the log and the
     * tree disagree, and is treated as an internal error.
     */
    void undoInsert(int index) throws IOException{
        try {
            m_btreeView.deleteKeyPair((Key)m_vKeys.elementAt(index),
                                (AObject)m_vAObjects.elementAt(index));
        } catch (KeyNotFoundException e) {
            FailUtil.internalAssert(false,"Key must be found");
        } catch (AObjectNotFoundException e) {
            FailUtil.internalAssert(false,"AObject must be found");
        }
    }

    /**
     * Reverses a delete by inserting the pair again; a duplicate here is likewise an internal
     * error.
     */
    void undoDelete(int index) throws IOException{
        try {
            m_btreeView.insertKeyPair((Key)m_vKeys.elementAt(index),
                                    (AObject)m_vAObjects.elementAt(index));
        } catch (DuplicateKeyFoundException e) {
            FailUtil.internalAssert(false,"Duplicate key found");
        } catch (DuplicateAObjectFoundException e) {
            FailUtil.internalAssert(false,"Duplicate AObject found");
        }
    }

    void undo() throws IOException{
        m_bAllowAdd = false;
        try {
        // Reverse order matters. For the log insert(k,a) then delete(k,a), undo first reinserts
        // (k,a) and then deletes it, leaving the tree as it was; walking forward would try to
        // delete a pair that is not there.
        for (int i=m_ops.size()-1;i>=0;i--) {
            switch(((Byte)m_ops.elementAt(i)).byteValue()) {
                case INSERT_OP :
                    undoInsert(i);
                    break;
                case DELETE_OP :
                    undoDelete(i);
                    break;
                default: FailUtil.internalAssert(false);
            }
        }
        } finally {
            // Running in finally restores logging even if a replay step throws.
            m_bAllowAdd = true;
        }
    }

    /**
     * Applies a logged delete again.
     */
    void redoDelete(int index) throws IOException{
        try {
            m_btreeView.deleteKeyPair((Key)m_vKeys.elementAt(index),
                                (AObject)m_vAObjects.elementAt(index));
        } catch (KeyNotFoundException e) {
            FailUtil.internalAssert(false,"Key must be found");
        } catch (AObjectNotFoundException e) {
            FailUtil.internalAssert(false,"AObject must be found");
        }
    }

    void redoInsert(int index) throws IOException{
        try {
            m_btreeView.insertKeyPair((Key)m_vKeys.elementAt(index),
                                    (AObject)m_vAObjects.elementAt(index));
        } catch (DuplicateKeyFoundException e) {
            FailUtil.internalAssert(false,"Duplicate key found");
        } catch (DuplicateAObjectFoundException e) {
            FailUtil.internalAssert(false,"Duplicate AObject found");
        }
    }

    void redo() throws IOException{
        m_bAllowAdd = false;
        try {
        // Forward order replays the operations as they happened, mirroring undo.
        for (int i=0;i<m_ops.size();i++) {
            switch(((Byte)m_ops.elementAt(i)).byteValue()) {
                case INSERT_OP :
                    redoInsert(i);
                    break;
                case DELETE_OP :
                    redoDelete(i);
                    break;
                default: FailUtil.internalAssert(false);
            }
        }
        } finally {
            m_bAllowAdd = true;
        }
    }

    /**
     * Clears all three lists together so they stay the same length.
     */
    void empty() {
        m_ops.removeAllElements();
        m_vKeys.removeAllElements();
        m_vAObjects.removeAllElements();
    }


    BTreeView getBTreeView() {
        return m_btreeView;
    }
    
    String getName() {
		return m_btreeName;
	}

	/**
	 * Appends the other log's entries after this log's own, in their order, sharing the same key
	 * and AObject references; addEntry drops them if this log is in the middle of a replay.
	 */
	void concatenate(BTreeLog log) {
        //Add entries from log to the current log
        for (int i=0;i<log.m_ops.size();i++) {
            addEntry(((Byte)log.m_ops.elementAt(i)).byteValue(),
                    (Key)log.m_vKeys.elementAt(i),
                    (AObject)log.m_vAObjects.elementAt(i));
        }
    }

    /**
     * Number of logged entries; BTreeView.commit writes the log only when this is above zero.
     */
    int getOpsCount() {
        return m_ops.size();
    }

}
