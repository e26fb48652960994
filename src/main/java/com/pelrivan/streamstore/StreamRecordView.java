package com.pelrivan.streamstore;

import com.pelrivan.streamstore.pagemanager.PageStreamController_T;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.PositionOrigin;
import com.pelrivan.sys.util.StreamUtil;
import com.pelrivan.sys.util.StringUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

/**
 * StreamRecord backed by a page stream controller. Every public operation except isValid and
 * internalGetSession first asserts the record is open. A record becomes open through openInit or
 * createInit and stops being open after close or delete.
 */
public class StreamRecordView implements StreamRecord
{
	private StreamRecordView() {}

	StreamRecordView(StreamTable table)
	{
		// The view is unusable until openInit or createInit succeeds.
		m_valid = false;
		m_ownerTableView = (StreamTableView)table;
	}

	/**
	 * Initialize the StreamRecordView.
	 * @param sid the StreamId of the opened stream.
	 * @param mode lockMode to use.
	 * @exception IOException thrown if I/O failure occurs.
	 * @exception NotFoundException thrown if the stream was not found.
	 */
	void openInit(StreamId sid, byte mode)
			throws NotFoundException, IOException
	{
		// The lock is taken here, in the caller's mode and under the session's page-manager
		// transaction. A missing stream surfaces as NotFoundException.
		m_psc = ((StreamStoreView)m_ownerTableView.getStore()).getImpl().
				getPageManager().getPageStreamController_T(
				internalGetSession().getPMTran(),
				m_ownerTableView.getImpl().getGroupId(),
				sid.getPageStreamId(), mode);

		// reset stream pointer to the beginning
		m_psc.seek(0);

		// DataOutputStream and DataInputStream add no buffering, so every write reaches the
		// controller's page stream at once. This keeps them in step with the raw m_os and m_is
		// used by the compact and serialization methods.
		m_os = m_psc.getPageOutputStream();
		m_dos = new DataOutputStream(m_os);
		m_is = m_psc.getPageInputStream();
		m_dis = new DataInputStream(m_is);

		// store the streamId
		m_sid = new StreamId(m_ownerTableView, m_psc.getPageStreamId());
		// The id is rebuilt from the controller's page stream id rather than taken from sid.
		// m_valid is set last, so a failure above leaves the record unopened.
		m_valid = true;
	}

	void createInit()
			throws IOException
	{
		// Same setup as openInit, but a new page stream is created in the table's group. Its id is
		// known only after creation.
		m_psc = ((StreamStoreView)m_ownerTableView.getStore()).getImpl().
				getPageManager().createPageStreamController_T(
				internalGetSession().getPMTran(),
				m_ownerTableView.getImpl().getGroupId());

		// reset stream pointer to the beginning
		m_psc.seek(0);

		m_os = m_psc.getPageOutputStream();
		m_dos = new DataOutputStream(m_os);
		m_is = m_psc.getPageInputStream();
		m_dis = new DataInputStream(m_is);

		// store the streamId
		m_sid = new StreamId(m_ownerTableView, m_psc.getPageStreamId());
		m_valid = true;
	}

