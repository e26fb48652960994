/*
 * FileSetInfo implementation whose name and location getters both return null.
 */
package com.pelrivan.goxmldb;

public class FileSetInfoImpl implements FileSetInfo
{
	public String getName()
    throws XDBException
	{
		return null;
	}
  
	public String getLocation()
    throws XDBException
	{
		return null;
	}
}
