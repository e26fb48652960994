package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a fixed array owned by the caller and never grows it. m_count is a cursor that seek
 * and skip can move, and writing past the array's end fails through FailUtil.internalAssert.
 */
class ByteArrayOutputStreamWithPos extends OutputStream{

	ByteArrayOutputStreamWithPos(byte[] buf){
		m_buf = buf;
	}
 
  public void write(int b) {

	int newcount = m_count + 1;

	if(newcount > m_buf.length) {
		FailUtil.internalAssert(false,"Pagesystem Corrupt");
	}
	m_buf[m_count] = (byte)b;
	m_count = newcount;
  }
  
  public void write(byte b[], int off, int len) {
	int newcount = m_count + len;
	if(newcount > m_buf.length) {
		FailUtil.internalAssert(false,"Pagesystem Corrupt");
	}
	System.arraycopy(b, off, m_buf, m_count, len);
	m_count = newcount;
  }

  void writeTo(OutputStream out) throws IOException {
	out.write(m_buf, 0, m_count);
  }
  
  void reset() {
	m_count = 0;
  }
  byte[] toByteArray(){
    byte[] result = new byte[m_count];
    System.arraycopy(m_buf, 0, result, 0, m_count);
    return result;
  }
  
  void getByteArray(byte[] buffer){
  	// The target array must be exactly m_count bytes long.
  	FailUtil.internalAssert(buffer.length == m_count);
  	System.arraycopy(m_buf, 0, buffer, 0, m_count);
  }
  
  int getPos(){
  	return m_count;
  }
  
  void seek(int pos){
  	m_count = pos;
  }

  /**
   * Skipped bytes keep whatever the array already held.
   */
  void skip(int len){
  	m_count += len;
  }

  protected byte[] m_buf;
  
  protected int m_count;
  
  public String toString() {
	// Decodes with the platform default charset.
	return new String(m_buf, 0, m_count);
  }
}