	/**
	 * Write the given byte array to the stream at the current position.
	 * @param b the array of bytes to write to the stream.
	 * @exception IOException thrown if an I/O failure occurs..
	 */
	public void write(byte b[]) throws IOException
	{
		assertValid();
		m_dos.write(b);
	}
	/**
	 * Write part of the given byte array to the stream at the current position.
	 * @param b the array of bytes to write to the stream.
	 * @param off start offset in the array.
	 * @param len number of bytes to write from the array.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void write(byte b[], int off, int len) throws IOException
	{
		assertValid();
		m_dos.write(b, off, len);
	}
	/**
	 * Write one byte to the stream at the current position.
	 * @param b only the lower 8 bits of the integer are written.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void write(int b) throws IOException
	{
		assertValid();
		m_dos.write(b);
	}
	/**
	 * Writes a boolean value to the stream at the current position.
	 * @param v the boolean value to write
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeBoolean(boolean v) throws IOException
	{
		assertValid();
		m_dos.writeBoolean(v);
	}

	/**
	 * Write an 8-bit byte value to the stream at the current position.
	 * @param v the byte value to write
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeByte(int v) throws IOException
	{
		assertValid();
		m_dos.writeByte(v);
	}

	/**
	 * Write the low order 8-bits of a string as a sequence of bytes to the stream at
	 * the current position starting with the first character of <code>s</code>.
	 * @param s the string containing the characters to write.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeBytes(String s) throws IOException
	{
		assertValid();
		m_dos.writeBytes(s);
	}

	/**
	 * Write a two-byte character value to the stream at the current position.
	 * The high byte is written firt.
	 * @param v the short value to write
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeChar(int v) throws IOException
	{
		assertValid();
		m_dos.writeChar(v);
	}

	/**
	 * Write a string as a sequence of two-byte characters to the stream at the
	 * current position.
	 * @param s string containing the characters to write.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeChars(String s) throws IOException
	{
		assertValid();
		m_dos.writeChars(s);
	}

	/**
	 * Write a double valuye to the stream at the current position.
	 * Use Double.doubleToLongBits to convert and then write a 8-byte value to the stream
	 * at the current position.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeDouble(double v) throws IOException
	{
		assertValid();
		m_dos.writeDouble(v);
	}
	/**
	 * Write an float value to the stream at the current position.
	 * Use Float.floatToIntBits to convert and then write the 4-byte value to the stream.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeFloat(float v) throws IOException
	{
		assertValid();
		m_dos.writeFloat(v);
	}

	/**
	 * Write a 4-byte integer value to the stream at the current position.
	 * Big end byte order is followed.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeInt(int v) throws IOException
	{
		assertValid();
		m_dos.writeInt(v);
	}

	/**
	 * Write a compressed integer value to the stream at the current position.
	 * @param v integer to be compressed.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeCompactInt(int v) throws IOException
	{
		assertValid();
		// Compact ints and strings go through the raw m_os rather than m_dos. Because m_dos holds
		// no buffer, bytes still land in call order. They must be read back with the matching
		// compact read.
		StreamUtil.writeCompactInt(v, m_os);
	}

	/**
	 * Write a 8-byte long value to the stream at the current position.
	 * Big end byte order is followed.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeLong(long v) throws IOException
	{
		assertValid();
		m_dos.writeLong(v);
	}

	/**
	 * Write a 2-byte short value to the stream at the current position.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeShort(int v) throws IOException
	{
		assertValid();
		m_dos.writeShort(v);
	}

	/**
	 * Write the given string in Unicode character encoding to the stream.
	 * StreamRecord will overwriteany existing data over the written string and extends
	 * the size of the stream if need.
	 * @param s string to be written.
	 * @exception UTFDataFormatException thrown if string greater than (2^16)-1 bytes long
	 * 			  when encoded.
	 * @exception IOException thrown if an I/O failure occurs
	 */
	public void writeUTF(String s) throws IOException
	{
		assertValid();
		m_dos.writeUTF(s);
	}

	/**
	 * Writes a string readable by StreamRecordView::readCompactString.
	 * @param s string to be written.
	 * @exception IOException thrown if an I/O failure occurs.
	 */
	public void writeCompactString(String s) throws IOException
	{
		assertValid();
		StringUtil.writeCompactString(s, m_os);
	}

	/**
	 * Writes a date.
	 * @param src date to be written.
	 * @exception IOException throws if any I/O write error occurs.
	 */
	public void writeDate(java.util.Date src) throws IOException
	{
		assertValid();
		// Stored as 8 bytes of milliseconds since the epoch; readDate reverses it.
		writeLong(src.getTime());
	}

	/**
	 * Writes a BigDecimal.
	 * @exception IOException thrown if any I/O write error occurs.
	 */
	public void writeBigDecimal(java.math.BigDecimal src) throws IOException
	{
		// Stored as its toString text through writeUTF, so 12.50 is kept as "12.50" with its
		// scale. readBigDecimal parses it back.
		assertValid();
		// write out as UTF
		writeUTF(src.toString());
	}

	/**
	 * Writes a BigInteger.
	 * @exception IOException thrown if any I/O write error occurs.
	 */
	public void writeBigInteger(java.math.BigInteger src) throws IOException
	{
		assertValid();
		// Layout is one length byte followed by the two's-complement bytes: 300 becomes 02 01 2C.
		byte[] tmp = src.toByteArray();
		if (tmp.length > 255)
			throw new IOException("BigInteger too large to store.");
		writeByte((byte)tmp.length);
		write(tmp);
	}


	///////////////
	// INPUT STREAM
	///////////////


