/*
 * Bidirectional cursor over the documents of a Root. first, last, next and previous move it, and
 * the getCurrent methods read the document it rests on without moving it. The seek methods
 * reposition it, either by document id or by an origin plus a signed offset.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.IOException;

public interface RootCursor
{
    // cursor traversal
    void first() throws com.pelrivan.sys.util.EmptyException ;
    void last() throws com.pelrivan.sys.util.EmptyException ;
    void next() throws com.pelrivan.sys.util.EndReachedException ;
    void previous() throws com.pelrivan.sys.util.EndReachedException ;
    void close() ;

    // access operations, never move cursor
    public DocumentId getCurrentDocumentId() throws com.pelrivan.sys.util.NoCurrentException, com.pelrivan.sys.util.EmptyException ;
    public Document getCurrentDocument(byte p_mode) throws com.pelrivan.sys.util.NoCurrentException, com.pelrivan.sys.util.EmptyException, IOException ;

    // return a root of this cursor
    public Root getRoot() ;

    // seek operations using positional offsets
    public void seek(DocumentId p_docId) throws com.pelrivan.sys.util.NotFoundException, com.pelrivan.sys.util.EmptyException ;
    /**
     * A negative offset moves backward from the chosen origin.
     */
    public void seek(byte p_position, int p_offset) throws com.pelrivan.sys.util.EndReachedException,com.pelrivan.sys.util.EmptyException ;

}
