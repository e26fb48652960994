package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.AccessDeniedException;
import com.pelrivan.sys.util.Key;
import com.pelrivan.sys.util.NotFoundException;

import java.io.IOException;

/**
 * The Index interface represents an index for a particular element in a 
 * database.
 * 
 */
public interface Index
{
    /**
     * getXPath() - Returns the XPath associated with this index.
     * @return String which represents the XPath of this index.
     */
    public String getXPath() throws NotFoundException;

    /**
     * getDocumentIdCount() - Returns the total number of documents 
     * contributing to the index.
     * @return long which represents total number of documents in this index
     */
    public long getDocumentIdCount();

    /**
     * getKeyCount() - Returns the total number of keys in this index.
     * @return long which represents total number of keys in this index
     */
    public long getKeyCount();

    /**
     * getMaxDegree() - Returns the maximum degree of the index.
     * @return int which represents the maximum degree of this index
     */
    public int getMaxDegree();

    /**
     * getName() - Returns the name associated with this index.
     * @return String which represents the name of this index.
     */
    public String getName();

    /**
     * getRoot() - Returns the root object associated with this index.
     * @return com.pelrivan.goxmldb.serverapi.Root
     */
    public com.pelrivan.goxmldb.serverapi.Root getRoot();

    /**
     * delete() - Delete specified index
     * 
     * @throws com.pelrivan.sys.util.AccessDeniedException
     * @throws IOException
     */
    public void delete() throws AccessDeniedException,
	    IOException;

    /**
     * createCursor() - Creates a cursor to loop through index keys
     * 
     * @return a cursor defined by index keys
     * @throws IOException if io error occurs
     */
    public com.pelrivan.goxmldb.serverapi.IndexCursor createCursor()
				throws IOException;

    /**
     * createKey() - Creates a key based on a string
     * 
     * @param val the key value
     * @return a key based on a string
     */
    public Key createKey(String val);

} //end of interface Index
