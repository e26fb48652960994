/*
 * Pairs a cached page with a usage count that callers can read and overwrite, and matches the page
 * by its block number.
 */
package com.pelrivan.streamstore.pagemanager;

class CacheEntry{

  private Cachable m_cachable;

  private long m_usageCnt;

  CacheEntry(Cachable cachable, long usageCnt){
    
    m_cachable = cachable;
    m_usageCnt = usageCnt;
	}

  boolean isBlockNum(int blockNum){
    
    if(m_cachable.getBlockNum() == blockNum) 
        return true;
    else 
        return false;
  }

  Cachable getCachable(){
    return m_cachable;
  }
  
  long  getUsageCnt(){
    return m_usageCnt;
  }
	
  void setUsageCnt(long usageCnt){
  	m_usageCnt = usageCnt;
  }
}
