package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LockType;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
Directory entry of a PageStream: the location of its starting page,
its generation id and its version number.

This is an internal PM object. A PMTransaction is used
to retrieve this object from the buffers or the database.

<P>

The flags byte and the lock are volatile state and are not persisted.
*/

/* package */
class PageStreamInfo implements DataStreamable
{

    /**
     * Instances come only from the static factories in this class.
     */
    private PageStreamInfo ()
    {
    }

    /*
    Returns a PageStreamInfo which represents a non-existing PageStreamInfo
    of a non-existing PageStream.
    */
    /* package */
    static PageStreamInfo createNullPageStreamInfo ()
    {
        PageStreamInfo l_ret = new PageStreamInfo ();
        // m_pageLocation must exist before initToNull, which calls setNull on it.
        l_ret.m_pageLocation = new PageLocation (-1); // block num
        l_ret.initToNull ();
        return l_ret;
    }
    /**
    Calculate the persist size
    @return the persist size
    */
    public int calcPersistSize ()
    {
        // Fixed size of the form written by dataSave. The transient flags and lock are not
        // counted.
        return Constant.PageStreamInfo_PERSIST_SIZE;
    }
    /*
    Load PageStreamInfo from a cache stream
    */
    /* package */
    static PageStreamInfo loadPageStreamInfo (CacheStream ps)
    {
        PageStreamInfo l_ret = new PageStreamInfo ();
        l_ret.m_pageLocation = new PageLocation (-1); // block num
        l_ret.initToNull ();
        l_ret.dataLoad (ps);
        return l_ret;
    }
    /**
    Save the contents of this pageStreamInfo into a given DataOutputStream
    <br>
    @param ots the output stream
    */
    public void dataSave (DataOutput ots)
    {
        // The write order is location, genId, versionNum. dataLoad reads the fields in that same
        // order.
        m_pageLocation.dataSave (ots);
        GenId.dataSave (ots, m_genId);
        try {
            ots.writeInt (m_versionNum);
        } catch (IOException ex) {
            FailUtil.assertCondition (false, "IOException");
        }
    }
    /**
    Load the pageStreamInfo info from the given DataInputStream
    <br>
    @param ips the input from which this PageStreamInfo
    object loads its data
    */
    public void dataLoad (DataInput ips)
    {
        m_pageLocation.dataLoad (ips);
        m_genId = GenId.dataLoad (ips);
        
        try {
            m_versionNum = ips.readInt ();
        } catch (IOException ex) {
            FailUtil.assertCondition (false, "IOException");
        }
        // Flags are not persisted, so a loaded entry always starts unreserved. The check then
        // throws if block number and page type disagree.
        m_flags = 0;
        isValidState ();
    }
    /**
    Convert the pageStreamInfo to a byte array
    @return the byte array containing the info in pageStreamInfo object
    */
    /* package */
    byte[] toByteArray ()
    {
        /* Use synchronized to lock a monitor object
        sharing static streams */
        byte[] l_buf = new byte[psiBuf.length];
        synchronized (Constant.PageStreamInfo_bAOS) {
            // reset drops whatever the shared stream held before. The monitor keeps concurrent
            // callers from writing into the shared static stream at the same time.
            Constant.PageStreamInfo_bAOS.reset ();
            dataSave (Constant.PageStreamInfo_dAOS); //fill buf
            Constant.PageStreamInfo_bAOS.getByteArray (l_buf);
        }
        return l_buf;
    }
    /**
    Checks that the block number and the page type of the page location
    agree; throws otherwise.
    */
    /* package */
    void isValidState ()
    {
        int l_blockNum = m_pageLocation.getBlockNum ();
        byte l_pageType = m_pageLocation.getPageType ();

        // Rule: the block number is -1 exactly when the page type is 0. Block -1 with type 0 is a
        // null entry, and block 7 with a nonzero type is a live one. Any other pairing throws.
        if ((l_blockNum == -1 && l_pageType == 0)
            || (l_blockNum != -1 && l_pageType != 0)) {

            return;

        } else {

            throw new PageSystemCorruptError (" isValidState() PageStreamInfo state is not consistent");

        }
    }
    /*
    Returns a PageLocation which locates the associated PageStream
    beginning page.
    @return the PageLocation which locates the associated PageStream
    beginning page
    */
    /* package */
    PageLocation getPageLocation ()
    {
        return m_pageLocation;
    }
    /*
    Returns the genId
    @return the genId
    */
    /* package */
    int getGenIdCopy ()
    {
        return m_genId;
    }
    /*
    Increment the genId.
    */
    /* package */
    void incGenId ()
    {
        m_genId++;
    }
    /**
    Inits pageStreamInfo state to null
    */
    /* package */
    void initToNull ()
    {
        m_pageLocation.setNull ();
        m_genId = 0;
        m_flags = 0;
        m_lock = null;
        m_versionNum = 0;
    }
    /**
    Checks if a pageStreamInfo object represents a non-existing PageStream
    @return false, if a pageStreamInfo object represents an existing PageStream
    true otherwise
    */
    /* package */
    boolean isNull ()
    {
        // A location that is neither null nor valid counts as corruption and throws, rather than
        // being reported as either existing or missing.
        if (m_pageLocation.isNull ()) {

            return true;

        } else if (m_pageLocation.isValid ()) {

            return false;

        } else {

            throw new PageSystemCorruptError ("isNull ()  PageStreamInfo state is not consistent");

        }
    }
    /**
    Sets the reserve flag of the pageStreamInfo object to reserved.
    */
    /* package */
    void setReserved ()
    {
        // Reserving an already reserved entry throws, so each reserve must be paired with exactly
        // one unreserve.
        if ((m_flags & FLG_RESERVED) == 0) {

            m_flags |= FLG_RESERVED;

        } else {

            throw new PageSystemCorruptError ("Can't reserved a reserved one");

        }
    }
    /**
    Sets the reserve flag to free
    */
    /* package */
    void setUnReserved ()
    {
        // Unreserving an entry that is not reserved throws as well.
        if ((m_flags & FLG_RESERVED) != 0) {

            m_flags &= (~FLG_RESERVED);

        } else {

            throw new PageSystemCorruptError ("Can't unreserved an free one");

        }
    }
    /*
    Determines if the place where a PageStream is stored or will be stored has been allocated.
    @return true, if the place has been allocated, false otherwise
    */
    /* package */
    boolean isReserved ()
    {
        if ((m_flags & FLG_RESERVED) != 0) {

            return true;

        } else {

            return false;

        }
    }
    /*
    Dump to stdout.
    */
    /* package */
    void dump ()
    {
        if (isNull ()) {

            int l_blockNum = m_pageLocation.getBlockNum ();
            byte l_pageType = m_pageLocation.getPageType ();

            System.out.println ("#NULL#:G" + m_genId + "/BN=" + l_blockNum +
                    ",PT=" + PageType.getTypeName (l_pageType) +
                    ",SN=" + m_pageLocation.getSubPageNum ());

        } else {

            int l_blockNum = m_pageLocation.getBlockNum ();
            byte l_pageType = m_pageLocation.getPageType ();

            System.out.println (":G" + m_genId + "/BN=" + l_blockNum +
                    ",PT=" + PageType.getTypeName (l_pageType) +
                    ",SN=" + m_pageLocation.getSubPageNum ());

        }
    }
    /*
    Check in the page location.
    */
    /* package */
    void checkInPageLocation (PageLocation pl)
    {
        // A null argument clears the existing location object instead of storing null, so
        // m_pageLocation stays non-null.
        if (pl == null) {

            m_pageLocation.setNull ();

        } else {

            m_pageLocation = pl.copy (); // checkin.

        }
    }
    /**
    Returns the genId.
    @return the genId
    */
    /* package */
    int getGenId ()
    {
        return m_genId;
    }
    /**
    Returns the PageStreamLock object.
    @return the PageStreamLock
    */
    /* package */
    PageStreamLock getLock ()
    {
        return m_lock;
    }
    /**
    Sets the PageStreamLock object.
    @param lock the new pageStreamLock
    */
    /* package */
    void setLock (PageStreamLock lock)
    {
        m_lock = lock;
    }
    /**
    Checks if the PageStream represented by the pageStreamInfo
    object is visible to the txn.
    */
    /* package */
    boolean isVisible (PMTransaction txn)
    {
        // NULL: only a new PageStream flushed by this transaction is visible
        if (isNull ()) {

            // Without a transaction, a null entry is never visible.
            if (txn == null) {
                return false;
            }

            // With no lock, no transaction can have flushed a new stream into this entry.
            if (m_lock == null) {

                return false;

            } else {

                // 3: write lock held by txn
                if ((m_lock.findLockGranted (txn, null) == LockType.WRITE) && (!m_lock.isDeleted ()) && m_lock.isNewFlushed ()) {
                    //valid in this transaction
                    return true;
                } else {

                    return false;

                }
            }
        } else {

            // An existing entry is visible to every caller, including a null txn.
            return true;

        }
    }

    /**
     * These two fields are runtime state only. dataSave writes neither, and dataLoad resets the
     * flags.
     */
    private transient byte m_flags = 0;
    private transient PageStreamLock m_lock = null;

    PageLocation m_pageLocation;
    int m_genId;
    /**
     * PageStreamLock increments this on each commit that flushes or deletes a version.
     */
    int m_versionNum = 0;

    static final byte[] psiBuf = new byte[Constant.PageStreamInfo_PERSIST_SIZE];

    private static final byte FLG_RESERVED = (byte) 0x01;            // indicates whether or not the PageStream
    // is officially under construction or not
}
