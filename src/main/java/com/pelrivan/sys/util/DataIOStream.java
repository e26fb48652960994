/*
 * Provides DataInput and DataOutput over one in-memory ByteBuffer. The constructor wraps that
 * buffer in both a BufferInputStream and a BufferOutputStream, so the read and write methods work
 * on the same bytes. Each typed read or write calls the matching DataInputStream or
 * DataOutputStream method. seek, getCurrentPosition, size, getBytes, setBuffer and setSize act on
 * the buffer directly, and saveObjectJS and loadObjectJS add Java object serialization over the
 * same two streams.
 */
package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataIOStream implements DataInput, DataOutput {
  public DataIOStream () {
    // Both streams wrap m_byteBuffer, which its field initializer has already created before this
    // body runs.
    BufferInputStream in = new BufferInputStream(m_byteBuffer);
    m_dis = new DataInputStream (in);
  
    BufferOutputStream out = new BufferOutputStream(m_byteBuffer);
    m_dos = new DataOutputStream (out);
  }

  /**
   * Always returns true; each typed read and write method calls it before delegating.
   */
  private boolean assertValid () {
    return true;
  }

  public void write (byte[] b) throws IOException {
      assertValid();
      m_dos.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    assertValid();
    m_dos.write(b,off,len);
  }
  
  public void write(int b) throws IOException {
    assertValid();
    m_dos.write(b);
  }
  
  public void writeBoolean(boolean v) throws IOException {
    assertValid();
    m_dos.writeBoolean(v);
  }
  
  public void writeByte(int v) throws IOException {
    assertValid();
    m_dos.writeByte(v);
  }

  /**
   * DataOutputStream.writeBytes keeps only the low eight bits of each char, so it writes one byte
   * per character.
   */
  public void writeBytes(String s) throws IOException {
    assertValid();
    m_dos.writeBytes(s);
  }

  public void writeChar(int v) throws IOException {
    assertValid();
    m_dos.writeChar(v);
  }

  /**
   * Writes two bytes per char, so "ab" adds four bytes.
   */
  public void writeChars(String s) throws IOException {
    assertValid();
    m_dos.writeChars(s);
  }

  public void writeDouble(double v) throws IOException {
    assertValid();
    m_dos.writeDouble(v);
  }
  
  public void writeFloat(float v) throws IOException {
    assertValid();
    m_dos.writeFloat(v);
  }
  
  public void writeInt(int v) throws IOException {
    assertValid();
    m_dos.writeInt(v);
  }
  
  public void writeLong(long v) throws IOException {
    assertValid();
    m_dos.writeLong(v);
  }
  
  public void writeShort(int v) throws IOException {
    assertValid();
    m_dos.writeShort(v);
  }
  
  /**
   * Writes a two-byte length before the modified UTF-8 bytes, so the data must be read back with
   * readUTF.
   */
  public void writeUTF(String str) throws IOException {
    assertValid();
    m_dos.writeUTF(str);
  }

  /**
   * Each call wraps m_dos in a new ObjectOutputStream, which writes its own stream header.
   * loadObjectJS builds a new ObjectInputStream on each call, so load objects one call per saved
   * object, in the order they were saved.
   */
  public void saveObjectJS (Object obj) throws IOException {
    ObjectOutputStream oout = new ObjectOutputStream(m_dos);
    oout.writeObject (obj);
  }

  public boolean readBoolean () throws IOException {
      assertValid();
      return m_dis.readBoolean();
  }

  public byte readByte () throws IOException {
      assertValid();
      return m_dis.readByte();
  }

  public char readChar () throws IOException {
      assertValid();
      return m_dis.readChar();
  }

  public double readDouble () throws IOException {
      assertValid();
      return m_dis.readDouble();
  }

  public float readFloat () throws IOException {
      assertValid();
      return m_dis.readFloat();
  }

  public void readFully(byte[] b) throws IOException {
      assertValid();
      m_dis.readFully(b);
  }

  public void readFully(byte[] b, int off, int len) throws IOException {
      assertValid();
      m_dis.readFully(b,off,len);
  }

  public int readInt () throws IOException {
      assertValid();
      return m_dis.readInt();
  }

  public String readLine() throws IOException {
      assertValid();
      return m_dis.readLine();
  }

  public long readLong() throws IOException {
      assertValid();
      return m_dis.readLong();
  }

  public short readShort() throws IOException {
      assertValid();
      return m_dis.readShort();
  }

  public int readUnsignedByte() throws IOException {
      assertValid();
      return m_dis.readUnsignedByte();
  }

  public int readUnsignedShort() throws IOException {
      assertValid();
      return m_dis.readUnsignedShort();
  }

  public String readUTF() throws IOException {
      assertValid();
      return m_dis.readUTF();
  }

  public Object loadObjectJS () throws IOException, ClassNotFoundException {
      ObjectInputStream oin = new ObjectInputStream (m_dis);
      return oin.readObject();
  }

  /**
   * Per the DataInput contract, this may skip fewer than n bytes; the return value is the number
   * actually skipped.
   */
  public int skipBytes(int n) throws IOException {
      assertValid();
      return m_dis.skipBytes(n);
  }
  
  public void seek(int pos) {
    m_byteBuffer.seek(pos);
  }
  
  public int getCurrentPosition() {
    return m_byteBuffer.getCurrentPosition();
  }
  
  public int size() {
    return m_byteBuffer.getSize();
  }

  public byte[] getBytes() {
    return m_byteBuffer.getBytes();
  }
  
  public void setBuffer(byte[] array, int size) {
    m_byteBuffer.setBuffer(array,size);
  }
  
  public void setSize(int size) {
    m_byteBuffer.setSize(size);
  }

  /**
   * m_dos and m_dis are assigned once, in the constructor, and always wrap m_byteBuffer.
   */
  DataOutputStream m_dos = null;
  DataInputStream m_dis = null;
  ByteBuffer m_byteBuffer = new ByteBuffer ();
}
