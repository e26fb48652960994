package com.pelrivan.goxmldb;

import java.util.Enumeration;

/**
 * Information about a database.
 */
public interface DatabaseInfo
{
	/**
   * Get the name of the database.
   * @return the name
   * @exception XDBException when the database
   * does not yet have a name or no longer exists.
   */
	String getName() throws XDBException;
  
	/**
   * Where the database lives on disk.
   * @return a full path
   * @exception com.pelrivan.goxmldb.XDBException when the database
   * does not yet have a location or no longer exists.
   */
	String getLocation() throws XDBException;
  
	/**
   * Get the date the database was created.
   * @return long which is the date
   * @exception com.pelrivan.goxmldb.XDBException when the database
   * does not yet have a creation date or no longer exists.
   */
	long getDateCreated() throws XDBException;
  
	/**
   * Get information about the roots in the
   * {@link DatabaseInfo}.
   * @return the enumeration of {@link RootInfo}
   * @exception com.pelrivan.goxmldb.XDBException when the database
   * no longer exists.
   */
	Enumeration getRootInfoEnum() throws XDBException;
}
