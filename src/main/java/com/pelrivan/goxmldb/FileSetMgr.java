package com.pelrivan.goxmldb;

import java.util.Enumeration;

/**
 * Manager of information about fileSets.
 * <p>
 * FileSets are collections of "xml documents"
 * that are loaded with the "legacy" methods
 * of the apis.  They have a name
 * and a root must be specified when you load.
 */
public interface FileSetMgr
{
	/**
   * Get fresh information on the fileSets.
   * @exception com.pelrivan.goxmldb.XDBException
   */
	void refresh()
    throws XDBException;
  
	/**
   * Get info about all fileSets in the database
   * @return the fileSets in an
   * <code>Enumeration</code>.
   * @exception com.pelrivan.goxmldb.XDBException if the refresh failed
   */
	Enumeration getFileSetInfoEnum() throws XDBException;
  
	/**
   * Get info about a particular fileSet
   * @param name
   * @return the {@link FileSetInfo} or
   * null if the fileSet doesnt exist
   * @exception com.pelrivan.goxmldb.XDBException if the refresh failed
   */
	FileSetInfo getFileSetInfo(String name)
    throws XDBException;
}
