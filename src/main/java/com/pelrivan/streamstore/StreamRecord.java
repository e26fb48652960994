package com.pelrivan.streamstore;

import com.pelrivan.sys.util.DeadLockRollBackException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

/**
 * Defines the interface which allows transactional binary reading and writing.
 */
public interface StreamRecord extends DataOutput, DataInput
{
	// ---------------------------------------------------------------------------------------
	// Overriden DataOutput methods
	// ---------------------------------------------------------------------------------------
	/**
	 * Write the given byte array to the stream at the current position.
	 * @param b the array of bytes to write to the stream.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void write(byte b[]) throws IOException;

	/**
	 * Write part of the given byte array to the stream at the current position.
	 * @param b the array of bytes to write to the stream.
	 * @param off start offset in the array.
	 * @param len number of bytes to write from the array.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void write(byte b[], int off, int len) throws IOException;

	/**
	 * Write one byte to the stream at the current position.
	 * @param b only the lower 8 bits of the integer are written.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void write(int b) throws IOException;

	/**
	 * Writes a boolean value to the stream at the current position.
	 * @param v the boolean value to write
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeBoolean(boolean v) throws IOException;

	/**
	 * Write an 8-bit byte value to the stream at the current position.
	 * @param v the byte value to write
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeByte(int v) throws IOException;

	/**
	 * Write the low order 8-bits of a string as a sequence of bytes to the stream at
	 * the current position starting with the first character of <code>s</code>.
	 * @param s the string containing the characters to write.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeBytes(String s) throws IOException;

	/**
	 * Write a two-byte character value to the stream at the current position.
	 * The high byte is written firt.
	 * @param v - the short value to write
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeChar(int v) throws IOException;

	/**
	 * Write a string as a sequence of two-byte characters to the stream at the
	 * current position.
	 * @param s string containing the characters to write.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeChars(String s) throws IOException;

	/**
	 * Write a double valuye to the stream at the current position.
	 * Use Double.doubleToLongBits to convert and then write a 8-byte value to the stream
	 * at the current position.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeDouble(double v) throws IOException;

	/**
	 * Write an float value to the stream at the current position.
	 * Use Float.floatToIntBits to convert and then write the 4-byte value to the stream.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeFloat(float v) throws IOException;

	/**
	 * Write a 4-byte integer value to the stream at the current position.
	 * Big end byte order is followed.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeInt(int v) throws IOException;

	/**
	 * Write a compressed integer value to the stream at the current position.
	 * @param v integer to be compressed.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeCompactInt(int v) throws IOException;

	/**
	 * Write a 8-byte long value to the stream at the current position.
	 * Big end byte order is followed.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeLong(long v) throws IOException;

	/**
	 * Write a 2-byte short value to the stream at the current position.
	 * @exception IOException thrown if any I/O write error happens.
	 */
	public void writeShort(int v) throws IOException;

	/**
	 * Write the given string in Unicode character encoding to the stream.
	 * StreamRecord will overwriteany existing data over the written string and extends
	 * the size of the stream if need.
	 * @param s string to be written.
	 * @exception UTFDataFormatException thrown if string greater than (2^16)-1 bytes long
	 * 			  when encoded.
	 * @exception IOException thrown if any I/O write error happen
	 */
	public void writeUTF(String s) throws IOException;

	/**
	 * Writes a string readable by StreamRecord.readCompactString.
	 * @param s string to be written.
	 * @exception IOException thrown if any I/O write error occurs.
	 */
	public void writeCompactString(String s) throws IOException;

	/**
	 * Writes a date.
	 * @param src date to be written.
	 * @exception IOException throws if any I/O write error occurs.
	 */
	public void writeDate(Date src) throws IOException;

	/**
	 * Writes a BigDecimal.
	 * @exception IOException thrown if any I/O write error occurs.
	 */
	public void writeBigDecimal(BigDecimal src) throws IOException;

	/**
	 * Writes a BigInteger.
	 * @exception IOException thrown if any I/O write error occurs.
	 */
	public void writeBigInteger(BigInteger src) throws IOException;

	// ---------------------------------------------------------------------------------------
	// Overriden DataInput methods
	// ---------------------------------------------------------------------------------------
	/**
	 * Reads one byte from the stream and returns a boolean value.
	 * @exception IOException thrown if any I/O read error occurs.
	 */
	public boolean readBoolean() throws IOException;

	/**
	 * Reads a signed 8-bit value from the stream on stream pointer:
	 * byte value signed from -128 to 127.
	 *@return the next byte of the stream as an 8-bit byte.
	 * @exception EOFException
	 *@exception IOException thrown if any I/O read error occurs.
	 */
	public byte readByte() throws IOException;

