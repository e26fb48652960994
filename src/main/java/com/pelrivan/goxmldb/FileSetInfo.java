package com.pelrivan.goxmldb;

/**
 * Information about one "xml document" as used by the
 * legacy api.
 */
public interface FileSetInfo
{
	/**
   * Get the fileset name.
   * @return the name
   * @exception XDBException
   */
	String getName()
    throws XDBException;
  
	/**
   * Get the location as used by the root.
   * @return the location
   * @exception XDBException
   */
	String getLocation()
    throws XDBException;
}
