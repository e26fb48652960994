package com.pelrivan.streamstore;

import com.pelrivan.streamstore.pagemanager.GroupId;
import com.pelrivan.streamstore.pagemanager.GroupTraversal;
import com.pelrivan.streamstore.pagemanager.PageStreamId;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.IOException;

/**
 * A StreamTableImpl is the data structure that makes up a 'table': its name,
 * its page group and the StreamId of its table record.
 */
@SuppressWarnings({ "unused" })
public class StreamTableImpl
{

	// This is the reserved name of the zero table, set by both initOpenZero and initCreateZero.
	static final String ZERO_NAME = "StreamStoreMeta428";

    /**
     * Create table data structure.
     *
     * @param storeImpl The owning store.
     */
    StreamTableImpl(StreamStoreImpl storeImpl)
    {
        m_storeImpl = storeImpl;
    }

    /**
     * Read the table data from its table StreamRecord.
     */
    void load(StreamRecord tabStRec) throws IOException
    {
        // Fields are read in the order save() writes them: UTF name, short group number, StreamId.
        m_name = tabStRec.readUTF();
        short sNum = tabStRec.readShort();
        m_groupId = new GroupId(sNum);
        m_sidTableStreamRec = new StreamId();
        m_sidTableStreamRec.load(tabStRec);
    }

    /**
     * Write the table data to its table StreamRecord.
     */
    void save(StreamRecord tabStRec) throws IOException
    {
        tabStRec.writeUTF(m_name);
        // The group number is stored as a short, so it round-trips only within -32768..32767.
        tabStRec.writeShort((short)m_groupId.getNum());
        m_sidTableStreamRec.save(tabStRec);
    }

    /**
     * Initialize the zero table.
     * @param ses
     * @return The StreamId of the table record in the Zero table.
     * @throws IOException
     */
    StreamId initOpenZero(Session ses) throws IOException
    {
        // This relies on the layout that initCreateZero writes. The zero group's first page stream
        // gives the returned id and the second becomes this table's own table record. A group with
        // fewer than two streams is treated as an internal error.
        m_name = ZERO_NAME;
        StreamId ret;
        m_groupId = m_storeImpl.getPageManager().openGroupZero();
        GroupTraversal gt = m_storeImpl.getPageManager().getGroupTraversal(ses.getPMTran(), m_groupId);
        try
        {
            gt.first();
        }
        catch (EmptyException e)
        {
            FailUtil.internalAssert(false);
        }

        PageStreamId id = null;
        try
        {
            id = gt.getCurrentId();
        }
        catch (NoCurrentException | EmptyException e)
        {
            FailUtil.internalAssert(false);
        }        
        ret = new StreamId(m_groupId, id);
        try
        {
            gt.next();
        }
        catch (EndReachedException e)
        {
            FailUtil.internalAssert(false);
        }
        
        try
        {
            id = gt.getCurrentId();
        }
        catch (NoCurrentException | EmptyException e)
        {
            FailUtil.internalAssert(false);
        }
        m_sidTableStreamRec = new StreamId(m_groupId, id);

        m_bIsOpen = true;
        return ret;
    }

    /**
     * Initialize the zero table to seed it.
     * @param tabView
     * @return The StreamId of the table record in the Zero table.
     * @throws IOException
     */
    StreamId initCreateZero(Session ses, StreamTableView tabView) throws IOException, MaxReachedException
    {
        // The group must exist before records can be created in it. Of the two records created,
        // the first one's id is returned and the second becomes this table's table record,
        // matching what initOpenZero reads back.
        m_groupId = m_storeImpl.getPageManager().createGroupZero();
        m_name = ZERO_NAME;
        m_bIsOpen = true;
        StreamRecordView tsr = (StreamRecordView)tabView.createStreamRecord();
        tsr.flush();
        StreamId ret = tsr.getStreamId();
        tsr.close();
        tsr = (StreamRecordView)tabView.createStreamRecord();
        tsr.flush();
        m_sidTableStreamRec = tsr.getStreamId();
        tsr.close();
        return ret;
    }

