/*
 * Statement bound to one query by XConnection.prepareStatement. Named parameters take
 * FlexStringBuffer content, and execute takes the same short flags as XStatement.
 */
package com.pelrivan.goxmldb;

import com.pelrivan.sys.util.FlexStringBuffer;

public interface XPreparedStatement
{
	boolean cancel() throws XDBException;
	XResultSet execute(short flags) throws XDBException;
	void fsbSetParam(String name, FlexStringBuffer content) throws XDBException;
	void close() throws XDBException;
}
