package com.pelrivan.goxmldb;

import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.BXDocHandler;
import com.pelrivan.sys.xml.xdm.XDMValue;

/**
 * Cursor over query results. beforeFirst and nextValue position it. The current value or all
 * values go into a FlexStringBuffer, with expand chosen per call, or all values into an XDMValue.
 * emit and emitAll sit alongside a registerDocHandler hook for BXDocHandler.
 */
public interface XResultSet
{
	void beforeFirst() throws XDBException;
	boolean nextValue() throws XDBException;
	void fsbGet(FlexStringBuffer fsb, boolean expand) throws XDBException;
	void emit() throws XDBException;
	void fsbGetAll(FlexStringBuffer fsb, boolean expand) throws XDBException;
	void xdmValueGetAll(XDMValue value) throws XDBException;
	void emitAll() throws XDBException;
	void registerDocHandler(BXDocHandler docHandler) throws XDBException;
	void close() throws XDBException;
}
