package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Tracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The implementation of the CacheManager. The CacheManager has two caches.
 * One is for the FlyBlockCache, and the other is for the CacheBlockRun.
 * These two caches have same size, but the num of the fly page in the cache and the 
 *   num of the full page in the pool can be difference.
 */
class CacheManager
{
	/**
	 * Opened by createFile or openFile and passed to every block built here, so all cached pages
	 * share this one file handle; kill sets it to null.
	 */
	private RandomAccessFile m_raf;
	private File m_fileName;

	/**
	 * Fly blocks and block runs live in separate pools. CachePool refuses an entry of the wrong
	 * kind, so a page must always go to the pool that matches its type.
	 */
	private CachePool m_flyCacheBlockPool;
	private CachePool m_cacheBlockRunPool;
	
	CacheManager(File fileName)
	{
		m_fileName = fileName;
		// Both pools hold at most 15 entries each, which gives 30 cached entries in all.
		m_flyCacheBlockPool = new CachePool(true, 15);
		m_cacheBlockRunPool = new CachePool(false, 15);
	}

	/**
	 * Create the file, deleting any existing one first.
	 */
	void createFile() throws IOException
	{
		// Any existing file is deleted first, so createFile always starts an empty store.
		if (m_fileName.exists())
		{
			try
			{
				if (!m_fileName.delete())
					throw new PageSystemCorruptError("file can't been deleted!");
			}
			catch (SecurityException e)
			{
				throw new PageSystemCorruptError("file can't been deleted!");
			}
		}
		
		try 
		{
			m_raf = new RandomAccessFile(m_fileName, "rw");
			Tracer.trMe("File:" + m_fileName.getName() + " is created ...");
		}
		catch (IOException e)
		{
			throw new IOException();
		}
		
		// A new file grows from the boot start block. openFile instead works this value out from
		// the file length.
		m_nextBlockNumForGrow = Constant.Boot_START_BLOCK_NUMBER;
	}

	/**
	 * This method will commit all the Blocks in the FlyCacheBlockPool and all the CacheBlockRuns
	 * in the full page pool, then close the file.
	 * Once we throw exception here, the data in the file will be corrupt.
	 */
	void close () throws IOException
	{
		// Modified entries are committed before the file is closed, because the commits need the
		// file still open. Unmodified entries are skipped.
		Enumeration en = this.m_flyCacheBlockPool.getEnumeration();
		while (en.hasMoreElements())
		{
			FlyCacheBlock flyCacheBlock = (FlyCacheBlock)((CacheEntry)en.nextElement()).getCachable();
			if (flyCacheBlock.isModified())
				flyCacheBlock.commit();
		}
		
		en = this.m_cacheBlockRunPool.getEnumeration();
		while (en.hasMoreElements())
		{
			CacheBlockRun cacheBlockRun = (CacheBlockRun)((CacheEntry)en.nextElement()).getCachable();
			if (cacheBlockRun.isModified())
				cacheBlockRun.commit();
		} 
		
		try { m_raf.close(); }
		catch (IOException e)
		{
			throw new PageSystemCorruptError("Can not close the file");
		}		
	}

	/**
	 * Only the lowest bit of openMode is tested. For example, 3 opens read-write and 2 opens
	 * read-only.
	 */
	void openFile (byte openMode) throws FileNotFoundException, IOException
	{
		// Check whether the file exists, if not, throws Exception
		if (! m_fileName.exists()) throw new FileNotFoundException();
		// Open the file with certain mode; bit 1 means read-write

		if ((openMode & 1) >= 1)
		{
			try 
			{
				m_raf = new RandomAccessFile(m_fileName, "rw");		
			} catch (IOException e)
			{
				throw new PageSystemCorruptError("The file can't be open with READ_WRITE mode");
			}
		}
		else
			m_raf = new RandomAccessFile(m_fileName, "r");

		Tracer.trMe("File:" + m_fileName.getName() + " is opened ...");
		
		try 
		{
			// Growth resumes just past the last whole block already in the file.
			m_nextBlockNumForGrow = getNextBlockNumInFile();
		} catch (IOException e)
		{
			throw new IOException(" Can't return the size of the file");
		}
	}
	
	/**
	 * This method IS NOT synchronized.
	 */
	int getNextBlockNumInFile() throws IOException
	{		
		// This counts whole 4096-byte blocks and drops any partial tail. For example, 12288 bytes
		// gives 3, and 12300 bytes also gives 3.
		return (int) (m_raf.length() / 4096L);
	}

	/******************************************************************************
	 * Get the Cachable for the given page location.
	 ******************************************************************************/
	Cachable getCachable (PageLocation pageLoc, boolean isRecovery) throws IOException
	{
		return getCachable(pageLoc.getBlockNum(), pageLoc.getPageType(), isRecovery);
	}

