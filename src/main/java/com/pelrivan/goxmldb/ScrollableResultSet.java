/*
 * Cursor movement for a result set: jump to a position or step back.
 */
package com.pelrivan.goxmldb;

public interface ScrollableResultSet
{
	public void absolute(int i)
		throws XDBException;
  
	public void previous()
		throws XDBException;
}
