package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LockType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is the interface for transactional access to a page stream. It is particular to the PageManager which may be run
 * versioned or unversioned. This class will wrap either types.
 */
public class PageStreamControllerImpl_T implements PageStreamController_T {

	/**
	 * PageStreamControllerImpl_T
	 * 
	 * @param pmTxn the owning transaction
	 * @param resLock the lock holding the page stream buffer
	 * @param isReadVersion whether this controller is read only
	 */
	private PageStreamControllerImpl_T(PMTransaction pmTxn, PageStreamLock resLock, boolean isReadVersion) {
		FailUtil.internalAssert(pmTxn != null);
		FailUtil.internalAssert(resLock != null);
		m_pmTxn = pmTxn;
		m_resLock = resLock;
		m_pageInputStream = new PageInputStream(this);
		m_pageOutputStream = new PageOutputStream(this);
		m_isClosed = false;
		// The size starts as the lock's buffer length, so resLock.m_buf must be non-null here.
		m_size = m_resLock.m_buf.length;
		m_isReadVersion = isReadVersion;
	}

	static PageStreamController_T createRVPageStreamController(PMTransaction pmTxn, PageStreamLock resLock) {
		return new PageStreamControllerImpl_T(pmTxn, resLock, true);
	}

	static PageStreamController_T createWVPageStreamController(PMTransaction pmTxn, PageStreamLock resLock) {
		return new PageStreamControllerImpl_T(pmTxn, resLock, false);
	}

	/**
	 * close
	 */
	public void close() throws IOException {
		FailUtil.assertCondition(isValid(), "invalid state");
		CacheManager cm = getCacheManager();
		// Lock state changes are made under the cache manager's monitor, shared with the other
		// lock calls here.
		synchronized (cm) {
			m_resLock.closing(m_pmTxn);
			m_isClosed = true;
		}
	}

	/**
	 * delete
	 */
	public void delete() throws IOException {
		FailUtil.assertCondition(isWriteValid(), "invalid state");
		CacheManager cm = getCacheManager();
		synchronized (cm) {
			m_resLock.deleting(m_pmTxn);
			m_isClosed = true;
		}

	}

	/**
	 * flush
	 */
	public void flush() throws IOException {
		// Tests bit 0 of the open mode, which is set by default since m_mode starts as 1.
		FailUtil.internalAssert((m_mode & 1) >= 1, "invalid open mode");
		FailUtil.assertCondition(isWriteValid(), "invalid state");
		CacheManager cm = getCacheManager();

		synchronized (cm) {
			m_resLock.flushing(m_pmTxn, this);
		}
	}

	/**
	 * setSize
	 */
	public void setSize(int size) {
		// Growing makes room in the buffer first. Shrinking below the position schedules a seek to
		// the new end, applied on the next read or write.
		if (m_size < size) {
			verifyBuffer(size);
		}
		m_size = size;

		if (size < m_pos) {
			seek(size);
		}

	}

	/**
	 * getSize
	 */
	public int getSize() {
		FailUtil.assertCondition(isValid(), "invalid state");
		return m_size;
	}

	/**
	 * verifyBuffer
	 */
	private void verifyBuffer(int bufIdx) {
		FailUtil.internalAssert((m_mode & 1) >= 1, "invalid open mode");
		// The size before any growth; the copy below keeps only these bytes.
		int oldSize = m_size;

		/* buffer should be already allocated if the page exists */
		if (m_resLock.m_buf == null) {
			m_resLock.m_buf = new byte[bufIdx];
		}

		byte[] tmpArray;
		if (m_resLock.m_buf.length < m_size) {
			throw new PageSystemCorruptError("Error: the size of the buffer is less than its current Size");
		}

		/* expand the array if needed */
		if (m_resLock.m_buf.length < bufIdx) {
			// Grows to the larger of double the length and the request, e.g. length 100 needing
			// 150 gives 200, needing 300 gives 300.
			tmpArray = new byte[Math.max(m_resLock.m_buf.length << 1, bufIdx)];
			System.arraycopy(m_resLock.m_buf, 0, tmpArray, 0, m_size);
			m_resLock.m_buf = tmpArray;
		}

		/* fill zeros if producing a zero-filled gap */
		if (bufIdx <= oldSize) {
			return;
		}

		for (int i = oldSize; i < bufIdx; i++) {
			m_resLock.m_buf[i] = 0;
		}
	}

	/**
	 * getPageOutputStream
	 */
	public OutputStream getPageOutputStream() {
		if (m_pageOutputStream == null) {
			throw new PageSystemCorruptError("No PageOutputStream created");
		} else {
			return m_pageOutputStream;
		}
	}

