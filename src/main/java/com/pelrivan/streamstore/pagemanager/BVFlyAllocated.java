/*
 * Records, for each fly cache block, which sub-pages the checked-in pages claim, then reconciles
 * each block with what is stored in it. checkIn fills a Hashtable that maps a block number to a
 * BitSet of sub-page numbers. nextPageScanInfo enumerates those block numbers once and loads each
 * block through the CacheManager. It frees sub-pages that nothing claimed and returns a
 * PageScanInfo with the block's group and free count.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;

import java.io.IOException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Responsibility: dealing with fly cache blockers allocation  :
* specific for fly cache is that the allocation status is defined
* by the NORMAL pages which allocated the fly cache block.
*/
class BVFlyAllocated {
	
	BVFlyAllocated(){

	}
	
	void checkIn(PageLocation pl){

		FlyCacheBlock fcb=null;
		BitSet bitSet = null;
		int blockNum=pl.getBlockNum();
		bitSet = (BitSet)m_htFA.get(new Integer(blockNum));
		int addOnBit = pl.getSubPageNum();
		// A sub-page claimed twice in the same block is treated as corruption.
		if(bitSet != null){
			if(bitSet.get(addOnBit)) throw new PageSystemCorruptError("Something wrong");
			bitSet.set(addOnBit);
		}else{
			bitSet = new BitSet(256);
			m_htFA.put(new Integer(blockNum),bitSet);
			if(bitSet.get(addOnBit)) throw new PageSystemCorruptError("Something wrong");
			bitSet.set(addOnBit);
		}
	}
	/**
		* @return the next PageScanInfo; EndReachedException is thrown when there is no more page
		*/
	PageScanInfo nextPageScanInfo(CacheManager cm)throws EndReachedException{
		PageScanInfo pageScanInfo = null;
		// The enumeration is made on the first call and never reset, so after EndReachedException
		// every later call throws again.
		if(m_iterator == null){
			m_iterator = m_htFA.keys();
		}
		if(m_iterator.hasMoreElements())
			pageScanInfo = generatePageScanInfo(((Integer)m_iterator.nextElement()).intValue(),cm);
		else throw new EndReachedException();
		return pageScanInfo;
	}

	
	/**
		* generate a PageScanInfo object
		*/
	private PageScanInfo generatePageScanInfo( int blockNum,CacheManager cm){
		
		m_flushNeeded = false;
		FlyCacheBlock flyCacheBlock = null;
		try{
			flyCacheBlock = (FlyCacheBlock)cm.getCachable(blockNum,PageType.PT_FLYPAGE,false);
		}catch(IOException e){
			throw new PageSystemCorruptError("FlyCacheBlock corrupted");
		}

		BitSet bitSet = (BitSet)m_htFA.get(new Integer(blockNum));
		FailUtil.internalAssert(!bitSet.get(255));
		//check the consistancy
		for(int i=0;i<255;i++){
			if(bitSet.get(i)){
				if(flyCacheBlock.isSubPageFree(i)){
					throw new PageSystemCorruptError("A Valid SubPage belonging to a CacheStream has been mysteriously deleted");
				}
			}else{

				if(!flyCacheBlock.isSubPageFree(i)){
					try{
						flyCacheBlock.freeSubPage(null,i);
						m_flushNeeded = true;
					}catch(IOException e){
						throw new PageSystemCorruptError("GeneratePageScanInfo");
					}
				}
			}
		}
		
		PageScanInfo pageScanInfo=null;
		pageScanInfo = new PageScanInfo(blockNum);

		pageScanInfo.setPageType(PageType.PT_FLYPAGE);
		pageScanInfo.m_groupNum = flyCacheBlock.getGroupNum();
		pageScanInfo.m_freeSpace = flyCacheBlock.getFreeCount();
		if(m_flushNeeded){
			try{
				// Passing null to flushing makes the block commit straight to the file instead of
				// joining a transaction.
				flyCacheBlock.saveBlockInfo();
				flyCacheBlock.flushing(null);
			}catch(IOException e){
				throw new PageSystemCorruptError("FlyCacheBlock can't get flushed");
			}
		}
		return pageScanInfo;
	}
	Hashtable m_htFA = new Hashtable();
	Enumeration m_iterator;
	boolean m_flushNeeded;
}
