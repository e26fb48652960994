package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;

/**
 * IO that is wrapped around a byte[].
 * Similar to ByteArrayIO except for
 * 1. this does not grow automatically,  the buf size is is created by
 *  user, and user can decide how much of buf is write protected,
 *  or contains garbage that must not be read.
 * 2. this class provides DataInput and DataOutput views on the buffer
 *
  */
public class FixedByteBufferIO {
	/**
	 * The array is reused when the size is unchanged, so old contents are not cleared. The window
	 * becomes the whole buffer.
	 */
	public void initBuffer(int size) {
		if (m_buf == null || size != m_buf.length) m_buf = new byte[size];
		m_windowLowerBound = 0;
        m_windowUpperBound = m_buf.length;
   		m_cur = m_windowLowerBound;
		m_modified = false;
	}

	/**
	 * The stream is created once and cached. It shares m_cur with the output view, so reads and
	 * writes move the same position.
	 */
	public DataInput getDataInput() {
		if (m_dataInputStream != null)
			return m_dataInputStream;

		m_dataInputStream = new DataInputStream(new FixedByteBufferInputStream(this));
		return m_dataInputStream;
	}

	public DataOutput getDataOutput() {
			if (m_dataOutputStream != null)
				return m_dataOutputStream;
			m_dataOutputStream = new DataOutputStream(new FixedByteBufferOutputStream(this));
			return m_dataOutputStream;
	}

	public int getWindowSize(){
		return m_windowUpperBound - m_windowLowerBound;
	}

	/**
	 * Moves the current position by off bytes within the window.
	 * If the result lies beyond the end of the window, the position is
	 * set to the end of the window.
	 * @param off  could be negative. Negative means move backwards.
	 * @return the number of bytes actually moved
	 */
	public int skip(int off) {
		return seek(getCurrentPositionInWindow() + off);
	}

	/**
	 * Assuming that the fixedbytebuffer is already wrapped around a subwindow
	 * of another bigger fixedbytebuffer, this function move to point to an offset
	 * from the beginning of this subwindow. This function is similiar to function skip
	 * If the position lies beyond the end of the window, the position is
	 * set to the end of the window.
	 * @param position  offset from the beginning of the window
	 * @return the number of bytes actually moved
	 */
	public int seek(int position) {
        // m_cur is an absolute buffer index, while position is relative to the lower bound. With
        // window [100,200) and m_cur 150, seek(30) returns -20, and seek(500) stops at 200 and
        // returns 50.
        int begin = m_cur;

		if (position + m_windowLowerBound <= m_windowUpperBound)
			m_cur = position + m_windowLowerBound;
		else
			m_cur = m_windowUpperBound;

        int actualSkipped = m_cur - begin;

		return actualSkipped;
	}

  /**
   * Reads are cut at the window end. At the end this returns 0, while readByte returns -1.
   */
  public int read(byte dest[], int off, int len) {
	if (m_cur >= m_windowUpperBound)
		return 0;
    int oldPos = m_cur;
    int readLen = len;
	if (m_cur + len > m_windowUpperBound) {
		readLen = m_windowUpperBound - m_cur;
		m_cur = m_windowUpperBound;
	} else
		m_cur += len;

    if (readLen <= 0) {
	    return 0;
	}

	System.arraycopy(m_buf, oldPos, dest, off, readLen);

	return readLen;
}

   public int readByte() {

      if (m_cur >= m_windowUpperBound)
        return -1;
      int oldPos = m_cur;
      m_cur ++;

      // Masked so that bytes come back as 0..255, leaving -1 free for the end of the window.
      return m_buf[oldPos] & 0xFF;
  }

  /**
   * set the current position to the windows low boundary
   */
  public void setPosWindowStart() {
  	m_cur= m_windowLowerBound;
  }

  /**
   * set the start offset of the wrapped buffer.
   */
  public void setLowerBound(int beginOffset) {
  	// The current position is not moved; call setPosWindowStart or seek afterwards.
  	m_windowLowerBound = beginOffset;
  }

  public int getLowerBound() {
  	return m_windowLowerBound;
  }


  public int writeBytes (byte src[], int off, int len) {
   	// Marked modified even when nothing fits in the window.
   	m_modified = true;
	if (m_cur >= m_windowUpperBound)
		return 0;
	int oldPos = m_cur;
    int writeLen = len;
	// For window [0,200), m_cur 190 and len 16, 10 bytes are copied and 10 is returned.
	if (m_cur + len > m_windowUpperBound) {
		writeLen = m_windowUpperBound - m_cur;
		m_cur = m_windowUpperBound;
	} else m_cur += len;

    if (writeLen <= 0) {
	    return 0;
	}
	System.arraycopy(src, off, m_buf, oldPos, writeLen);
	return writeLen;
}

public int writeByte (int value) {
  	m_modified = true;
	if (m_cur >= m_windowUpperBound)
		return 0;

	m_buf[m_cur] = (byte)value;
	m_cur ++;

	return 1;
   }

  public int getCurrentPositionInWindow() {
  	return m_cur - m_windowLowerBound;
  }

  /**
   * Returns the backing array itself, so writes through it do not set m_modified.
   */
  public byte[] getBuffer() {
  	return m_buf;
  }

  /**
   * set the window to buf[lowerBound, upperBound) and move the current
   * position to its start.
   */
  public void setWindow(int lowerBound, int upperBound) {
  	// Bounds are not checked here; the caller keeps lowerBound <= upperBound <= buffer length.
  	m_windowUpperBound = upperBound;
  	m_windowLowerBound = lowerBound;
  	m_cur = m_windowLowerBound;
  }

  protected void setWindowFull() {
  	m_windowUpperBound = m_buf.length;
  	m_windowLowerBound = 0;
  	m_cur = m_windowLowerBound;
  }

  public void setModified() {
  	m_modified = true;
  }

	// data members
	public int m_cur = -1;

	//the n .. n+pagesize  section of this buffer is wrapped by this IO
	private byte[] m_buf = null;

	int m_windowUpperBound = 0;
	int m_windowLowerBound = 0;

	public static final int FILL_IN = 0;

	public static final int BEGINNING_OFFSET = 0;

	DataInputStream m_dataInputStream = null;
	DataOutputStream m_dataOutputStream = null;
	public boolean m_modified = false;
  }