	/**
	 * Reads one byte from the stream and returns a boolean value.
	 * @exception IOException thrown if any I/O read error occurs.
	 */
	public boolean readBoolean() throws IOException
	{
		assertValid();
		return m_dis.readBoolean();
	}
	/**
	 * Reads a signed 8-bit value from the stream on stream pointer:
	 * byte value signed from -128 to 127.
	 *@return the next byte of the stream as an 8-bit byte.
	 * @exception EOFException
	 *@exception IOException thrown if an I/O failure occurs.
	 */
	public byte readByte() throws IOException
	{
		assertValid();
		return m_dis.readByte();
	}


	/**
	 * Reads a unicode character value from the stream this method design
	 * to read data that was written using <code>writeChar</code> from the <code>DataOutput</code>.
	 *@return the next two-bytes from the stream as a Unicode character.
	 *@exception EOFException thrown if end of stream has been reached before reading a char.
	 *@exception IOException thrown if an I/O failure occurs.
	 */
	public char readChar() throws IOException
	{
		assertValid();
		return m_dis.readChar();
	}
	/**
	 * Reads an eight-byte floating-point value from the stream at the
	 * current position and returns a double value.
	 * double value signed +1.7976931348623157E308 to 4.9E-324
	 * This method designed to reads the data that was written using the
	 * <code>writeDouble</code> from the <code>DataOutput</code> interface.
	 *@return the next eight bytes as a double value.
	 *@exception IOException thrown if there is any I/O error.
	 */
	public double readDouble() throws IOException
	{
		assertValid();
		return m_dis.readDouble();
	}

	/**
	 * Reads a 4-byte floating-point value from the stream at the
	 * current position and returns a float value.
	 * float value signed +3.4E38 to 1.4E-45
	 * This method designed to reads the data that was written using the
	 * <code>writeFloat</code> from the <code>DataOutput</code> interface.
	 *@return the next four bytes as a float value.
	 *@exception IOException
	 */
	public float readFloat() throws IOException
	{
		assertValid();
		return m_dis.readFloat();
	}

	/**
	 * Reads <code>b.length</code> bytes from the stream and stores
	 * them in the byte array <code>b</code>.
	 * @param b the buffer into which the data is read
	 * @exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public void readFully(byte[] b) throws IOException
	{
		assertValid();
		m_dis.readFully(b);
	}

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
	public void readFully(byte[] b, int off, int len) throws IOException
	{
		assertValid();
		m_dis.readFully(b, off, len);
	}

	/**
	 * Reads a 32-bit signed integer value at the current position:
	 * -2147483648 to 2147483647.
	 *@return next four bytes of the stream as an <code>int</code>.
	 *@exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public int readInt() throws IOException
	{
		assertValid();
		return m_dis.readInt();
	}

	/**
	 * Reads a compressed integer from the StreamRecordView.
	 * @exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 * @exception IOException thrown if an I/O error occurs.
	 * @see #writeCompactInt
	 */
	public int readCompactInt() throws IOException
	{
		assertValid();
		return StreamUtil.readCompactInt(m_is);
	}

	/**
	 * Reads the next line of text from the stream.
	 *@deprecated
	 */
	public String readLine() throws IOException
	{
		assertValid();
		return m_dis.readLine();
	}

