package com.pelrivan.streamstore;

import java.io.IOException;

/**
 * A StreamTable is a <I>list</I> of StreamRecords. Tables exist to
 * make StreamRecords more addressable. StreamRecords are pointed to by
 * StreamIds. StreamTable has no keys associated with it, but can be
 * used as a repository for StreamRecords comprising a 'primary key'
 * and its associated data.
 */
public interface StreamTable
{

    /**
     * Returns the number of records in the table.
     */
    public long getCount();

    /**
     * Allows an instance of a object to be attached to
     * this table view.
     */
    public void setAttachedObject(Object attachedObject);

    /**
     * Retrieve attached instance of object.
     */
    public Object getAttachedObject();

    /**
     * Returns the name of this table.
     *
     * @return The name of this table.
     */
    public String getName();

    /**
     * Returns whether this instance is open.
     */
    public boolean isOpen();

    /**
     * Creates a table StreamRecord at the end of the table. The
     * StreamRecord can be accessed through the table or one of its
     * cursor after it is flushed.
     *
     * @exception IOException If there is an I/O error.
     */
    public StreamRecord createStreamRecord() throws IOException;

    /**
     * This method returns the table StreamRecord
     */
    public StreamRecord getTableStreamRecord(byte lockMode) throws IOException;

    /**
     * Create a cursor to traverse the records in the table.
     *
     * @exception IOException The StreamTableCursor could not be created.
     */
    public StreamTableCursor createCursor() throws IOException;
    
    /**
     * Get the StreamStore this StreamTable is resident in
     * 
     * @return The StreamStore that contains the StreamTable
     */
	public StreamStore getStore();

    /**
     * Delete the stream table.
     *
     * @exception IOException If there is an I/O error.
     */
    public void delete()  throws IOException;

    /**
     * Closes this table view.
     *
     * @exception IOException If there is an I/O error.
     */
    public void close() throws IOException;

    /**
     * Get the session associated with this table.
     */
    public Session getSession() throws IOException;
}
