/*
 * String lookup by integer reference for a client session. getString returns null for any input.
 */
package com.pelrivan.goxmldb;

public class GlobalStringTable
{
	public String getString(ClientSession clientConn, int ref)
    	throws XDBException
	{
		return null;
	}
}