	/**
	 * Reads a unicode character value from the stream this method design
	 * to read data that was written using <code>writeChar</code> from the <code>DataOutput</code>.
	 *@return the next two-bytes from the stream as a Unicode character.
	 *@exception EOFException thrown if end of stream has been reached before reading a char.
	 *@exception IOException thrown if any I/O read error occurs.
	 */
	public char readChar() throws IOException;

	/**
	 * Reads an eight-byte floating-point value from the stream at the
	 * current position and returns a double value.
	 * double value signed +1.7976931348623157E308 to 4.9E-324
	 * This method designed to reads the data that was written using the
	 * <code>writeDouble</code> from the <code>DataOutput</code> interface.
	 *@return the next eight bytes as a double value.
	 *@exception IOException thrown if there is any I/O error.
	 */
	public double readDouble() throws IOException;

	/**
	 * Reads a 4-byte floating-point value from the stream at the
	 * current position and returns a float value.
	 * float value signed +3.4E38 to 1.4E-45
	 * This method designed to reads the data that was written using the
	 * <code>writeFloat</code> from the <code>DataOutput</code> interface.
	 *@return the next four bytes as a float value.
	 *@exception IOException
	 */
	public float readFloat() throws IOException;

	/**
	 * Reads <code>b.length</code> bytes from the stream and stores
	 * them in the byte array <code>b</code>.
	 *@param b the buffer into which the data is read
	 *@exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public void readFully(byte[] b) throws IOException;
	/**
	 * Reads <code>len</code> bytes from this stream and stores
	 * them in the byte array <code>b</code>.
	 * @param b the buffer into which the data is read.
	 * @param off the start position in the buffer at which
	 *			the data is written to.
	 * @param len that wants to read from the stream.
	 * @exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public void readFully(byte[] b, int off, int len) throws IOException;

	/**
	 * Reads a 32-bit signed integer value at the current position:
	 * -2147483648 to 2147483647.
	 *@return next four bytes of the stream as an <code>int</code>.
	 *@exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public int readInt() throws IOException;

	/**
	 * Reads a compressed integer from the StreamRecord.
	 * @exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public int readCompactInt() throws IOException;

	/**
	 * Reads the next line of text from the stream.
	 *@deprecated
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public String readLine() throws IOException;

	/**
	 * Reads a 64-bit signed long value from the stream,
	 * value signed from -9223372036854775808 to 9223372036854775807
	 *@return next eight bytes of the stream as a <code>long</code>
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public long readLong() throws IOException;

	/**
	 * Reads a signed 16-bit number from the stream  value signed from -32768 to 32767.
	 *@return the next two bytes of the stream as a 16-bit <code>short</code>.
	 *@exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public short readShort() throws IOException;

	/**
	 * Reads an unsigned 8-bit number from the stream at the
	 * current position:
	 * byte values in the range 0 to 255.
	 *@return the next byte of the stream as an unsigned 8-bit <code>int</code>.
	 *@exception EOFException
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public int readUnsignedByte() throws IOException;

	/**
	 * Reads an unsigned 16-bit number from the stream.
	 * short values in the range 0 to 65535.
	 *@return the next two bytes from the stream as an unsigned 16-bit <code>int</code>.
	 *@exception EOFException
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public int readUnsignedShort() throws IOException;

	/**
	 * Reads a string in UTF-8 format which has been encoded
	 * in 24 bits or less per character from the stream at the
	 * current position and returns a String.
	 *@return a Unicode String.
	 *@exception UTFDataFormatException thrown if the stream does not contain valid UTF-8 format
	 *				string.  This method designed to reads strings
	 *				that was written using a <code>writeUTF</code>
	 *				from the <code>DataOutput</code>.
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public String readUTF() throws IOException;

	/**
	 * Reads a string readable by StreamRecord.writeCompactString from the stream.
	 *@return string read
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public String readCompactString() throws IOException;

	/**
	 * Skips <code>n</code> bytes of input.  May skip over
	 * some smaller number of bytes, possibly zero. This function will reposition the
	 * stream pointer at the next byte to read.
	 *@param n to skip
	 *@return number of bytes actually skipped.
	 *@exception EOFException
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public int skipBytes(int n) throws IOException;

	/**
	 * Reads a date from the stream
	 * @return date read
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public Date readDate() throws IOException;

	/**
	 * Reads a BigDecimal from the stream.
	 * @return BigDecimal read
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public BigDecimal readBigDecimal() throws IOException;

	/**
	 * Reads a BigInteger from the stream.
	 * @return BigInteger read
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public BigInteger readBigInteger() throws IOException;

	// ---------------------------------------------------------------------------------------
	// Non-DataInput/DataOutput functions
	// ---------------------------------------------------------------------------------------
	/**
	 * Saves a <code>Vector</code> of objects to a StreamRecord
	 * @param dataFields vector to be saved to the StreamRecord
	 * @param className class of the objects to be saved or null
	 *
	 * if null, no class name is stored and it must be given when loading.
	 * @exception Exception if there is an error saving the implementation to
	 * the <code>StreamRecord</code>.
	 */
	public void saveRecordStreamables(Vector dataFields, String className) throws Exception;

