package com.pelrivan.streamstore;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.ObjectInUseException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A StreamTableView is a view on a StreamTable. Through the
 * StreamTableView API, a user can add StreamRecords to the enclosing
 * StreamTable and traverse them with cursors. A StreamTable
 * is an <I>unindexed</I> (no keys) list of StreamRecords (holding
 * any arbitrary bag of bytes).
 * StreamViews are not closed automatically. They must be closed by
 * the user to free its file resident resources.
 */
@SuppressWarnings({ "unused", "unchecked" })
public class StreamTableView implements StreamTable
{

    /**
     * StreamTableView
     *
     */
    StreamTableView(Session ses, StreamTableImpl tabImpl)
    {
        m_ses = ses;
        m_tabImpl = tabImpl;
    }

    /**
     * Returns the number of records in the table.
     */
    public long getCount()
    {
        FailUtil.assertCondition(m_isOpen, "Table must be open.");
		// The count is taken from the page manager within this session's transaction.
		return ((StreamStoreView)this.getStore()).getImpl().getPageManager().getGroupPageStreamCount(m_ses.getPMTran(), m_tabImpl.getGroupId());
    }

    /**
     * Allows an instance of a object to be attached to
     * this table view.
     */
    public void setAttachedObject(Object attachedObject)
    {
        m_attachedObject = attachedObject;
    }

    /**
     * Retrieve attached instance of object.
     *
     */
    public Object getAttachedObject()
    {
        return (m_attachedObject);
    }

    /**
     * Returns the name of this table.
     *
     * @return The name of this table.
     */
    public String getName()
    {
        return m_tabImpl.getName();
    }

    /**
     * Returns whether this instance is open.
     *
     * @return True if the instance is open, and false otherwise.
     */
    public boolean isOpen()
    {
        if (m_isDeleted)
            return false;
        return m_isOpen;
    }

    /**
     * Creates a table StreamRecord at the end of the table. The
     * StreamRecord can be accessed through the table or one of its
     * cursor after it is flushed.
     *
     * @return A StreamRecord that can be used to construct a record.
     * @exception IOException If there is an I/O error.
     */
    public StreamRecord createStreamRecord()
        throws IOException
    {
        FailUtil.assertCondition(m_isOpen, "Table must be open.");

        StreamRecordView ret = new StreamRecordView(this);
        ret.createInit();
        // A new record is cached under its StreamId, so a later getStreamRecord for that id
        // returns this same view.
        m_htOpenRecords.put(ret.getStreamId(), ret);
        return ret;
    }

    /**
     * Get a StreamRecord by a StreamId.
     */
    StreamRecord getStreamRecord(StreamId sid, byte lockMode)
        throws NotFoundException, IOException
    {
        // There is at most one StreamRecordView per StreamId in this table view. A cached view has
        // its lock upgraded instead of being reopened. No open assertion is made here.
        StreamRecordView ret = null;
        ret = (StreamRecordView)m_htOpenRecords.get(sid);
        if (ret == null)
        {
            ret = new StreamRecordView(this);
            ret.openInit(sid, lockMode);
            m_htOpenRecords.put(sid, ret);
        }
        else
            ret.upgradeLock(lockMode);
        return ret;
    }

    /**
     * Remove a StreamRecordView from the cache.
     */
    void removeStreamRecord(StreamId streamId)
    {
        m_htOpenRecords.remove(streamId);
    }

    /**
     * Remove StreamRecordViews from the cache.
     */
    void clearRecordCache()
        throws IOException
    {
        Enumeration e = m_htOpenRecords.elements();
        while (e.hasMoreElements())
        {
            StreamRecord srv = (StreamRecord)e.nextElement();
            srv.close();
        }
        // Each cached record is closed before the cache is emptied.
        m_htOpenRecords.clear();
    }

    /**
     * This method returns the table StreamRecord
     */
    public StreamRecord getTableStreamRecord(byte lockMode) throws IOException
    {
        FailUtil.assertCondition(m_isOpen, "Table must be open.");
        StreamRecord ret = null;
        try
        {
            // The table record lives in the zero table of the session's store view and is read
            // through that view's record cache. Any failure is treated as an internal error.
            ret = m_ses.getStoreView().getZeroTabView().
                getStreamRecord(m_tabImpl.getTSRecSID(), lockMode);
        }
        catch (NotFoundException | IOException ne)
        {
            FailUtil.internalAssert(false);
        }
        return ret;
    }

