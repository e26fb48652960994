/*
 * Lists log file names and reads one named log, limited by lineCount, into a caller-supplied
 * buffer.
 */
package com.pelrivan.goxmldb;

import com.pelrivan.sys.util.FlexStringBuffer;

import java.util.Vector;

public interface LogMgr
{
	Vector getFileNames()
    throws XDBException;
  
	void getContent(String fileName, int lineCount, FlexStringBuffer fsb)
    throws XDBException;
}
