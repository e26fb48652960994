/*
 * Implements FileSet with both accessors always returning null; nothing is stored.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;

public class FileSetImpl implements FileSet {

	public String getName() throws XDBException {
		return null;
	}
	
	public String getLocation() throws XDBException {
		return null;
	}
}
