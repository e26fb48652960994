package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;
import java.util.Vector;

/**
 * This is the directory entry that relates a page stream id to the structures that define that page stream.
 */

class PageStreamEntity implements CacheStreamable {

	/**
	 * Sets the group number, page stream id and page location chain.
	 */
	void PageStreamEntity(int groupNum, PageStreamId pageStreamId, Vector pageLocationChain) {
		m_groupNum = groupNum;
		m_pageStreamId = pageStreamId;
		m_vPLChain = pageLocationChain;
	}

	/**
	 * save implements CacheStreamable
	 */
	public void save(CacheStream os) {

		try {
			// Layout is a short group number, then the id, then the chain. Any change must match
			// load() and calcPersistSize().
			os.writeShort(m_groupNum);
		} catch (IOException e) {
			throw new PageSystemCorruptError("set directory");
		}

		if (m_pageStreamId == null) {
			throw new PageSystemCorruptError("Can't happen here in PSE");
		} else {
			m_pageStreamId.save(os);
		}

		/**
		 * a pagestream entity might not have a location chain
		 */
		if ((m_vPLChain == null) || PageLocationChain.isNull(m_vPLChain)) {
			try {
				// A zero length stands for an empty or absent chain, which takes 2 bytes.
				os.writeShort(0);
			} // Write length of zero
			catch (IOException e) {
				throw new PageSystemCorruptError("set directory");
			}
		} else {
			PageLocationChain.save(m_vPLChain, os);
		}
	}

	/**
	 * load implements CacheStreamable
	 */
	public void load(CacheStream is) {

		try {
			m_groupNum = is.readShort();
		} catch (IOException e) {
			throw new PageSystemCorruptError("set directory");
		}

		// An existing id object is reused and overwritten.
		if (m_pageStreamId == null) {
			m_pageStreamId = new PageStreamId();
		}
		m_pageStreamId.load(is);

		// load always replaces the chain with a fresh Vector, even when the stream holds an empty
		// chain.
		m_vPLChain = new Vector(1, 1);
		PageLocationChain.load(m_vPLChain, is);
	}

	/**
	 * calcPersistSize
	 */
	public int calcPersistSize() {
		// Without a chain the size is 2 + 8 + 2 = 12 bytes.
		int s = 0;

		if (m_vPLChain != null) {
			s += 2; // group number
			s += 8; // PageStreamId
			s += PageLocationChain.calcPersistSize(m_vPLChain);
		} else {
			s += 2; // group number
			s += 8; // PageStreamId

			s += 2; // zero chain length
		}
		return s;
	}

	/**
	 * getPLCVector
	 */
	Vector getPLCVector() {
		return m_vPLChain;
	}

	int getGroupNum() {
		return m_groupNum;
	}

	/**
	 * getPageStreamId
	 */
	PageStreamId getPageStreamId() {
		return m_pageStreamId;
	}

	int m_groupNum;

	PageStreamId m_pageStreamId;

	Vector m_vPLChain;

} // PageStreamEntity
