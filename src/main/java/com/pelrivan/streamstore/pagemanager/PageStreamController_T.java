package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is the interface for transactional access to a page stream. It is particular to the PageManager which may be run
 * versioned or unversioned. This class will wrap either types.
 */
public interface PageStreamController_T {

	/**
	 * close
	 */
	public void close() throws IOException;

	/**
	 * flush
	 */
	public void flush() throws IOException;

	/**
	 * delete
	 */
	public void delete() throws IOException;

	/**
	 * setSize
	 */
	public void setSize(int size);

	/**
	 * getSize
	 */
	public int getSize();

	/**
	 * getPageStreamId to get the identifier of the page stream
	 */
	public PageStreamId getPageStreamId();

	/**
	 * getPageOutputStream
	 */
	public OutputStream getPageOutputStream();

	/**
	 * getPageInputStream
	 */
	public InputStream getPageInputStream();

	/**
	 * seek
	 */
	public void seek(int pos);

	/**
	 * read
	 */
	public int read(byte[] b, int off, int len) throws IOException;

	/**
	 * readByte
	 */
	public int readByte() throws IOException;

	/**
	 * reset
	 */
	public void reset();

	/**
	 * write
	 */
	public void write(byte[] b, int off, int len);

	/**
	 * write
	 */
	public void write(int b);

	/**
	 * getCurrentPosition
	 */
	public int getCurrentPosition();

	/**
	 * getBytes
	 */
	public byte[] getBytes();

	/**
	 * openHole
	 */
	public void openHole(int begpos, int endpos, int holeSize);

	/**
	 * closeHole
	 */
	public void closeHole(int begpos, int endpos, int holeSize);

	/**
	 * getVersionNum return the version number of the pageStream
	 */
	public int getVersionNum();

	/**
	 * getCurrentLockType return the lock type currently granted
	 */
	public byte getCurrentLockType();

	/**
	 * upgradeLock tries to upgrade the lock mode of the psc
	 */
	public void upgradeLock(byte proposedLockMode) throws DeadLockRollBackException, DeletedException;

	/**
	 * Sets the open mode. In the implementation, bit 0 must be set before flush, either write,
	 * openHole or building a write version, or an assertion fails. The default mode is 1, so a
	 * freshly created controller passes this check until a mode without bit 0 is set.
	 */
	public void setMode(byte mode);
}