	/**
	 * getPageInputStream
	 */
	public InputStream getPageInputStream() {
		FailUtil.assertCondition(isValid(), "invalid state");
		if (m_pageInputStream == null) {
			throw new PageSystemCorruptError("No PageInputStream created");
		} else {
			return m_pageInputStream;
		}
	}

	/**
	 * seek
	 */
	public void seek(int position) {
		// Only records the target. realSeek applies it on the next read or write, and until then
		// getCurrentPosition reports the target.
		m_nextPos = position;
		m_isSeekOn = true;
	}

	/**
	 * realSeek
	 */
	private void realSeek() {
		if (!m_isSeekOn) {
			return;
		}
		m_pos = m_nextPos;
		// Seeking at or past the end grows the stream to position + 1, e.g. size 10 and seek 15
		// give size 16. Position 0 sets the size to 0.
		if (m_nextPos >= m_size) {
			if (m_nextPos == BEGINNING) {
				setSize(m_nextPos);
			} else {
				setSize(m_nextPos + 1);
			}
		}
		m_isSeekOn = false;
	}

	/**
	 * read
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		FailUtil.internalAssert(isValid(), "invalid state");
		realSeek();

		if (m_pos >= m_size) {
			return -1;
		}
		if (b.length < off + len) {
			throw new PageSystemCorruptError("The buffer is too small");
		}

		// Short reads are clamped to what remains, e.g. size 10, position 8 and len 5 copy 2
		// bytes.
		if (m_pos + len > m_size) {
			len = m_size - m_pos;
		}

		if (len <= 0) {
			return 0;
		} else {
			System.arraycopy(m_resLock.m_buf, m_pos, b, off, len);
			m_pos += len;
		}
		return len;
	}

	/**
	 * readByte
	 */
	public int readByte() throws IOException {
		FailUtil.internalAssert(isValid(), "invalid state");
		realSeek();

		if (m_pos >= m_size) {
			return -1;
		}

		int currpos = m_pos;
		m_pos++;
		// Masking yields 0 to 255, so -1 can only mean end of stream.
		return m_resLock.m_buf[currpos] & 0xFF;
	}

	/**
	 * reset
	 */
	public void reset() {
		FailUtil.internalAssert(isValid(), "invalid state");
		seek(BEGINNING);
	}

	/**
	 * write
	 */
	public void write(byte[] buffer, int offset, int size) {
		FailUtil.internalAssert((m_mode & 1) >= 1, "invalid open mode");
		FailUtil.assertCondition(isWriteValid(), "invalid state");
		realSeek();

		if (buffer.length < offset + size) {
			throw new PageSystemCorruptError("The buffer is too small");
		}

		// The buffer is grown before copying; the size is extended only past the old end.
		verifyBuffer(m_pos + size);
		System.arraycopy(buffer, offset, m_resLock.m_buf, m_pos, size);
		m_pos += size;

		if (m_pos > m_size) {
			m_size = m_pos;
		}

	}

	/**
	 * write
	 */
	public void write(int b) {
		FailUtil.internalAssert((m_mode & 1) >= 1, "invalid open mode");
		FailUtil.assertCondition(isWriteValid(), "invalid state");
		realSeek();

		verifyBuffer(m_pos + 1);

		m_resLock.m_buf[m_pos] = (byte) b;
		m_pos++;

		if (m_pos > m_size) {
			m_size = m_pos;
		}
	}

	/**
	 * getCurrentPosition
	 */
	public int getCurrentPosition() {
		FailUtil.internalAssert(isValid(), "invalid state");
		if (m_isSeekOn) {
			return m_nextPos;
		} else {
			return m_pos;
		}
	}

	/**
	 * getBytes
	 */
	public byte[] getBytes() {
		FailUtil.internalAssert(isValid(), "invalid state");
		return m_resLock.m_buf;
	}

	/**
	 * openHole
	 */
	public void openHole(int begpos, int endpos, int holeSize) {
		FailUtil.internalAssert((m_mode & 1) >= 1, "invalid open mode");
		FailUtil.assertCondition(isWriteValid(), "invalid state");
		// Shifts bytes begpos to endpos right by holeSize. With begpos 4, endpos 10 and holeSize
		// 3, bytes 4..9 move to 7..12 and the size becomes at least 13. The gap keeps its old
		// bytes.
		int bufIdx = endpos + holeSize;
		verifyBuffer(bufIdx);
		if (bufIdx > m_size) {
			m_size = bufIdx;
		}
		try {
			System.arraycopy(m_resLock.m_buf, begpos, m_resLock.m_buf, begpos + holeSize, endpos - begpos);
		} catch (ArrayIndexOutOfBoundsException e) {
			FailUtil.internalAssert(false);
		}
	}

