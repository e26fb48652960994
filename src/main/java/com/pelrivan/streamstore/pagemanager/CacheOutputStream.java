/*
 * Adapts a CacheStream to OutputStream: every write goes unchanged to the wrapped stream, flush
 * calls flushing with no transaction, and close does nothing.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class CacheOutputStream extends OutputStream, it uses a CacheStream to write the data.
 */
class CacheOutputStream extends OutputStream
{
	CacheStream m_caStrm;

	CacheOutputStream(CacheStream caStrm)
	{
		m_caStrm = caStrm;
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		m_caStrm.write(b, off, len);
	}

	public void write(byte[] b) throws IOException
	{
		m_caStrm.write(b);
	}

	public void write(int b) throws IOException
	{
		m_caStrm.write(b);
	}

	public void flush() throws IOException
	{
		m_caStrm.flushing(null);
	}

	/**
	 * Leaves the wrapped CacheStream usable; it has no close of its own.
	 */
	public void close()
	{}
	
}
