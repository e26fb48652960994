/*
 * Tracks in a BitSet which blocks of the page file the checked-in pages cover, then walks the
 * unmarked gaps between them. checkIn marks every block a page covers and rejects overlaps, except
 * for fly pages. nextPageScanInfo resumes from the cursor m_blockNum and returns a PageScanInfo
 * for each unmarked block it reaches, up to the highest marked block.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.EndReachedException;

import java.util.BitSet;

class BVAllocated{

	/**
	 * Returns false when the blocks were free and are now marked, and true when a fly page lands
	 * on blocks that were already marked.
	 */
	boolean checkIn(PageLocation pl){
		
			if(isEmptyAndSet(pl.getBlockNum(),pl.getPageType())) return false;
				else return true;
		}
	
	/**
		* @return the next PageScanInfo; EndReachedException is thrown when there is no more page
		*/
	PageScanInfo nextPageScanInfo()throws EndReachedException{
		
		if(m_blockNum == -1) m_blockNum = 0;

		if(m_blockNum == getBVSize()-1){
			m_blockNum = -1;
			throw new EndReachedException();
		}

		while(true){
		
			if(!m_allocatedBlocks.get(m_blockNum)){
		
				PageScanInfo pageScanInfo = null;
				pageScanInfo = new PageScanInfo(m_blockNum);
				// The value scan returns becomes the cursor, so the next call continues after the
				// region just handed out.
				m_blockNum = pageScanInfo.scan(m_allocatedBlocks,getBVSize());

				return pageScanInfo;
			}else {
				if((++m_blockNum) == getBVSize()-1){
					m_blockNum = -1;
					throw new EndReachedException();	
				}
			}
		}
	
	}

	private void setBit(int blockNum, byte pageType){
		int i=0;
		for(;i < PageType.getSizeInBlocks(pageType);i++){
			m_allocatedBlocks.set(blockNum+i);
		}
	
		// m_maxBit holds one past the highest marked block: a 3-block page at block 5 marks 5, 6
		// and 7 and raises it to 8.
		if(blockNum+i > m_maxBit ){
			m_maxBit = blockNum+i;
		}
	}

	private boolean isEmpty(int blockNum , byte pageType ){
		
		for(int i=0;i<PageType.getSizeInBlocks(pageType);i++){//if the slot is not big enough
			
			if(m_allocatedBlocks.get(blockNum+i)) return false;
		}
	
		return true;
	}

	private boolean isEmptyAndSet(int blockNum,byte pageType){

		int a=0;
		if(blockNum == 11){
			a++;
		}
		if(isEmpty(blockNum,pageType)){
			setBit(blockNum,pageType);
			return true;
		}else{
			
			// A fly page on blocks already marked is accepted and leaves the bits as they are; any
			// other overlap is corruption.
			if(pageType==PageType.PT_FLYPAGE) return true;
			throw new PageSystemCorruptError("These blocks doesn't match with each other");
		}
	}

	
	int getBVSize(){
		if(m_maxBit==-1) return 0;
			else return m_maxBit;
	}
	
	
	private BitSet m_allocatedBlocks = new BitSet();
	int m_blockNum=-1;
	int m_maxBit = -1;
}
