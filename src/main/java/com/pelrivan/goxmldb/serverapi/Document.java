/*
 * Declares what a client can do with one stored XML document: read its id, version, lock type and
 * root; read or write it as an XML string or a data stream; empty or delete it; raise its lock;
 * and pass it to or from BXDocHandler event handlers.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.xml.util.BXDocHandler;

import java.io.IOException;

public interface Document
{
    public DocumentId getDocumentId();
    public int getVersionNumber();
    public byte getCurrentLockType();
    public Root getRoot();
    public void delete() throws IOException;
    public void close() throws IOException;
    public void writeXmlString(String xmlData) throws IOException;
    public String readXmlString() throws IOException;
    public DataIOStream getStream();
    public void empty();
    public void upgradeLock(byte lockType) throws DeadLockRollBackException;
    public void emit(BXDocHandler bxeh);
    public BXDocHandler getInputDocHandler();
    public void eventsBegin();
    public void eventsEnd();
} // End Document
