/*
 * Adapts a FixedByteBufferIO to OutputStream, writing at its current position inside its window; a
 * write the window cannot fully hold throws an Error rather than an IOException.
 */
package com.pelrivan.sys.util;

import java.io.IOException;
import java.io.OutputStream;

public class FixedByteBufferOutputStream extends OutputStream {

	public FixedByteBufferOutputStream(FixedByteBufferIO pageBufferIO) {

		m_pageBufferIO = pageBufferIO;
	}

  public void write(byte[] b, int off, int len)
            throws IOException {
          // The bytes that fit are still stored first: with 4 bytes left in the window, a 10-byte
          // write copies 4, reaches the window end, then throws.
          if (m_pageBufferIO.writeBytes(b, off, len) != len)
          	throw new Error("Error: write with len" + len);
  }

  public void write(byte[] b)
              throws IOException {
        if (m_pageBufferIO.writeBytes(b, 0, b.length) != b.length)
        	throw new Error("Error: write with len" + b.length);
      }

  public void write(int b)
      throws IOException {
           if (m_pageBufferIO.writeByte((byte)b) == 0)
           	throw new Error("Error: fail to write this byte");

    }

	FixedByteBufferIO m_pageBufferIO = null;

  }
