package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provided the Cache Pool, by using a Vector. This Vector won't be larger than m_MAX. 
 * This class will increase the numer of useage for reasonable long time and over flow. It's OK
 *   for this version. After close the DBMS and open the DBMS, the usage numbers will be reset.
 */
class CachePool
{
	/**
	 * The constructor of this class. The constructor will input whether the pool is for FlyCacheBlock
	 *   or not, and size of the cahce pool.
	 */
	CachePool(boolean isFlyPageCache, int cacheSize)
	{
		m_cachePool = new Vector();
		m_isFlyPageCache = isFlyPageCache;
		m_MAX = cacheSize;
	}
	
	/**
	 * A wrong pool kind or a block number already pooled raises PageSystemCorruptError. A full
	 * pool first commits and evicts its LRU entry.
	 */
	void addToPool(Cachable cb) throws IOException 
	{
		if (cb.isFlyCacheBlock()) 
		{
			if (m_isFlyPageCache == false) throw new PageSystemCorruptError("Wrong Cache Pool");
		}
		else
		{
			if (m_isFlyPageCache == true) throw new PageSystemCorruptError("Wrong cache Pool");
		}
		
		for (int i=0; i<m_cachePool.size(); i++)
		{
			CacheEntry ce = (CacheEntry)m_cachePool.elementAt(i);
			if (ce.isBlockNum(cb.getBlockNum()))
			{
				throw new PageSystemCorruptError("Double pooling");
			}
		}
		
		if (m_MAX > m_cachePool.size())
		{
			// A new entry gets the current counter without incrementing it, so it ties with the
			// most recently hit entry.
			m_cachePool.addElement(new CacheEntry(cb, m_curUsageCnt)); 
		}
		else if (m_MAX == m_cachePool.size())
		{
			// Pool is full: commit and evict the least recently used entry
			int index = LRU();
			((CacheEntry)m_cachePool.elementAt(index)).getCachable().commit();
			m_cachePool.removeElementAt(index);
			m_cachePool.addElement(new CacheEntry(cb, m_curUsageCnt));
		}
		else 
			throw new PageSystemCorruptError("the size is not correct");
	}

	/**
	 * Delete the Cachable in the Pool.
	 */
	int deleteFromPool(int blockNum, boolean flush) throws IOException 
	{
		for (int i=0; i<m_cachePool.size(); i++)
		{
			CacheEntry ce = (CacheEntry)m_cachePool.elementAt(i);
			if (ce.isBlockNum(blockNum))
			{
				// With flush set, the entry is marked and committed before removal. Otherwise it
				// is dropped without a write.
				if (flush) 
				{
					ce.getCachable().setModified(0, 1);			
					ce.getCachable().commit();
				}
				m_cachePool.removeElementAt(i);
				return 1;
			}
		}
		return 0;
	}

	
	/**
	 * Get the Cachable in the cache pool
	 */
	Cachable getCachable(int blockNum)
	{ 
		for (int i=0; i<m_cachePool.size(); i++)
		{
			CacheEntry ce = (CacheEntry)m_cachePool.elementAt(i);
			if (ce.isBlockNum(blockNum))
			{
				// Every hit moves the shared counter forward, so a larger count means a more
				// recent use.
				m_curUsageCnt++;
				ce.setUsageCnt(m_curUsageCnt);
				return ce.getCachable();
			}
		}
		return null;
	}
	
	/**
	 * Using the LRU algorithim to find the index of the oldest one in the cache.
	 */
	private int LRU()
	{
		// This is called only when the pool is full. On a tie the strict comparison keeps the
		// earliest index.
		int index = 0;
		long usageCnt = ((CacheEntry)m_cachePool.elementAt(0)).getUsageCnt();
		for (int i = 1; i < m_cachePool.size(); i++)
		{
			long tmp = ((CacheEntry)m_cachePool.elementAt(i)).getUsageCnt();
			if (usageCnt > tmp)
			{
				usageCnt = tmp;
				index = i;		
			}
		}
		return index;
	}
	
	Enumeration getEnumeration()
	{
		return m_cachePool.elements();
	}

	private boolean m_isFlyPageCache;
	private long m_curUsageCnt = 0;
	private Vector m_cachePool;
	private int m_MAX;
	
	/**
	 * These match what deleteFromPool returns: 1 when removed and 0 when the block was not pooled.
	 */
	static final int IN_POOL = 1;
	static final int OUT_POOL = 0;
}
