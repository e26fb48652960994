package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.EndReachedException;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

class PageScanner {

	/**
	 * Reads the head of the page starting at the given block: a byte saying what type of page it is, followed by
	 * the group number. The page type is only kept if it is a valid one.
	 */
	static PageScanInfo scan(RandomAccessFile raf, int blockNum) throws EndReachedException {
		PageScanInfo pageScanInfo = null;

		try {
			// to read the page head

			pageScanInfo = new PageScanInfo(blockNum);

			// Each page head sits at the start of its block, so the byte offset is block number
			// times block size.
			raf.seek(blockNum * Constant.DEFAULT_CACHE_BLOCKSIZE);
			pageScanInfo.setPageType(raf.readByte());
			pageScanInfo.m_groupNum = raf.readShort();

		} catch (EOFException e) {
			throw new EndReachedException();
		} catch (IOException e) {
			throw new PageSystemCorruptError("PageScanner IOException");
		}

		return pageScanInfo;
	}
}
