/*
 * Holds one key with its AObjects and, optionally, an RUWLock. It reads and writes them as key,
 * int count, each AObject, then a flag byte, followed by the lock state when the
 * FLG_ACTIVE_RUWLOCK bit is set. Saving with swapOut writes the lock state and marks the key set
 * swapped out, after which load, save, locking and the size check fail their assertions. The lock
 * is created on first request and dropped once no holder remains, and m_persistSize caches the
 * serialised length from a trial save.
 */
package com.pelrivan.streamstore;

import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.DuplicateAObjectFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.LockingTxn;
import com.pelrivan.sys.util.RUWLock;
import com.pelrivan.sys.util.RetryOperationException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

class KeySet {
    /**
     * The AObject vector starts with room for one and grows by three.
     */
    static final int VAOBJECT_INIT_SIZE = 1;
    static final int VAOBJECT_INC = 3;
    /**
     * Stream flag bit, set when lock state follows; FLG_SWAPPED_OUT lives only in m_flags and is
     * never written.
     */
    static final byte FLG_ACTIVE_RUWLOCK = 1;
    static final byte FLG_SWAPPED_OUT = 2;

    KeySet() {}

    KeySet(Key key, AObject aObject) {
        m_key = key;
        // On the new, empty vector, this makes the AObject its only element.
        m_vAObjects.insertElementAt(aObject,0);
    }

	/**
	 * Reads the format save writes, appending AObjects to whatever m_vAObjects already holds; each
	 * AObject is resolved by class name and loaded, and any failure fails an assertion.
	 */
	void load(BTreeImpl btree, DataInput input) throws IOException {
        //No IO, if swapped out
        FailUtil.internalAssert(!isSwappedOut());
        Class aObjClass;
        DataStreamable aObject = null;
        try {
            m_key = (Key)Class.forName(btree.getKeyClassName()).newInstance();
            m_key.dataLoadKey(btree.getKeyContextObject(), input);
        } catch (ClassNotFoundException e) {
            FailUtil.assertCondition(false,"class "
                +btree.getKeyClassName()+" not found.");
        } catch (InstantiationException e) {
            FailUtil.assertCondition(false,"class "
                +btree.getKeyClassName()+" not found.");
        } catch (IllegalAccessException e) {
            FailUtil.assertCondition(false,"class "
                +btree.getKeyClassName()+" not found.");
        } catch (IOException e) {
            throw e;
        }


        int aObjectCount = input.readInt();
        for (int i=0;i<aObjectCount;i++) {
            aObject = null;
            try {
                aObjClass = Class.forName(btree.getAObjectClassName());
                aObject = (AObject)aObjClass.newInstance();
                aObject.dataLoad(input);
            } catch (ClassNotFoundException e) {
                FailUtil.assertCondition(false,"class "
                    +btree.getAObjectClassName()+" not found.");
            } catch (InstantiationException e) {
                FailUtil.assertCondition(false,"class "
                    +btree.getAObjectClassName()+" not found.");
            } catch (IllegalAccessException e) {
                FailUtil.assertCondition(false,"class "
                    +btree.getAObjectClassName()+" not found.");
            } catch (Exception e) {
                FailUtil.internalAssert(false,"class "
                    +btree.getAObjectClassName()+" not found.");
            }
            m_vAObjects.addElement(aObject);
        }

        byte flags = input.readByte();

        // A lock is rebuilt only when the flag byte says save wrote one, which happens only on
        // swap-out.
        if ((flags&KeySet.FLG_ACTIVE_RUWLOCK) > 0) {
            m_lock = new RUWLock();
            m_lock.load(input,btree);
        }
	}

