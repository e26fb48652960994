/*
 * Query statement created by XConnection, executing a query string with short flags.
 */
package com.pelrivan.goxmldb;

public interface XStatement
{
	public final static short SF_TRAVERSE_ALL = 1;
	/**
	 * SF_SCROLLABLE equals SF_TRAVERSE_ALL (1), so both names request the same thing; SF_DEFAULT
	 * is 0.
	 */
	public final static short SF_SCROLLABLE = SF_TRAVERSE_ALL;
	public final static short SF_DEFAULT = 0;
  
	boolean cancel() throws XDBException;
	XResultSet execute(String query, short flags) throws XDBException;
	void close() throws XDBException;
}