    /**
     * Create a cursor to traverse the records in the table.
     *
     */
    public StreamTableCursor createCursor() throws IOException
    {
        FailUtil.assertCondition(m_isOpen, "Table must be open.");
        StreamTableCursor ret = new StreamTableCursor(m_ses, this);
        // Cursors are tracked so that close() can close any left open.
        m_vOpenCursors.addElement(ret);
        return (ret);
    }

    /**
     * Remove the StreamTableCursor from the list of open cursors.
     */
    void removeCursor(StreamTableCursor toRemove)
    {
        StreamTableCursor tcRemove = toRemove;
        // Cursors are compared by identity. A cursor not in the list fails the assertion.
        for (int i = 0 ; i < m_vOpenCursors.size() ; i++)
        {
            if (tcRemove == m_vOpenCursors.elementAt(i))
            {
                m_vOpenCursors.removeElementAt(i);
                return;
            }
        }
        FailUtil.assertCondition(false, "should be found");
    }
    /**
     * Get the StreamStore this StreamTable is resident in
     * 
     * @return The StreamStore that contains the StreamTable
     */
	public StreamStore getStore() 
	{
		return m_ses.getStoreView();
	}
    /**
     * Open the table.
     *
     * @exception IOException If there is an I/O error.
     */
    public void open() throws IOException
    {
        // Every view counts itself, but only the first one, at count 0, opens the impl.
        FailUtil.assertCondition(! m_isOpen, "Table already open.");
        m_isOpen = true;
        if (m_tabImpl.getOpenViewCnt() == 0)
            m_tabImpl.open();
        m_tabImpl.incOpenViewCnt();
    }

    /**
     * Delete the StreamTable.
     * The table must be open.
     *
     * @exception IOException If there is an I/O error.
     */
    public void delete() throws IOException
    {
        // A table can be deleted only outside an active transaction, because
        // StreamTableImpl.delete runs its own global transaction.
        FailUtil.assertCondition(m_ses.isTransactionActive() == false,
                         "To delete a table, session's transaction must be inactive.");
        FailUtil.assertCondition(isOpen() == true,
                         "Table must be open.");
        synchronized (m_ses.getSynchObject())
        {
            // More than 3 open views on the table counts as in use.
            if (m_tabImpl.getOpenViewCnt() > 3)
                throw new ObjectInUseException();
            m_tabImpl.delete();
            m_isDeleted = true;
            getSession();
            // The view is removed from the session's registry only after the impl delete succeeds.
            Session.removeTable(this);
        }
    }

    /**
     * Closes this table view. The table must be open.
     *
     * @exception IOException If there is an I/O error.
     */
    public void close() throws IOException
    {

        close(true);
    }

    /**
     * Closes this table view, optionally checking that the session's
     * transaction is inactive.
     *
     * @exception IOException If there is an I/O error.
     */
    void close(boolean checkActiveTran) throws IOException
    {
        // Passing false lets internal callers close the view while a transaction is active.
        if (checkActiveTran == true)
            FailUtil.assertCondition(m_ses.isTransactionActive() == false,
                         "To close a table, session's transaction must be inactive.");
        FailUtil.assertCondition(isOpen() == true,
                         "Table must be open.");
        synchronized (m_ses.getSynchObject())
        {
            m_isOpen = false;

            // Each cursor's close() removes it from the list, so element 0 is always the next one
            // and the loop ends when the list is empty.
            while (m_vOpenCursors.size() > 0)
                ((StreamTableCursor)m_vOpenCursors.elementAt(0)).close();

            // The last view, at count 1, closes the impl before the count drops to 0.
            if (m_tabImpl.getOpenViewCnt() == 1)
                m_tabImpl.close();
            m_tabImpl.dcrOpenViewCnt();
        }
    }

    StreamTableImpl getImpl()
    {
        return (m_tabImpl);
    }

    /**
     * Get the session associated with this table.
     */
    public Session getSession()
    {
        return m_ses;
    }

    private transient boolean m_isOpen = false;
    private transient boolean m_isDeleted = false;
    private transient StreamTableImpl m_tabImpl = null;
    private transient Object m_attachedObject = null;
    private transient Session m_ses = null; // StreamTable View Session
    private transient Vector m_vOpenCursors = new Vector(10, 100);
    private Hashtable m_htOpenRecords = new Hashtable(15, (float).75);
}
