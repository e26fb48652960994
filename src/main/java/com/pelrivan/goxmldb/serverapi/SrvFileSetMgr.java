package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;

import java.util.Enumeration;

/**
 * Fileset manager for fileset groups
 * 
 */
public interface SrvFileSetMgr
{
    /**
     * Refreshes the definitions of filesets from their config files.
     * 
     * @throws XDBException
     */

    public void refresh() throws XDBException;

    /**
     * Gets the enumeration of FileSetInfo objects for all the filesets in the
     * fileset manager
     * 
     * @return
     * @throws XDBException
     */
    public Enumeration getFileSetInfoEnum() throws XDBException;

    /**
     * Fetches a fileset by its name
     * 
     * @param name
     * @return
     * @throws XDBException
     */
    public FileSet getFileSet(String name) throws XDBException;

}
