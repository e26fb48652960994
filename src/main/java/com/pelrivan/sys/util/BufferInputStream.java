/*
 * Adapts a ByteBuffer to InputStream by handing every read and reset call straight to the buffer,
 * so the stream itself holds no position or state of its own.
 */
package com.pelrivan.sys.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the <code>InputStream</code> interface
 * on top of a ByteBuffer.
 */
public class BufferInputStream extends InputStream {

    // ****************************************************************
    //                        CONSTRUCTORS
    // ****************************************************************
    public BufferInputStream(ByteBuffer byteBuffer)
    {
        m_byteBuffer = byteBuffer;
    }


    @Override
    public void reset(){
        m_byteBuffer.reset();
    }

    public int read(byte[] b) throws IOException
    {
        return m_byteBuffer.read(b, 0, b.length);
    }


    public int read(byte[] b, int off, int len) throws IOException
    {
        return m_byteBuffer.read(b, off, len);
    }


    public int read() throws IOException
    {
        int value = m_byteBuffer.readByte();

        return value;
    }


    /**
     * Reports false, so callers that follow the InputStream contract should not rely on mark,
     * which here records nothing.
     */
    public boolean markSupported()
    {
        return false;
    }


    public void mark(int dummy)
    {
    }


    public ByteBuffer m_byteBuffer;
}