    /**
     * Initialize newly created table.
     * Create the table StreamRecord.
     */
    void createInit(Session ses, String name)
    throws IOException, MaxReachedException
    {
        // The table record is created in the zero table, not in the new group. m_bIsOpen is left
        // false; the first StreamTableView.open() sets it.
        m_groupId = m_storeImpl.getPageManager().createGroup();
        m_name = name;
        StreamRecordView tsr = (StreamRecordView)ses.getStoreView().getZeroTabView().createStreamRecord();
        tsr.flush();
        m_sidTableStreamRec = tsr.getStreamId();
        tsr.close();
    }

    /**
     * Get the name of the table.
     */
    String getName()
    {
        FailUtil.assertCondition(!m_bIsDeleted, "Table is deleted.");
        StringBuffer sb = new StringBuffer(m_name);
        return sb.toString();
    }

    StreamStoreImpl getStoreImpl()
    {
        FailUtil.internalAssert(m_storeImpl != null);
        return (m_storeImpl);
    }

    GroupId getGroupId()
    {
        FailUtil.internalAssert(m_groupId != null);
        return m_groupId;
    }

    /**
     * Delete the StreamTable, it's records and remove it from the StreamStore.
     * The table must be open.
     *
     * @exception IOException If there is an I/O error.
     */
    void delete() throws IOException
    {
        // Steps run in this order: delete the table record in the zero table, close, delete the
        // page group, then remove the entry by name, all in one global transaction committed last,
        // also when a step throws.
        FailUtil.assertCondition(m_bIsOpen, "Table must be open.");

        Session ses = m_storeImpl.beginGlobalTran();
        try
        {
            StreamRecord sr = null;
            try
            {
                sr = m_sidTableStreamRec.getStreamRecord(ses, LockType.WRITE);
            }
            catch (NotFoundException e1)
            {
                FailUtil.internalAssert(false);
            }
            sr.delete();

            close();
            m_storeImpl.getPageManager().deleteGroup(getGroupId());
            try
            {
                // getName() asserts the table is not deleted, so it must be called before
                // m_bIsDeleted is set below.
                m_storeImpl.deleteStreamTable(ses, getName());
            }
            catch (NotFoundException e)
            {
                FailUtil.internalAssert(false, "must be found");
            }
            m_bIsOpen = false;
            m_bIsDeleted = true;
        }
        finally
        {
            m_storeImpl.commitGlobalTran();
        }
    }

    /**
     * Close the table.
     *
     * @exception IOException If there is an I/O error.
     */
    void close() throws IOException
    {
        FailUtil.assertCondition(m_bIsOpen, "Table must be open.");
        m_bIsOpen = false;
    }

    /**
     * Open the table.
     *
     */
    void open()
    {
        FailUtil.assertCondition(!m_bIsDeleted, "Table is deleted.");

        m_bIsOpen = true;
    }

    /**
     * Is the table open?
     */
    boolean isOpen()
    {
        if (m_bIsOpen && !m_bIsDeleted)
            return (true);
        return false;
    }

    /**
     * Get the StreamId of the table StreamRecord.
     */
    StreamId getTSRecSID()
    {
        return (m_sidTableStreamRec);
    }

    // The count is kept by StreamTableView. The impl is opened when the count goes from 0 and
    // closed when a view closes at count 1.
    int getOpenViewCnt()
    {
        return m_openViewCnt;
    }

    void incOpenViewCnt()
    {
        m_openViewCnt++;
    }

    void dcrOpenViewCnt()
    {
        m_openViewCnt--;
    }

    // This removes every page stream in the group. The group itself and the table record in the
    // zero table are kept.
    void deleteAllRecords(Session ses) throws IOException
    {
        m_storeImpl.getPageManager().deleteAllPageStreams(getGroupId());
    }
    
    private transient StreamStoreImpl m_storeImpl = null;

    private transient boolean m_bIsOpen = false;
    private transient boolean m_bIsDeleted = false;
    private transient int m_openViewCnt = 0;

    // Only these non-transient fields are written by save() and read by load().
    private GroupId m_groupId = null;
    private String m_name = null;
    private StreamId m_sidTableStreamRec = null;
}
