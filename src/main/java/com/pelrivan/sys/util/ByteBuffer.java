package com.pelrivan.sys.util;

/**
 * A growable in-memory byte buffer with one position shared by reading and writing. The size is
 * the number of valid bytes; writing past it extends it.
 */
public class ByteBuffer
{
    public ByteBuffer()
    {
        m_buf = new byte[64];
    }

    public void seek(int pos)
    {
        m_pos = pos;
    }

    public int getCurrentPosition()
    {
        return m_pos;
    }

    public int getSize()
    {
        return m_size;
    }

    /**
     * The backing array; its first getSize() bytes are valid.
     */
    public byte[] getBytes()
    {
        return m_buf;
    }

    /**
     * Adopts the whole array as the buffer's content and places the position at pos.
     */
    public void setBuffer(byte[] array, int pos)
    {
        m_buf = array;
        m_size = array.length;
        m_pos = pos;
    }

    public void setSize(int size)
    {
        ensureCapacity(size);
        m_size = size;
        if (m_pos > size)
            m_pos = size;
    }

    /**
     * Moves the position back to the start.
     */
    public void reset()
    {
        m_pos = 0;
    }

    /**
     * Reads up to len bytes; -1 at the end of the valid bytes.
     */
    public int read(byte[] b, int off, int len)
    {
        if (m_pos >= m_size)
            return len == 0 ? 0 : -1;
        int n = Math.min(len, m_size - m_pos);
        System.arraycopy(m_buf, m_pos, b, off, n);
        m_pos += n;
        return n;
    }

    /**
     * The next byte as 0 to 255, or -1 at the end of the valid bytes.
     */
    public int readByte()
    {
        if (m_pos >= m_size)
            return -1;
        return m_buf[m_pos++] & 0xff;
    }

    public void write(byte[] b, int off, int len)
    {
        ensureCapacity(m_pos + len);
        System.arraycopy(b, off, m_buf, m_pos, len);
        m_pos += len;
        if (m_pos > m_size)
            m_size = m_pos;
    }

    public void write(byte b)
    {
        ensureCapacity(m_pos + 1);
        m_buf[m_pos++] = b;
        if (m_pos > m_size)
            m_size = m_pos;
    }

    private void ensureCapacity(int capacity)
    {
        if (capacity > m_buf.length)
        {
            byte[] oldBuf = m_buf;
            m_buf = new byte[Math.max(capacity, oldBuf.length * 2)];
            System.arraycopy(oldBuf, 0, m_buf, 0, oldBuf.length);
        }
    }

    private byte[] m_buf;
    private int m_size;
    private int m_pos;
}