	/**
	 * Reads a 64-bit signed long value from the stream,
	 * value signed from -9223372036854775808 to 9223372036854775807
	 *@return next eight bytes of the stream as a <code>long</code>
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public long readLong() throws IOException
	{
		assertValid();
		return m_dis.readLong();
	}

	/**
	 * Reads a signed 16-bit number from the stream  value signed from -32768 to 32767.
	 *@return the next two bytes of the stream as a 16-bit <code>short</code>.
	 *@exception EOFException thrown if end of stream has been reached before
	 *			all the bytes have been read.
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public short readShort() throws IOException
	{
		assertValid();
		return m_dis.readShort();
	}

	/**
	 * Reads an unsigned 8-bit number from the stream at the
	 * current position:
	 * byte values in the range 0 to 255.
	 *@return the next byte of the stream as an unsigned 8-bit <code>int</code>.
	 *@exception EOFException
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public int readUnsignedByte() throws IOException
	{
		assertValid();
		return m_dis.readUnsignedByte();
	}

	/**
	 * Reads an unsigned 16-bit number from the stream.
	 * short values in the range 0 to 65535.
	 *@return the next two bytes from the stream as an unsigned 16-bit <code>int</code>.
	 *@exception EOFException
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public int readUnsignedShort() throws IOException
	{
		assertValid();
		return m_dis.readUnsignedShort();
	}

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
	public String readUTF() throws IOException
	{
		assertValid();
		return m_dis.readUTF();
	}

	/**
	 * Reads a string readable by StreamRecordView.writeCompactString from the stream.
	 *@return string read
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public String readCompactString() throws IOException
	{
		assertValid();
		return StringUtil.readCompactString(m_is);
	}

	/**
	 * Skips <code>n</code> bytes of input.  May skip over
	 * some smaller number of bytes, possibly zero. This function will reposition the
	 * stream pointer at the next byte to read.
	 *@param n to skip
	 *@return number of bytes actually skipped.
	 *@exception EOFException
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public int skipBytes(int n) throws IOException
	{
		assertValid();
		return m_dis.skipBytes(n);
	}

	/**
	 * Reads a date from the stream
	 * @return date read
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public java.util.Date readDate() throws IOException
	{
		assertValid();
		return new java.util.Date(readLong());
	}

	/**
	 * Reads a BigDecimal from the stream.
	 * @return BigDecimal read
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public java.math.BigDecimal readBigDecimal() throws IOException
	{
		assertValid();
		// UTF encoded string
		return new java.math.BigDecimal(readUTF());
	}

	/**
	 * Reads a BigInteger from the stream.
	 * @return BigInteger read
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public java.math.BigInteger readBigInteger() throws IOException
	{
		assertValid();
		// The length is the single byte written by writeBigInteger.
		byte tmp[] = new byte[readUnsignedByte()];
		readFully(tmp);
		return new java.math.BigInteger(tmp);
	}


	/////////////////////
	// OTHER DATA STREAM
	/////////////////////


	/**
	 * Saves a <code>Vector</code> of objects to a StreamRecord
	 * @param streamables vector to be saved to the StreamRecord
	 * @param className class of the objects to be saved or null
	 * 		if null, no class name is stored and it must be given when loading.
	 * @exception Exception if there is an error saving the implementation to
	 * the <code>StreamRecordView</code>.
	 */
	public void saveRecordStreamables(Vector streamables, String className)
		throws Exception
	{
		assertValid();
		//write the class name
		if (className != null) {
			// The class is checked before any byte is written.
			try { Class.forName(className);}
			catch (java.lang.ClassNotFoundException e) {FailUtil.assertCondition( false, "Class "+className+" not found.");}
			// Layout is a flag byte (1 followed by the class name, or 0 alone), then an int count,
			// then each element's own save output.
			writeByte((byte) 1);
			writeUTF(className);
		} else {
			writeByte((byte) 0);
		}
		int theSize = streamables.size();
		writeInt(theSize);
		// Each element must be a RecordStreamable, or the cast throws ClassCastException.
		for(int i=0;i<theSize;i++) {
			((RecordStreamable) streamables.elementAt(i)).save(this);
		}
	}

	/**
	 * Loads a <code>Vector</code> of objects from the StreamRecordView.
	 * @param streamables vector the loaded objects are added to.
	 * @param className null or class of objects to be read back off of the disk
	 * @exception Exception if there is an error reading the implementation from the
	 * <code>StreamRecordView</code>.
	 */
	public void loadRecordStreamables(Vector streamables, String className)
		throws Exception
	{
		assertValid();
		Class thisObjectItemsClass = null;
		RecordStreamable thisObjectItem = null;
		int numberOfItems;

		byte type = readByte();

		// With flag 1 the stored name is used and the caller must pass null. With flag 0 the
		// caller must supply className.
		if (type == (byte) 1) {
			if (className != null)
				FailUtil.assertCondition(false,"className already on disk - don't need parameter");
			className = readUTF();
		}

		try { thisObjectItemsClass = Class.forName(className);}
		catch (java.lang.ClassNotFoundException e) { FailUtil.assertCondition(false, "Class "+className+" not found.");}
		numberOfItems = readInt();
		for(int i=0;i<numberOfItems;i++) {
			// Each element is built with the class's accessible no-argument constructor and then
			// loads itself. Loading depends on it reading exactly what its save wrote.
			try { thisObjectItem = (RecordStreamable) thisObjectItemsClass.newInstance();}
			catch (java.lang.InstantiationException e) { FailUtil.assertCondition(false, "InstantiationException");}
			catch (java.lang.IllegalAccessException e) { FailUtil.assertCondition(false, "IllegalAccessException");}
			thisObjectItem.load(this);
			streamables.addElement(thisObjectItem);
		}
	}

