package com.pelrivan.streamstore;

import com.pelrivan.streamstore.pagemanager.GroupTraversal;
import com.pelrivan.streamstore.pagemanager.PageStreamId;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.IOException;

/**
 * StreamTableCursor
 *
 */
@SuppressWarnings({ "unused" })
public class StreamTableCursor
{

    // The traversal is bound to the session's page-manager transaction and to the table's group.
    // The cursor is valid as soon as it is built; createCursor, not this constructor, registers it
    // with the table view.
    StreamTableCursor(Session ses, StreamTableView tabView)
    {
        m_tabView = tabView;
        m_groupTraversal = (((StreamStoreView)m_tabView.getStore()).getImpl().getPageManager().getGroupTraversal(ses.getPMTran(), m_tabView.getImpl().getGroupId()));
        m_valid = true;
    }

    /**
     * Position the cursor to the first entry in the table.
     */
    public void first() throws EmptyException
    {
        FailUtil.assertCondition(m_valid, "TableCursor is not open or valid.");
        m_groupTraversal.first();
    }

    /**
     * Position the cursor to the last entry in the table.
     *
     */
    public void last() throws EmptyException
    {
        FailUtil.assertCondition(m_valid, "TableCursor is not open or valid.");
        m_groupTraversal.last();
    }

    /**
     * Advance the cursor to the next entry in the table.
     *
     */
    public void next() throws EndReachedException
    {
        FailUtil.assertCondition(m_valid, "TableCursor is not open or valid.");
        m_groupTraversal.next();
    }

    /**
     * Retreat the cursor to the previous entry in the table.
     *
     */
    public void previous() throws EndReachedException
    {
        FailUtil.assertCondition(m_valid, "TableCursor is not open or valid.");
        m_groupTraversal.previous();
    }

    /**
     * Get the StreamRecord at the current position of the StreamTableCursor
     * with the given lock mode.
     */
    public StreamRecord getCurrentStreamRecord(byte lockMode)
        throws NoCurrentException, EmptyException, IOException, DeadLockRollBackException
    {
        FailUtil.assertCondition(m_valid, "TableCursor is not open or valid.");

        // A StreamId that no longer resolves to a record is reported as NoCurrentException. The
        // record is fetched through the table view's session.
        StreamId id = getCurrentStreamId();
        StreamRecord ret = null;
        try
        {
            ret = id.getStreamRecord(m_tabView.getSession(), lockMode);
        }
        catch (NotFoundException nf)
        {
            throw new NoCurrentException();
        }
        return ret;
    }

    /**
     * Get the StreamId at the current position of the Cursor.
     *
     */
    public StreamId getCurrentStreamId()
        throws NoCurrentException, EmptyException
    {
        FailUtil.assertCondition(m_valid, "TableCursor is not open or valid.");
        StreamId ret = null;
        PageStreamId pageStreamId = m_groupTraversal.getCurrentId();
        // Each call builds a new StreamId tied to this cursor's table view.
        ret = new StreamId(m_tabView, pageStreamId);
        return ret;
    }
    /**
     * Get the StreamTable this StreamTableCursor traverses.
     *
     */
    public StreamTable getTable()
    {
        return (m_tabView);
    }

    /**
     * Close this StreamTableCursor.
     */
    public void close()
    {
        // The cursor is removed from the table view's list before it is invalidated. A second
        // close() fails the validity assertion.
        FailUtil.assertCondition(m_valid, "TableCursor is not open or valid.");
        m_tabView.removeCursor(this);
        m_valid = false;
    }

    private GroupTraversal m_groupTraversal = null;

    private StreamTableView m_tabView;
    private boolean m_valid = false;
}
