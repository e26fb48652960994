package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;

/**
 * A named group of files identified by a location string.
 */
public interface FileSet {

	/**
	 * Gets the name of this FileSet.
	 * 
	 * @exception XDBException
	 *                if an error occurs while getting the name of this FileSet
	 */
	public String getName() throws XDBException;

	/**
	 * returns the location of this FileSet.
	 * 
	 * @exception XDBException
	 *                if an error occurs while getting the location of this FileSet
	 */
	public String getLocation() throws XDBException;
}
