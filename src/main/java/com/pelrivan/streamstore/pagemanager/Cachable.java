/*
 * Keeps the in-memory image of one page in m_buf, sized by its page type and placed in the
 * RandomAccessFile at its block number times the block size. Subclasses read and write m_buf and
 * implement saveBlockInfo, and every write must go through setModified. setModified sets the dirty
 * flag and, when tracking was asked for, records the touched regions in a FlushMonitor. commit
 * writes the page back whole or region by region and bumps the CacheManager's m_tranCommitCnt.
 * flushing either commits now or defers to a transaction.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

//the sub page means different things for different cachables
abstract class Cachable{

  private RandomAccessFile m_raf;

  byte[] m_buf;
  protected byte m_pageType;

   /**
   * m_modified is set once there is any modification; it is reset
   * when the page is committed or by setUnModified().
   */
  private boolean m_modified;

	/* m_blockNum is the position of the block in the file
   */
	protected int m_blockNum;
  
	protected FlushMonitor m_flushMonitor = null;

  protected int m_groupNum;
	
	
  /*
   * blockNum: could be init to  -1
  */
	
  Cachable(RandomAccessFile raf, byte pageType, int blockNum, int groupNum, boolean track, CacheManager cm) {

		m_cm = cm;
		m_raf = raf;
  	if(!PageType.isValidPageType(pageType)) throw new PageSystemCorruptError("pageType:"+pageType);
  	m_pageType = pageType;
  	
  	// The monitor splits the page into regions of FlushMonitor_REGION_SIZE bytes, so a page as
  	// large as four regions gets four.
  	if(track)
  		m_flushMonitor = new FlushMonitor(PageType.getSize(m_pageType)/Constant.FlushMonitor_REGION_SIZE,Constant.FlushMonitor_REGION_SIZE);  	
		m_buf = new byte[PageType.getSize(m_pageType)];
  	m_blockNum = blockNum;
  	m_groupNum = groupNum;
  }

  /**
   * load page from a file , in memeroy
  */
	void copyFromFile() throws IOException{
		
		// Throws only when a real block number has no file to read from.
		if(!BlockNum.isNull(m_blockNum) && m_raf == null)
			throw new PageSystemCorruptError("Cachable:load: The blocknumber is wrong or no file handler");
		long loc = BlockNum.getLoc(m_blockNum);
		
		m_raf.seek(loc);
		m_raf.readFully(m_buf);
  }
  
  abstract void writeByte(int subPageNum, int offset, byte value);
  
  abstract void writeBytes(int subPageNum, int offset, byte[] bytes, int start, int bytesLen);
  
  abstract byte readByte(int subPageNum, int offset);
  
  abstract int readBytes(int subPageNum, int offset, byte[] bytes, int start, int bytesLen);
  
  //signifies the page is really allocated.
  abstract int getCurPageSize(int subPageNum);
  
  abstract int getFreeCount();
  
	static boolean cm_bDebug = false;
  
  //the modification is done in the memory
	abstract void saveBlockInfo();

	void setModified(int start, int size){

		// Rejects a negative start or size and ranges that run past the buffer.
		if((start + size - 1 > m_buf.length) || start < 0 || size < 0) 
			throw new PageSystemCorruptError("Error: Cachable:: setModified()"+start+"-->"+(start+size));

		if(!m_modified){
			m_modified = true;
		}

		if(m_flushMonitor != null){
			m_flushMonitor.setRegionsOn(start, size);
		}
	}
	
	void setUnModified(){
		m_modified = false;
	}
	
  boolean isModified(){
  	if(!m_modified)
     	return false;
    else
    	return true;
  }
	
	abstract int getBaseOffset();

	abstract boolean isFlyCacheBlock();

	int getBlockNum(){
		return m_blockNum;
	}
	
	private CacheManager m_cm = null;

	private void setLength(long pos)throws IOException{
	
	long size;

	try{
		size = m_raf.length();
	}catch(IOException e){
		throw new PageSystemCorruptError("I/O Error");
	}
	long L;
	byte[] zero = null;
	// Pads the file with zeros up to pos when it is shorter: a length of 1000 and a pos of 4096
	// write 3096 zero bytes at the end.
	if((L = pos - size) > 0){//expand length
		zero = new byte[(int)L];
		for(int i=0;i< zero.length;i++)
			zero[i]=0;

		try{
			m_raf.seek(m_raf.length());
			m_raf.write(zero);
			m_cm.m_tranCommitCnt++;
		}catch(IOException e){
			throw new IOException("Disk Full");
		}
		
	}
	}

	void commit() throws IOException{
		
	if(!m_modified) return;

	if(cm_bDebug) System.out.println("commit page, BN: "+ m_blockNum);

	// saveBlockInfo runs before the write, so the header it updates goes out with the page.
	saveBlockInfo();

	setLength(BlockNum.getLoc(m_blockNum));
	
	if(m_flushMonitor != null){
		long len = 0;
		
		// After setLength the file is at least as long as the block's offset. When it is exactly
		// that long, the block is the new tail with no bytes on disk, so the whole buffer is
		// written; otherwise only the flagged regions are written.
		if(m_raf.length() != BlockNum.getLoc(m_blockNum)){
			Vector v = m_flushMonitor.getFlushRegions();
			FlushRegion flushRegion;
			for(int i =0; i < v.size();i++){
				flushRegion = (FlushRegion)v.elementAt(i);
				try{
					m_raf.seek(BlockNum.getLoc(m_blockNum)+flushRegion.m_seekingOffset);
					m_raf.write(m_buf,flushRegion.m_seekingOffset,flushRegion.m_fLength);
				}catch(IOException e){
					throw new IOException("Disk Full");
				}
			}
		}else{

			m_raf.seek(BlockNum.getLoc(m_blockNum));
			m_raf.write(m_buf);
		}
		m_flushMonitor.reset();
	}else{
		m_raf.seek(BlockNum.getLoc(m_blockNum));
		m_raf.write(m_buf);
	}
	m_cm.m_tranCommitCnt++;
	m_modified = false;
 }//commit()

  
  byte getPageType(){
		if(m_pageType >= PageType.PT_FLYPAGE && m_pageType <= PageType.PT_1M) return m_pageType;
			else throw new PageSystemCorruptError("Error:getPageType: Wrong PageType "+m_pageType);
  }
	
  int getGroupNum(){
		return m_groupNum;
	}
	
	void flushing(PMTransaction pmTran)throws IOException{

		if(pmTran != null){
			// Sub-page -1 stands for the whole page in the transaction's commit list.
			pmTran.addCommitCacheId(new PageLocation(m_blockNum,m_pageType,-1));
		}else{
			commit();
		}
	}

}
