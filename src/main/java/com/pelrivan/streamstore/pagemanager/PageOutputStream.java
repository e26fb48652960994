package com.pelrivan.streamstore.pagemanager;

/**
 * OutputStream view of a page stream controller. Every call is forwarded to the controller. Once
 * closed, every call throws PageSystemCorruptError, and that includes a second close.
 */
class PageOutputStream extends java.io.OutputStream {
  /**
   * Creates a new PageOutputStream
   */
  PageOutputStream (PageStreamController_T psc) {
    m_pageStreamController = psc;
    m_isValid = true;
  }

  /**
   * Writes b.length bytes from the specified byte array
   * to the PageOutputStream. The general contract for write(b)
   * is that it should have exactly the same effect as the call
   * write(b, 0, b.length). 
   *
   * @param b the data.
   * @exception IOException if an I/O error occurs.
   * @see java.io.OutputStream        
   */
  public void write (byte b[]) throws java.io.IOException {
    if (!m_isValid) {
      throw new com.pelrivan.streamstore.pagemanager.PageSystemCorruptError(
      "Error: this PageOutputStream has been close");
    }
    // b.length is read before forwarding, so a null array throws NullPointerException here.
    m_pageStreamController.write(b, 0, b.length);
  }

  /**
   * Writes len bytes from the specified byte array
   * starting at offset off to the PageOutputStream.
   *
   * @param b the data.
   * @param off the start offset in the data.
   * @param len the number of bytes to write.
   * @exception IOException if an I/O error occurs.
   * @see java.io.OutputStream        
   */
  public void write (byte b[], int off, int len) throws java.io.IOException {
    if (!m_isValid) {
      throw new com.pelrivan.streamstore.pagemanager.PageSystemCorruptError(
      "Error: this PageOutputStream has been close");
    }
    m_pageStreamController.write(b, off, len);
  }

  /**
   * Flushes this PageOutputStream and forces any buffered output
   * bytes to be written out. 
   *
   * @exception IOException if an I/O error occurs.
   * @see java.io.OutputStream        
   */
  public void flush () throws java.io.IOException {
    if (!m_isValid) {
      throw new com.pelrivan.streamstore.pagemanager.PageSystemCorruptError(
      "Error: this PageOutputStream has been close");
    }
    m_pageStreamController.flush();
  }

  /**
   * Closes this PageOutputStream and releases any system
   * resources associated with this stream.
   *
   * @exception IOException if an I/O error occurs.
   * @see java.io.OutputStream        
   */
  public void close () throws java.io.IOException {
    if (!m_isValid) {
      throw new com.pelrivan.streamstore.pagemanager.PageSystemCorruptError(
      "Error: this PageOutputStream has been close");
    }
    // The flag is cleared only after the controller's close returns. If that throws, this stream
    // stays open.
    m_pageStreamController.close();
    m_isValid = false;
  }

  /**
   * Writes the specified byte to this PageOutputStream.
   * The general contract for write is that one byte is written
   * to the output stream.
   *
   * @param b the <code>byte</code> to write.
   * @exception IOException if an I/O error occurs.
   * @see java.io.OutputStream        
   */
  public void write (int b) throws java.io.IOException {
    if (!m_isValid) {
      throw new com.pelrivan.streamstore.pagemanager.PageSystemCorruptError(
      "Error: this PageOutputStream has been close");
    }
    // The cast keeps only the low eight bits, e.g. 0x1FF becomes 0xFF, as OutputStream.write(int)
    // requires.
    m_pageStreamController.write((byte)b);
  }

  PageStreamController_T m_pageStreamController;
  boolean m_isValid;
} // PageOutputStream
