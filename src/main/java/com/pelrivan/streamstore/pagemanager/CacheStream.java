package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DataIOStream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * The definition of the interface of CacheStream. The CacheStream uses page or Pages as
 *   source of the I/O. This is the lowest level data stream which connects pages and the
 *   disk file. 
 */
public interface CacheStream extends DataInput, DataOutput
{
	/**
	 * Flush all the page starting from the starting page,
	 *   it don't flush other page.
	 * NOTE: So it makes no senses to have a flush() because the real 
	 *   flushiing happens only when flushing is called.	  
	 * NOTE: Flushing with a transaction set to null, means, in cache
	 *   recovery there will be no page header which we can use to
	 *   go flush field in pageHeader.
	 * flush the page and turn off the MARK, but keeps the reference 
	 *   to the starting page.
	 * The length of the page will not change.
	 * The pos will be set to 0, just like resetFlying().
	 * NOTE: Since this class is no longer a OutputStream, there
	 *   is no close() method.
	 * NOTE: We don't increment the usage count here because 
	 *   this method is called from the client's metadata(such as
	 *   root, dictionaries), which is permenant objects. Since 
	 *   the CacheManager use usage Count as LRU algorithim, there
	 *   is no need to increment it here.
	 */
	void flushing(PMTransaction context) throws IOException;

	/**
	 * Delete all the page starting from the starting page, and
	 *   the object.
	 */
	void deleting(PMTransaction context) throws IOException;
	
	/**
	 * Set the pos in the page Cahain to 0. 
	 */
	void reset() throws IOException;
	
	/**
	 * Put the pos in the stream to the pos - curpage.offset + desiredOffset.	  
	 * But here I didn't overwite any method, not like the one in the
	 *   FlyingStream, I have to write the content, then flush is called
	 *   explicitly.
	 */
	void seek (int desiredOffset) throws IOException;
	
	/**
	 * Since now I have chain cache, I need to use this method to get the cache from the system.
	 * Should CacheStream return a Vector or int[], Vector is better in most case, but the int[] 
	 *   is faster.
	 */
	Vector getCachableChain() throws IOException;

	void copy(CacheStream cacheStream) throws IOException;
		
	/**
	 * To get the physical length of the current stream. 
	 * Here you only have a physical limit of 32k elements
	 */
	int chainSize() throws IOException;
	
	/**
	 * Get the startingPageLocation. This method will 
	 *   create a new Object before return, so we still need to use this method to get
	 *   the page location and keep it. Because this method is not for performance 
	 *   oriented, we should use the explicit get page or getPLCHain method.
	 */
	PageLocation getStartingPageLocation();
	
	/**
	 * CacheManager builds a stream from a Vector of page locations that
	 * FreePageListManager.getPLCVector supplies, and it frees such a Vector through
	 * freePageLocationChain.
	 */
	Vector getPLCVector();
	
	/**
	 * getStartingPageLocationCopy(), return a copy of the starting Page location.
	 */
	PageLocation getStartingPageLocationCopy();
	
	void dump();
	
	/**
	 * Each stream is created through CacheManager.createCacheStream, which takes a label argument.
	 */
	String getLabel();
	
	/**
	 * This is kept apart from chainSize, which gives the physical length of the chain.
	 */
	int getUserDefinedSize() throws IOException;
	
	/**
	 * This takes the same (b, off, len) arguments as the write that CacheOutputStream forwards.
	 */
	int readBytes(byte[] b, int off, int len) throws IOException;

	/**
	 * getSinglePageStream. If the CacheStream has only one page, use this method to 
	 *   get it, otherwise, this method will throw ex exception.
	 */
	void getSinglePageStream(DataIOStream dios) throws IOException;	
}
