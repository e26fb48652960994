/*
 * Adapts a stream table cursor to the RootCursor interface. Movement calls pass straight through
 * to a StreamTableCursor made from the RootView's stream table. Document ids wrap that cursor's
 * current StreamId, and documents are fetched back through the RootView. Both seek forms are built
 * from first, last, next and previous, so they take one step per document passed.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.streamstore.StreamId;
import com.pelrivan.streamstore.StreamTableCursor;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.PositionOrigin;

import java.io.IOException;

/**
 * This class provides a RootCursor view onto a RootView.
 */

class RootCursorView implements RootCursor
{
    private RootView m_rootView ;
    private StreamTableCursor m_STabCursor;

    /** CONSTRUCTOR */
    RootCursorView(RootView rootview) throws IOException
    {
        m_rootView = rootview;
        // Each view owns its own stream cursor, which close releases.
        m_STabCursor = m_rootView.getStreamTable().createCursor();
    }

    public void first() throws EmptyException
    {
        m_STabCursor.first();
    }

    public void last()throws EmptyException
    {
        m_STabCursor.last();
    }

    public void next() throws EndReachedException
    {
        m_STabCursor.next();
    }

    public void previous()throws EndReachedException
    {
        m_STabCursor.previous();
    }

    public void close()
    {
        // After close, getRoot returns null.
        m_rootView = null;
        m_STabCursor.close();
    }

    public DocumentId getCurrentDocumentId()  throws NoCurrentException ,EmptyException
    {
        StreamId sid = m_STabCursor.getCurrentStreamId();
        return new DocumentId(sid);
    }

    public Document getCurrentDocument(byte mode) throws NoCurrentException, EmptyException, IOException
    {
        try
        {
            // A deleted row reaches callers as NoCurrentException, the same exception used when
            // there is no current position.
            return m_rootView.getDocument(getCurrentDocumentId(), mode, false);
        }
        catch (DeletedException ex)
        {
            throw new NoCurrentException("Error in tableCursor.getCurrentRow: the row has been deleted.");
        }
    }

    public Root getRoot()
    {
        return m_rootView;
    }

    /**
     * Scans forward from the first document, comparing ids, so the cost grows with the target's
     * position; a target in third place takes first plus two next calls. Running off the end or
     * meeting a deleted entry both become NotFoundException.
     */
    public void seek(DocumentId documentId)  throws NotFoundException, EmptyException
    {
        first() ;
        try {
            while (documentId.compareTo(getCurrentDocumentId()) != 0)
            {
                next();
            }
        }
        catch (EndReachedException ex)
        {
            throw new NotFoundException("The DocumentId was not found in the root.");
        }
        catch (NoCurrentException ex)
        {
            throw new NotFoundException("The DocumentId was not found in the root. The corresponding document may have been deleted.");
        }
    }

    /**
     * positional offsets; position 1 starts at the first document,
     * 2 at the last one and 3 at the current one
     */
    public void  seek(byte position, int offset) throws EndReachedException, EmptyException
    {
        if (position == PositionOrigin.START)
            first();
        else if (position == PositionOrigin.END)
            last();
        else if (position == PositionOrigin.CURRENT)
        {
            // CURRENT leaves the cursor in place; a NoCurrentException from the id lookup is
            // ignored, so the offset is applied from wherever the cursor stands.
            try { getCurrentDocumentId(); }
                catch (NoCurrentException nc) { }
        }
        else
            FailUtil.assertCondition(false,   "Invalid position passed to TableCursorView.seek");
        // At most one of the two loops runs: seek(END, -2) calls last and then previous twice,
        // while seek(START, 3) calls first and then next three times. An offset of 0 just lands on
        // the origin, and an EndReachedException from any step ends the seek there.
        for (int i = 0; i < offset; i++)
            next();

        for (int i = offset; i < 0; i++)
            previous();

    }
}
