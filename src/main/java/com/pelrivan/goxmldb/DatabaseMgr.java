package com.pelrivan.goxmldb;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Container and access for
 * information about {@link DatabaseInfo}
 * in a {@link ServerConfigMgr}.
 */
public interface DatabaseMgr
{
	/**
   * Get fresh information about the databases
   * in the server.
   * <p> The result of 
   * {@link #getDatabaseInfoEnum}
   * or {@link #getDatabaseInfo}
   * are <b>undefined</b> until this
   * method is called;
   * @exception com.pelrivan.goxmldb.XDBException
   */
	void refresh() throws XDBException, IOException;
  
	/**
   * Get info about all the databases
   * @return the {@link DatabaseInfo}'s in an
   * <code>Enumeration</code>.
   * @exception com.pelrivan.goxmldb.XDBException if the refresh failed
   */
	Enumeration getDatabaseInfoEnum() throws XDBException;
  
	/**
   * Get info on a particular database.
   * @param name must be supplied
   * @return the {@link DatabaseInfo} of the database
   * @exception com.pelrivan.goxmldb.XDBException if the refresh failed
   * or if the database <code>name</code>
   * does not exist.
   */
	DatabaseInfo getDatabaseInfo(String name) throws XDBException;
}
