package com.pelrivan.sys.util;

import java.io.IOException;
import java.io.InputStream;

public class FixedByteBufferInputStream extends InputStream
{

	public FixedByteBufferInputStream(FixedByteBufferIO pageBufferIO) {

		m_pageBufferIO = pageBufferIO;
	}

  /**
   * Repositions this stream to the start of the buffer window.
   */
  public void  reset() {
    // Goes back to the window start whether or not mark was called, since marks are not supported.
    m_pageBufferIO.setPosWindowStart();
  }


  public int read(byte[] b)
            throws IOException
  {
      // At the window end this returns 0 rather than -1, as the buffer's read does.
      return m_pageBufferIO.read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len)
                 throws IOException
  {
    return m_pageBufferIO.read(b, off, len);
  }

  public int read()
    throws IOException
  {
   return m_pageBufferIO.readByte();
  }
  /**
   * Tests if this input stream supports the mark and reset methods.
   * Always returns false.
   */

  public boolean markSupported()
  {
    return false; //mark not supported
  }


 /**
   * Mark is not supported; this method does nothing.
   */
  public void mark(int readlimit)
  {
  }
  public FixedByteBufferIO m_pageBufferIO = null;
}
