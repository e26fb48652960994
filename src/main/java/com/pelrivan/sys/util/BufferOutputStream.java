/*
 * Adapts a ByteBuffer to OutputStream so that bytes written through the stream API go into the
 * buffer, with each write variant forwarding to the buffer's write.
 */
package com.pelrivan.sys.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements the <code>OutputStream</code> interface
 * on top of a ByteBuffer.
 *
 */
public class BufferOutputStream extends OutputStream
{

  // ****************************************************************
  //                        CONSTRUCTORS
  // ****************************************************************
  public BufferOutputStream(ByteBuffer aByteBuf)
  {
    m_byteBuf = aByteBuf;
  }

  public void write(byte [] aByteArray, int aStartByte, int aNumBytes)
      throws IOException
  {
    m_byteBuf.write(aByteArray, aStartByte, aNumBytes);
  }

  public void write(byte [] aByteArray)
      throws IOException
  {
    m_byteBuf.write(aByteArray, 0, aByteArray.length);

  }

  public void write(int aByte)
      throws IOException
  {
    // The int is cast down to its low 8 bits, as the OutputStream contract expects, before being
    // handed to the buffer.
    m_byteBuf.write((byte) aByte);
  }

  ByteBuffer m_byteBuf = null;

}