    void save(boolean swapOut,
                BTreeImpl btree, DataOutput output) throws IOException {
        //No IO, if swapped out
        FailUtil.internalAssert(!isSwappedOut());
        //Save the key
        m_key.dataSaveKey(btree.getKeyContextObject(),output);
        int aObjectCount = m_vAObjects.size();

        //save the count of items in the vector
        output.writeInt(aObjectCount);

        //save the AObjects
        for (int i=0;i<aObjectCount;i++) {
            DataStreamable aObject =
                    (AObject)m_vAObjects.elementAt(i);
            try {
                aObject.dataSave(output);
            } catch (Exception e) {
                FailUtil.internalAssert(false);
            }
        }
        byte flags = 0;

        // Lock state is written only when swapping out; a plain save writes flag byte 0 even if a
        // lock is held.
        if (swapOut) {
            //prepare to swap-out
            if (m_lock == null) {
                output.writeByte(flags);
            } else {
                // For example, a swapped-out key set with a lock writes flag 1 and then the lock,
                // and load sees bit 1 set and rebuilds the lock.
                flags |= FLG_ACTIVE_RUWLOCK;
                output.writeByte(flags);
                m_lock.save(output);
            }
            setSwappedOut();
        } else {
            output.writeByte(flags);
        }
    }

    /**
     * Two AObjects count as equal when compareTo returns 0; the scan is linear over the vector.
     */
    boolean isAODuplicate(AObject aObject) {
        int aObjectCount = m_vAObjects.size();
        for (int i=0;i<aObjectCount;i++) {
            if (aObject.compareTo(m_vAObjects.elementAt(i))==0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The duplicate check runs only when duplicates are barred; either way, the AObject goes at
     * the end, so insertion order is kept.
     */
    void appendAObject(boolean dupNotAllowed,AObject aObject)
        throws DuplicateAObjectFoundException {
        FailUtil.internalAssert(!isSwappedOut());
        int aObjectCount;
        if (dupNotAllowed) {
            //check duplicate
            aObjectCount = m_vAObjects.size();
            for (int i=0;i<aObjectCount;i++) {
                if (aObject.compareTo(m_vAObjects.elementAt(i))==0) {
                    throw new DuplicateAObjectFoundException();
                }
            }
        }
        m_vAObjects.addElement(aObject);
    }

    /**
     * Computes the size once, while m_persistSize is negative, by saving into the scratch stream
     * and reading its position. swapOut is false, so the key set is not marked swapped out, and
     * the stream is truncated before and after.
     */
    void validatePersistSize(BTreeImpl btree, DataIOStream stream) {
         FailUtil.internalAssert(!isSwappedOut());
        if (m_persistSize < 0) {
            //Calculate the persist size of the key set
            stream.setSize(0);
            try {
                save(false,btree,stream);
            } catch (IOException e) {
                FailUtil.unexpectedEx();
            }
            m_persistSize = stream.getCurrentPosition();
            stream.setSize(0);
        }
    }

    void getLock(byte lockMode , LockingTxn tran)
        throws DeletedException, DeadLockRollBackException,
            RetryOperationException {
        FailUtil.internalAssert(!isSwappedOut());
        boolean getLockNow = true ;
        if (m_lock == null) {
            m_lock = new RUWLock();
        } else if (lockMode <= m_lock.findLockGranted(tran, null)) {
            getLockNow = false;
        }
        if (getLockNow) {
            m_lock.getLock(lockMode,tran);
        }
    }

    void releaseLock(LockingTxn tran) {
        FailUtil.internalAssert(!isSwappedOut());
        m_lock.releaseLock(tran);
        // Dropping the inactive lock means a later save writes no lock state and the next getLock
        // starts a new one.
        if (!m_lock.isLockActive()) {
            m_lock = null;
        }
    }

    private void setSwappedOut() {
        m_flags |= FLG_SWAPPED_OUT;
    }

    boolean isSwappedOut() {
        return (m_flags&FLG_SWAPPED_OUT) > 0;
    }

    /**
     * Marks the lock invalid and detaches it, so the next getLock creates a fresh one.
     */
    void setLockInvalid() {
        if (m_lock != null) {
            m_lock.setValid(false);
            m_lock = null;
        }
    }

    /**
     * Negative until validatePersistSize measures it.
     */
    int m_persistSize = -1;
    Key m_key;
    Vector m_vAObjects = new Vector(VAOBJECT_INIT_SIZE,VAOBJECT_INC);
    RUWLock m_lock = null;
    byte m_flags = 0;
}