	/**
	 * Loads a <code>Vector</code> of objects from the StreamRecord.
	 * @param dataFields vector the loaded objects are added to.
	 * @param className null or class of objects to be read back off of the disk
	 * @exception Exception if there is an error reading the implementation from the
	 * <code>StreamRecord</code>.
	 */
	public void loadRecordStreamables(Vector dataFields, String className) throws Exception;



	/**
	 * Saves an Object with java serialization.
	 * @param obj object to be written to a StreamRecord.
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public void saveObjectJS(Object obj) throws IOException;

	/**
	 * Reads an Object from a stream with java serialization.
	 * @return object read
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public Object loadObjectJS() throws IOException, ClassNotFoundException;

	/**
	 * Flush the data to the StreamRecord.
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public void flush() throws IOException;

	/**
	 * Close the stream.
	 * An implementation of <code>StreamRecord</code> may close any open underlying resources.
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public void close() throws IOException;

	/**
	 * Sets the current stream pointer value to the value of positionIndicator + offset.
	 * @param positionIndicator PositionOrigin
	 * @param offset offset from positionIndicator
	 */
	public void seek(byte positionIndicator, int offset);

	/**
	 * Gets the current position of the stream pointer.  This is the next byte of the stream.
	 * @return current position of the stream pointer.
	 */
	public int getCurrentPosition();

	/**
	 * Gets the size of the stream in bytes.
	 * @return the size of the stream in bytes.
	 */
	public int size();

	/**
	 * The returned id can be kept and later passed to StreamId.getStreamRecord to open the stream
	 * again within an active transaction.
	 */
	public StreamId getStreamId();

	/**
	 * Sets the size of the stream in bytes.
	 *@param newSize the new size of the stream in bytes.
	 */
	public void setSize(int newSize);

	/**
	 * Deletes the StreamRecord.  The StreamRecord is no longer valid.  close() should not be called
	 * on the StreamRecord after calling delete().
	 * @exception IOException thrown if I/O is a problem.
	 */
	public void delete() throws IOException;

	/**
	 * Get the OutputStream of this StreamRecord.
	 * @return the OutputStream of this StreamRecord.
	 */
	public OutputStream getOutputStream();

	/**
	 * Get the InputStream of this StreamRecord.
	 * @return the InputStream of this StreamRecord.
	 */
	public InputStream getInputStream();

	/**
	 * The store that owns the table this record belongs to.
	 */
	public StreamStore getStore();

	/**
	 * Attach an object non-persistently to the StreamRecord for caching.
	 * @param obj object to attach.
	 * @see #getAttachedObject
	 */
	public void setAttachedObject(Object obj);

	/**
	 * Gets the current <code>attachedObject</code>, which was set with <code>setAttachedObject</code>.
	 * @see #setAttachedObject
	 */
	public Object getAttachedObject();

	/**
	 * Get the current lock type that the stream is locked with.
	 */
	public byte getCurrentLockType();

	/**
	 * Upgrades the lock to the indicated LockMode.
	 * @exception DeadLockRollBackException thrown if current transaction was rolled back as a result.
	 */
	public void upgradeLock(byte lockType) throws DeadLockRollBackException;

	/**
	 * @return the StreamTable associated with this StreamRecord.
	 */
	public StreamTable getTable();

	/**
	 * @return the Session associated with this StreamRecord.
	 */
	public Session getSession();

	/**
	 * @return the current version number of the stream.
	 */
	public int getVersionNumber();

	/**
	 * Inserts a hole in the stream.
	 * Equivalent to an insert.
	 * @param position the position to insert the hole at
	 * @param endPos the end of the bytes that are moved up
	 * @param holeSize the size of the hole being inserted
	 */
	void openHole(int position, int endPos, int holeSize);

	/**
	 * Closes/cuts a hole in the stream.
	 * @param position the position of the hole
	 * @param endPos the end of the bytes that are moved down
	 * @param holeSize the size of the hole being removed
	 */
	void closeHole(int position, int endPos, int holeSize);

	/**
	 * In StreamRecordView this is false before openInit or createInit and after close or delete.
	 * Every other operation there asserts it is true.
	 */
	public boolean isValid();
}