	//////////////////
	// OBJECT BY JAVA
	//////////////////

	/**
	 * Saves an Object with java serialization.
	 * @param obj object to be written to a StreamRecordView.
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public void saveObjectJS(Object obj) throws IOException
	{
		assertValid();
		// Each call writes a new serialization header, so every saveObjectJS must be read by
		// exactly one loadObjectJS at the same position.
		ObjectOutputStream oos = new ObjectOutputStream(m_os);
		oos.writeObject(obj);
	}

	/**
	 * Reads an Object from a stream with java serialization.
	 * @return object read
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public Object loadObjectJS() throws IOException, ClassNotFoundException
	{
		assertValid();
		Object obj = null;
		ObjectInputStream ois = new ObjectInputStream(m_is);
		obj = ois.readObject();
		return obj;
	}

	/////////////////////
	// OTHER OPERATIONS
	/////////////////////

	/**
	 * Flush the data to the StreamRecordView.
	 * @exception IOException thrown if an I/O error occurs.
	 */
	public void flush() throws IOException
	{
		assertValid();
		// Only the controller is flushed; m_dos keeps no pending bytes.
		m_psc.flush();
	}

	/**
	 * Close the stream.
	 * An implementation of <code>StreamRecord</code> may close any open underlying resources.
	 *@exception IOException thrown if an I/O error occurs.
	 */
	public void close() throws IOException
	{
		assertValid();
		((StreamTableView)getTable()).removeStreamRecord(m_sid);
		// The table drops the record before the controller closes. After m_valid is cleared, every
		// later call except isValid trips assertValid.
		m_psc.close();
		// pointers become invalid
		m_valid = false;
	}

	/**
	 * Sets the current stream pointer value to the value of positionIndicator + offset.
	 * @param positionIndicator PositionOrigin
	 * @param offset offset from positionIndicator
	 */
	public void seek(byte positionIndicator, int offset)
	{
		assertValid();
		int absoluteOffset = 0;

		// 1 counts from the start, 3 from the current position and 2 from the end, so seek(2, -4)
		// on a 100-byte stream goes to 96. Any other value hits the assert.
		if (positionIndicator == PositionOrigin.START) {
			// from the beginning
			absoluteOffset = offset;
		} else if (positionIndicator == PositionOrigin.CURRENT) {
			// from the current position
			absoluteOffset = offset + getCurrentPosition();
		} else if (positionIndicator == PositionOrigin.END) {
			// from the end
			absoluteOffset = offset + size();
		} else {
			FailUtil.assertCondition(false, "invalid PositionOrigin constant.");
		}

		// Only a negative result is refused. A position past the end is passed on to the
		// controller as is.
		FailUtil.assertCondition(absoluteOffset>=0, "Absolute offset is less than 0.");

		m_psc.seek(absoluteOffset);
	}
	/**
	 * Gets the current position of the stream pointer.  This is the next byte of the stream.
	 * @return current position of the stream pointer.
	 */
	public int getCurrentPosition()
	{
		assertValid();
		return m_psc.getCurrentPosition();
	}
	/**
	 * Gets the size of the stream in bytes.
	 * @return the size of the stream in bytes.
	 */
	public int size()
	{
		assertValid();
		return m_psc.getSize();
	}

	public StreamId getStreamId()
	{
		assertValid();
		return m_sid;
	}

	/**
	 * Sets the size of the stream in bytes.
	 *@param newSize the new size of the stream in bytes.
	 */
	public void setSize(int newSize)
	{
		assertValid();
		m_psc.setSize(newSize);
	}

	/**
	 * Deletes the StreamRecord.  The StreamRecord is no longer valid.  close() should not be called
	 * on the StreamRecord after calling delete().
	 * @exception IOException thrown if I/O is a problem.
	 */
	public void delete()
			throws IOException
	{
		assertValid();
		// Unlike close, the controller acts before the table drops the record. Afterwards the
		// record is invalid, and close must not be called.
		m_psc.delete();
		((StreamTableView)getTable()).removeStreamRecord(m_sid);
		m_valid = false;
	}