	/**
	 * closeHole
	 */
	public void closeHole(int begpos, int endpos, int holeSize) {
		FailUtil.internalAssert(isWriteValid(), "invalid state");
		FailUtil.internalAssert(endpos >= begpos);
		FailUtil.internalAssert((begpos + holeSize - 1) <= m_size);
		FailUtil.internalAssert(endpos <= m_size);
		// Shifts bytes begpos + holeSize to endpos left to begpos. With begpos 4, holeSize 3 and
		// endpos 10, bytes 7..9 move to 4..6. The size is unchanged.
		System.arraycopy(m_resLock.m_buf, begpos + holeSize, m_resLock.m_buf, begpos, endpos - (begpos + holeSize));
	}

	/**
	 * buildWriteVersion writes the buffer into the given cacheStream and returns it; a new cacheStream is created
	 * if none is given or if the given one has a different size
	 */
	CacheStream buildWriteVersion(Group group, CacheStream cs) throws IOException {
		FailUtil.internalAssert((m_mode & 1) >= 1, "invalid open mode");
		FailUtil.assertCondition(isWriteValid(), "invalid state");
		String cacheStreamName = null;
		boolean isNew = false;
		CacheManager cm = group.getCacheManager();
		synchronized (cm) {
			// to reuse the created cachestream
			if (cs == null) {
				isNew = true;
				cacheStreamName = "C" + getPageStreamId().getNum();
			} else {

				// A stream whose chain size differs is deleted and recreated under its old label.
				// An equal size is reused in place.
				if (cs.chainSize() != m_size) {
					cacheStreamName = cs.getLabel();
					cs.deleting(null);
					isNew = true;
				}

			}

			if (isNew) {
				cs = cm.createCacheStream(cacheStreamName, group.getGroupFreePageListManager(), m_size, false);
			}

			cs.reset();
			cs.write(m_resLock.m_buf, 0, m_size);
		}

		return cs;

	}

	/**
	 * isValid returns whether this controller is still open; with debug flag 2 set it also requires that the
	 * transaction still holds a lock
	 */
	public boolean isValid() {
		// Debug bit 2 also requires that the transaction still holds a lock.
		if ((com.pelrivan.streamstore.pagemanager.PageManager.cm_debug & PageManager.PSC_FULLVALID) > 0) {
			synchronized (getCacheManager()) {
				return (!m_isClosed) && (m_resLock.findLockGranted(m_pmTxn, null) != LockType.NONE);
			}
		} else {
			return (!m_isClosed);
		}
	}

	public boolean isWriteValid() {
		return isValid() && !m_isReadVersion;
	}

	/**
	 * getPageStreamId to get the identifier of the page stream
	 */
	public PageStreamId getPageStreamId() {
		FailUtil.internalAssert(isValid(), "invalid state");
		CacheManager cm = getCacheManager();

		synchronized (cm) {
			return m_resLock.getPageStreamId();
		}
	}

	public int getVersionNum() {
		FailUtil.internalAssert(isValid(), "invalid state");
		CacheManager cm = getCacheManager();

		synchronized (cm) {
			return m_resLock.getVersionNum();
		}
	}

	/**
	 * getCurrentLockType return the lock type granted to this transaction, 0 for none
	 */
	public byte getCurrentLockType() {
		FailUtil.internalAssert(isValid(), "invalid state");
		CacheManager cm = getCacheManager();

		synchronized (cm) {
			return m_resLock.findLockGranted(m_pmTxn, null);
		}
	}

	/**
	 * upgradeLock tries to upgrade the lock mode of the psc; upgrading to lock type 3 makes this controller
	 * writable
	 */
	public void upgradeLock(byte proposedLockMode) throws DeadLockRollBackException, DeletedException {
		FailUtil.internalAssert(isValid(), "invalid state");

		// Only WRITE makes this controller writable. The flag is cleared once the upgrade call succeeds.
		m_resLock.upgradingPSC(m_pmTxn, proposedLockMode);

		if (proposedLockMode == LockType.WRITE) {
			m_isReadVersion = false;
		}
	}

	public void setMode(byte mode) {
		m_mode = mode;
	}

	CacheManager getCacheManager() {
		return m_pmTxn.getCacheManager();
	}

	private PageStreamLock m_resLock = null;

	private PMTransaction m_pmTxn = null;

	protected int m_pos;

	private boolean m_isSeekOn;

	private int m_nextPos;

	private int m_size;

	private PageOutputStream m_pageOutputStream;

	private PageInputStream m_pageInputStream;

	public static final int BEGINNING = 0;

	public static final int FILL_IN = 0;

	public boolean m_isClosed = true;

	public boolean m_isReadVersion = true;

	public byte m_mode = 1;

} // PageStreamControllerImpl_T
