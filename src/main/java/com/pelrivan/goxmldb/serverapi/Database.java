/*
 * Declares what a client does with an open database: find, list and create its named roots, reach
 * its file and session, delete or close it, and write permission XML into a buffer.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public interface Database
{
    /**
     * Open modes; DatabaseView allows delete only in RW_EX.
     */
    public static final byte RO = 0;  // Read Only
    public static final byte RW = 1;  // Read/Write & others may read
    public static final byte RO_EX = 2;  // Read Only Exclusive
    public static final byte RW_EX = 3;  // Read/Write Exclusive

    public boolean isOpen();
    public Root getRoot(String rootName) throws NotFoundException, IOException;
    public Enumeration getAllRootNames();
    public Root createRoot(String name) throws IOException, DuplicateFoundException, MaxReachedException;
    public File getFile();
    public DBSession getDBSession();
    public void delete() throws IncompatibleModeException, IOException, NoCurrentException;
    public void close() throws IOException;
    public void getPermissionXML(FlexStringBuffer sb);
}