	/******************************************************************************
	 * This is the core function in the cache manager. From the block number and the pageType 
	 *   of the page, this method will
	 *   get a disk page or fly page from the cache pool. If the pool can't
	 *   find the page, the CacheManager will create a page by retrieving the information 
	 *   on the disk and adds it to the pool, which evicts a page based on a LRU principle
	 *   when the pool is full.
	 ******************************************************************************/
	Cachable getCachable (int blockNum, byte pageType, boolean isRecovery) throws IOException
	{
		// PT_FLYPAGE means a fly block. Every other type is handled as a block run in the other
		// pool.
		if (pageType == PageType.PT_FLYPAGE)
		{
			Cachable flyCacheBlock = this.m_flyCacheBlockPool.getCachable(blockNum);
			if (flyCacheBlock != null)
				return flyCacheBlock;
			else
			{   
				// On a miss the block is read from disk. Adding it to a full pool commits and
				// evicts that pool's least recently used entry.
				FlyCacheBlock fb = FlyCacheBlock.retrieveFlyCacheBlock(blockNum, m_raf, this);
				m_flyCacheBlockPool.addToPool(fb);
				return fb;				
			}
		}
		else
		{
			Cachable cacheBlockRun = this.m_cacheBlockRunPool.getCachable(blockNum);
			if (cacheBlockRun != null)
				return cacheBlockRun;
			else
			{
				CacheBlockRun cb =
					CacheBlockRun.retrieveCacheBlockRun
					(blockNum, pageType, m_raf, isRecovery, this);
				m_cacheBlockRunPool.addToPool(cb);
				return cb; 
			}	
		}
	}

	/******************************************************************************
	 * This method gets a Vector, and return a Vector of Cachables. The locations Vector should 
	 *   have a proper sequence. This method will get a cachable one by one from the beginning
	 *   of the locations Vector.
	 *******************************************************************************/
	Vector getCachableChain (Vector locations, boolean isRecovery) throws IOException
	{
		// The result follows the order of locations. An empty Vector gives an empty Vector.
		Vector cachables = new Vector ();
		for (int i = 0; i < locations.size(); i++)
		{
			PageLocation pageLoc = (PageLocation) locations.elementAt(i);
			cachables.addElement(
				getCachable(pageLoc.getBlockNum(), pageLoc.getPageType(), isRecovery));
		}
		return cachables;
	}
	
	CacheStream createCacheStream (
		String cacheStreamLabel, 
		FreePageListManager freePageListManager, 
		PageLocation startingPageLocation,
		boolean isRecovery) throws IOException
	{
		return new CacheStreamImpl(
			cacheStreamLabel, 
			freePageListManager, 
			this, 
			startingPageLocation,
			isRecovery);
	}
	
	CacheStream createCacheStream (
		String cacheStreamLabel, 
		FreePageListManager freePageListManager,
		int needPageLen, 
		boolean isRecovery) throws IOException
	{
		Vector v = freePageListManager.getPLCVector(needPageLen, isRecovery);
		return new CacheStreamImpl(
			cacheStreamLabel, 
			freePageListManager, 
			this, 
			v, 
			needPageLen,
			isRecovery);
	}

	/******************************************************************************
 	 *  This method returns the next block number for growing the file and
 	 *   advances it by the given page size in blocks.
	 *   Algorithm is:TotalBlockNumGrowSize += pageSize;
	 *******************************************************************************/
	private int incTotalBlockNum (int pageSize)
	{
		// This returns the value before it advances. For example, if next is 10 and pageSize is 4,
		// it returns 10 and next becomes 14.
		int startBlockNum = m_nextBlockNumForGrow;
		m_nextBlockNumForGrow += pageSize;
		return startBlockNum;
	}
	
	// Remove the Cachable from the pool of its page type
	int destroyCachable(byte pageType, int nextBlockNum, boolean flush) throws IOException
	{
		// This returns 1 if the block was in the pool and removed, and 0 if it was not there.
		if (pageType == PageType.PT_FLYPAGE)
		{
			return this.m_flyCacheBlockPool.deleteFromPool(nextBlockNum, flush);
		}
		else
		{
			return this.m_cacheBlockRunPool.deleteFromPool(nextBlockNum, flush);
		}
	}
	
	Cachable createNewCachable(
		byte pageType,
		int blockNum, 
		int groupNum, 
		boolean isRecovery) throws IOException
	{ 
		if (pageType == PageType.PT_FLYPAGE)
		{
			Cachable fb = FlyCacheBlock.createNewFlyCacheBlock(blockNum, groupNum, m_raf, this);
			m_flyCacheBlockPool.addToPool(fb);
			return fb;
		}
		else
		{
			Cachable cb = CacheBlockRun.createNewCacheBlockRun(blockNum, groupNum, pageType, m_raf, 
				isRecovery, this);
			m_cacheBlockRunPool.addToPool(cb);	
			return cb;
		}
	}
	