	/**
	 * Get the OutputStream of this StreamRecordView.
	 * @return the OutputStream of this StreamRecordView.
	 */
	public OutputStream getOutputStream()
	{
		assertValid();
		return m_os;
	}

	/**
	 * Get the InputStream of this StreamRecordView.
	 * @return the InputStream of this StreamRecordView.
	 */
	public InputStream getInputStream()
	{
		assertValid();
		return m_is;
	}

	public StreamStore getStore()
	{
		assertValid();
		return m_ownerTableView.getStore();
	}

	/**
	 * Attach an object non-persistently to the StreamRecordView for caching.
	 * @param obj object to attach.
	 * @see #getAttachedObject
	 */
	public void setAttachedObject(Object obj)
	{
		assertValid();
		m_attachedObject = obj;
	}


	/**
	 * Gets the current <code>attachedObject</code>, which was set with <code>setAttachedObject</code>.
	 * @see #setAttachedObject
	 */
	public Object getAttachedObject()
	{
		assertValid();
		return m_attachedObject;
	}

	/**
	 * Get the current lock type that the stream is locked with.
	 */
	public byte getCurrentLockType() {
		assertValid();
		return m_psc.getCurrentLockType();
	}

	/**
	 * Upgrades the lock to the indicated LockType.
	 * @exception DeadLockRollBackException thrown if current transaction was rolled back as a result.
	 */
	public void upgradeLock(byte lockType)
		throws DeadLockRollBackException
	{
		assertValid();
		try {
			// An open record is not expected to see DeletedException here. A deadlock still
			// reaches the caller as DeadLockRollBackException.
			m_psc.upgradeLock(lockType);
		} catch (DeletedException de) {
			// should never happen
			FailUtil.internalAssert(false, "Should never occur.");
		}
	}


	/**
	 * @return the StreamTable associated with this StreamRecord.
	 */
	public StreamTable getTable()
	{
		assertValid();
		FailUtil.internalAssert(m_ownerTableView!=null);
		return m_ownerTableView;
	}

	////////////////////////////////////////////////////////////////////////////

	void assertValid()
	{
		// Guard at the top of each public operation. Only openInit and createInit set m_valid to
		// true.
		FailUtil.assertCondition(m_valid==true, "StreamRecord is not open or is invalid.");
	}

	////////////////////////////////////////////////////////////////////////////

	byte[] getBytes()
	{
		assertValid();
		return m_psc.getBytes();
	}

	/**
	 * Inserts a hole in the stream.
	 * Equivalent to an insert.
	 * @param position the position to insert the hole at
	 * @param endPos the end of the bytes that are moved up
	 * @param holeSize the size of the hole being inserted
	 */
	public void openHole(int position, int endPos, int holeSize)
	{
		assertValid();
		m_psc.openHole(position, endPos, holeSize);
	}

	/**
	 * Closes/cuts a hole in the stream.
	 * @param position the position of the hole
	 * @param endPos the end of the bytes that are moved down
	 * @param holeSize the size of the hole being removed
	 */
	public void closeHole(int position, int endPos, int holeSize)
	{
		assertValid();
		m_psc.closeHole(position, endPos, holeSize);
	}

	public Session internalGetSession()
	{
		// Skips the validity check, because openInit and createInit call it before m_valid is set.
		return m_ownerTableView.getSession();
	}
	/**
	 * @return the Session associated with this StreamRecord.
	 */
	public Session getSession()
	{
		assertValid();
		return m_ownerTableView.getSession();
	}

	/**
	 * @return the current version number of the stream.
	 */
	public int getVersionNumber()
	{
		assertValid();
		return m_psc.getVersionNum();
	}

	public boolean isValid()
	{
		return m_valid;
	}

	private transient PageStreamController_T m_psc=null;
	private transient StreamTableView m_ownerTableView = null;
	private transient DataOutputStream m_dos = null;
	private transient DataInputStream m_dis = null;
	private transient OutputStream m_os = null;
	private transient InputStream m_is = null;
	private transient StreamId m_sid = null;
	private transient boolean m_valid=false;
	/**
	 * Held only in memory and never written to the stream. It cannot be read back once the record
	 * is closed or deleted.
	 */
	private transient Object m_attachedObject = null;
}
