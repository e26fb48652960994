/*
 * Identifies a document by wrapping a StreamId, whose table selects the root and whose stream
 * number selects the document. Comparison, equality, hashing, serialization and the string form
 * all defer to that StreamId. getRoot and getDocument resolve the id to live objects through a
 * DBSession.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.streamstore.StreamId;
import com.pelrivan.streamstore.StreamTable;
import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.FailUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DocumentId implements AObject
{
    /**
     * Leaves the StreamId unset; dataLoad or setFromString must run before any other method.
     */
    public DocumentId()
    {
    }

    DocumentId(StreamId sid)
    {
        m_sid = sid;
    }

    public DocumentId(String didStr)
    {
        setFromString(didStr);
    }

    /**
     * The root must be a RootView, because its stream table forms part of the id.
     */
    public DocumentId(Root root, int documentNum)
    {
        RootView rootView = (RootView) root;
        m_sid = new StreamId(rootView.getStreamTable(), documentNum);
    }

    public int compareTo(Object o)
    {
        DocumentId documentId = (DocumentId) o;
        return m_sid.compareTo(documentId.m_sid);
    }

    public void dataLoad(DataInput di) throws IOException
    {
        m_sid = new StreamId();
        m_sid.dataLoad(di);
    }

    public void dataSave(DataOutput dout) throws IOException
    {
        m_sid.dataSave(dout);
    }

    public Object duplicate()
    {
        return new DocumentId((StreamId) m_sid.duplicate());
    }

    public boolean equals(Object o)
    {
        DocumentId documentId = (DocumentId) o;
        return m_sid.equals(documentId.m_sid);
    }

    public int hashCode()
    {
        return m_sid.hashCode();
    }

    public void deleteDocument(DBSession dbSes) throws IOException, DeletedException
    {
        // Opens the document with lock type 3, then deletes it.
        getDocument(dbSes, (byte) 3).delete();
    }

    public Root getRoot(DBSession dbSes)
    {
        DBSessionImpl dbSesImpl = (DBSessionImpl) dbSes;
        // The table found through the session's stream-store session names the root in that
        // session's database. Any failure asserts and returns null.
        StreamTable st = m_sid.getTable(dbSesImpl.getSSSession());
        try
        {
            return dbSesImpl.getDatabase().getRoot(st.getName());
        }
        catch (Exception e)
        {
            FailUtil.internalAssert(false, "Exception inside DocumentId.getTable");
            return null;
        }
    }

    public int getDocumentNum()
    {
        return m_sid.getStreamNum();
    }

    public Document getDocument(DBSession dbSes, byte lockType) throws DeletedException, IOException
    {
        return ((RootView) getRoot(dbSes)).getDocument(this, lockType, false);
    }

    public String toString()
    {
        return m_sid.toString();
    }

    public void setFromString(String didStr)
    {
        // With no StreamId yet, one is built from the string and then set from it again; otherwise
        // the existing StreamId is updated in place.
        if (m_sid == null)
        {
            m_sid = StreamId.fromString(didStr);
        }
        m_sid.setFromString(didStr);
    }

    static DocumentId fromString(String didStr)
    {
        DocumentId did = new DocumentId();
        did.setFromString(didStr);
        return did;
    }

    StreamId getStreamId()
    {
        return m_sid;
    }

    // // Private data ////
    private StreamId m_sid;
} // End DocumentId