	int createNewPage(byte pageType, int groupNum, boolean isRecovery) 
		throws IOException
	{
		// Space at the end of the file is reserved before the cachable is built and pooled.
		int nextBlockNum = incTotalBlockNum(PageType.getSizeInBlocks(pageType));
		createNewCachable(pageType, nextBlockNum, groupNum, isRecovery);
		return nextBlockNum;
	}
 
	int getFileSize() 
	{ 
		try 
		{ 
			// The byte length is narrowed to int.
			return (int)m_raf.length(); 
		}
		catch (IOException e)
		{
			throw new PageSystemCorruptError("The file length can't be detected");
		}
	}

	RandomAccessFile getRandomAccessFile()
	{
		return m_raf;
	}

	/**
	 * This method commit the pages in a given Hashtable
	 */
	void commitCache (Hashtable dirtyPageTable) throws IOException
	{
		// Only dirty pages still in a pool are committed here. An entry evicted from a pool is
		// committed at eviction.
		if(!dirtyPageTable.isEmpty()) 
		{
			Enumeration pages = dirtyPageTable.elements();
			while(pages.hasMoreElements()) 
			{		
				PageLocation pageLocation = (PageLocation) pages.nextElement();
				
				//first check if the page is in the pool
				if (this.cachableNeedFlushing(pageLocation))
				{
					getCachable(pageLocation, false).commit();
				}		
			}
		}
		//if there is pending commit, and m_syncOn is true, do sync. 					
		if (m_tranCommitCnt> 0 && m_syncOn) 
		{
			cm_tranCnt++;
			m_raf.getFD().sync();
			m_tranCommitCnt = 0;
		}				
	}
	
	/**
	 * This is true only for a pooled, modified page. The lookup also counts as a use, so the page
	 * becomes newer for LRU.
	 */
	private boolean cachableNeedFlushing(PageLocation pageLoc) 
	{
		int blockNum = pageLoc.getBlockNum();
		if (pageLoc.getPageType() == PageType.PT_FLYPAGE)
		{
			Cachable fb = this.m_flyCacheBlockPool.getCachable(blockNum); 
			if (fb!=null)
			{
				if (fb.isModified()) return true; 
					else return false;
			}
			else
				return false;
		}
		else
		{
			Cachable cbr = this.m_cacheBlockRunPool.getCachable(blockNum);
			if (cbr!=null)
			{
				if (cbr.isModified()) return true; 
					else return false;
			}
			else
				return false;
		}
	}

	void freePageLocationChain(PMTransaction context, FreePageListManager freePageListManager, Vector plcVector) throws IOException
	{
		freePageListManager.freePageLocationChain(context, plcVector);		
	}	

	/**
	 * A fly block restores one sub-page, while any other type restores its whole run. An
	 * IOException becomes the unchecked PageSystemCorruptError.
	 */
	void restorePage(PageLocation pageLocation) 
	{	if (pageLocation.getPageType() == PageType.PT_FLYPAGE)
		{
			try
			{
				((FlyCacheBlock) getCachable(pageLocation, false)).restoreSubPage(pageLocation.getSubPageNum());
			}
			catch (IOException e)
			{
				throw new PageSystemCorruptError("Can't restore page in CacheManager");		
			}
			
		}
		else //Page Type
		{
			try
			{
				((CacheBlockRun) getCachable(pageLocation, false)).restorePage();
			}
			catch (IOException e)
			{
				throw new PageSystemCorruptError("Can't restore page in CacheManager");		
			}
		}		
	}
	
	/**
	 * Unlike close, this commits nothing and simply drops the handle. Calling it again does
	 * nothing because m_raf is null.
	 */
	public void kill()
	{
		if (m_raf !=null)
		{
			
			try 
			{
				m_raf.close();
			}
			catch (IOException e)
			{
				FailUtil.internalAssert(false);
			}
			m_raf = null;
		}
	}

	// Pending transaction commits and the sync switch used by commitCache.
	int m_tranCommitCnt = 0;
	/**
	 * This is static, so it counts syncs across all CacheManager instances.
	 */
	static int cm_tranCnt = 0;	
	private boolean m_syncOn = true;	
	/**
	 * With sync off, commitCache never fsyncs and m_tranCommitCnt is not reset.
	 */
	void setSync(boolean syncOn) {m_syncOn = syncOn;}
	
	private int m_nextBlockNumForGrow;
}
