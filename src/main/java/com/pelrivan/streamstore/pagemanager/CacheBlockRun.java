/*
 * Holds a page that covers a run of contiguous blocks, with a header in m_buf: byte 0 is the page
 * type and user data starts at m_base, offset 3. createNewCacheBlockRun builds one by writing the
 * page type into a fresh buffer. retrieveCacheBlockRun builds one by reading the buffer from the
 * file. Every read and write method accepts only sub-page 1 and shifts user offsets by m_base.
 * Writes mark their bytes modified so that Cachable.commit saves them.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.OutOfBoundsError;
import com.pelrivan.sys.util.Tracer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
* CacheBlockRun is similar to a free block except it expends the keep 
* one block to several contiguous blocks.
* CacheStream data allocation manager works inside it.
*/
class CacheBlockRun extends Cachable{


	private int m_base;

	private int m_SIZE;//the size of the CacheBlockRun
	
  private DataInputStream m_dInput;
  
	private RandomAccessFile m_raf;

	/**
   * initialize the Block Run; a newly created one gets its page type written
	*/
	void init(boolean newly){

		
		ByteArrayOutputStreamWithPos baos = new ByteArrayOutputStreamWithPos(m_buf);
    DataOutputStream output = new DataOutputStream(baos);
		
    if(newly){
      try{
				
				output.writeByte(m_pageType);
      }catch(IOException e){
	 			throw new PageSystemCorruptError("CBR:saveBlockInfo");
      }

      // Marking byte 0 makes the page-type byte reach the file on the next commit.
      super.setModified(0,1);//pageType
    }
	}
	
	static CacheBlockRun createNewCacheBlockRun(int blockNum, int groupNum, byte pageType,RandomAccessFile raf,boolean tracking,CacheManager cm){

		CacheBlockRun cacheBlockRun = new CacheBlockRun(blockNum, groupNum,pageType,raf,tracking,cm);
		cacheBlockRun.init(true);
		return cacheBlockRun;
	}
	
	static CacheBlockRun retrieveCacheBlockRun(int blockNum,byte pageType,RandomAccessFile raf,boolean tracking,CacheManager cm) throws IOException{

		// The group is not stored in the page, so a retrieved run gets
		// Constant.Cachable_INVALID_GROUPID_CODE.
		CacheBlockRun cacheBlockRun = new CacheBlockRun(blockNum, Constant.Cachable_INVALID_GROUPID_CODE,pageType,raf,tracking,cm);
		
		cacheBlockRun.copyFromFile();
		cacheBlockRun.init(false);
		return cacheBlockRun;
	}
	
  //private constructor
  private CacheBlockRun(int blockNum,int groupNum, byte pageType,RandomAccessFile raf,boolean tracking,CacheManager cm) {
	
		super(raf,pageType, blockNum, groupNum,tracking,cm);
		m_SIZE = PageType.getSize(pageType);
		m_base = 3;//the base of the user area
	}

	private void loadBlockInfo(){

		DataInputStream  dInput = null;
			
		ByteArrayInputStreamWithPos bais = new ByteArrayInputStreamWithPos(m_buf);
  	dInput = new DataInputStream(bais);

		byte pageType;
		try{
			pageType = dInput.readByte();
		}catch(IOException e){
			throw new PageSystemCorruptError("CBR:loadBlockRun() Error");
		}
 
		// A negative type byte marks a freed block, which must not be loaded. A type that differs
		// from the constructed one is printed and rethrown as a bare PageSystemCorruptError.
		if(pageType<0) throw new PageSystemCorruptError("This Block is free and should not be loaded"+(-1)*pageType);

		try{
			if(super.getPageType() != pageType) 
				throw new PageSystemCorruptError("This pageType read out is "+pageType+" while the page constructed as " +PageType.getTypeName(super.getPageType())+"m_blockNum"+m_blockNum+"m_flushMonitor"+m_flushMonitor);
		
		}catch(PageSystemCorruptError e){
			e.printStackTrace();
			throw new PageSystemCorruptError();
		}
		
	}
	
	void saveBlockInfo(){

		// The header is only the page-type byte written by init, so marking byte 0 is enough for
		// commit to rewrite it.
		super.setModified(0, 1);
	}

    public void writeByte(int subPageNum, int offset, byte value){
    
    if(subPageNum != 1) {
        throw new OutOfBoundsError("CacheBlock's SubPageNum is 1 but here the subPageNum is "+subPageNum);
    }
    // The user offset is shifted by m_base and must stay inside the buffer, so offset 0 writes
    // m_buf[3].
    if(m_base+offset >= m_buf.length || m_base+offset < 0|| offset < 0){
    	throw new PageSystemCorruptError("Error: CacheBlockRun::writeByte->m_base + offset"+(m_base+offset));
    }
    m_buf[m_base+offset] = value;
    super.setModified(m_base+offset, 1);
  }//write
  
  public void writeBytes(int subPageNum, int offset, byte bytes[], int start, int bytesLen){
    
    if(subPageNum != 1) {
        throw new OutOfBoundsError("CacheBlock's SubPageNum is 1 but here the subPageNum is "+subPageNum);
    }

    // Offset 10 with 5 bytes fills m_buf 13 to 17 and marks exactly those bytes as modified.
    if(m_base + offset + bytesLen > m_SIZE){
    	throw new OutOfBoundsError("(offset"+offset+")(m_base"+m_base+")(size"+bytesLen);
    }
    System.arraycopy(bytes,start,m_buf,m_base+offset, bytesLen);
    super.setModified(m_base+offset, bytesLen);
  }


  public byte readByte(int subPageNum,int offset){
  
    if(subPageNum != 1) {
        throw new PageSystemCorruptError();
    }
    
    if((m_base+offset) < m_SIZE) return m_buf[m_base+offset];
    else throw new OutOfBoundsError();
  
	}

  public int  readBytes(int subPageNum, int offset, byte bytes[], int start, int bytesLen){

		if(subPageNum != 1) {
        throw new OutOfBoundsError("CacheBlock's SubPageNum is 1 but here the subPageNum is "+subPageNum);
    }
    
    // Returns -1 past the end and a short count when the request runs over: m_SIZE 1024, offset
    // 1000 and 50 bytes give 1024-3-1000 = 21.
    if((m_base + offset) > m_SIZE) return -1;//end reached
		
		if((m_base + offset + bytesLen) <= m_SIZE){	

			System.arraycopy(m_buf,m_base+offset,bytes,start,bytesLen);

			return bytesLen; 
		}else{//if the bytes to be read are sort of like not enough

			int count = m_SIZE - m_base - offset;
			Tracer.trMe("count"+count);
			System.arraycopy(m_buf,m_base+offset,bytes,start,count);
			
			return count;
		}
	}
	
	public int getCurPageSize(int subPageNum){
		if( m_pageType < 0)	throw new PageSystemCorruptError("This is not an allocated page");
		// The m_base header bytes are not counted, so m_SIZE 1024 gives 1021 usable bytes.
		return m_SIZE - 3;
	}
  
	public int getFreeCount(){
		throw new PageSystemCorruptError("Can not ask NormalPage FreeCount");
	}

	public boolean isFlyCacheBlock(){
		return false;
	}

	public void restorePage(){

		try{
			// Marking byte 0 stops commit from returning early, so the page-type byte is written
			// back.
			super.setModified(0,1);
			super.commit();
		}catch(IOException e){
			throw new PageSystemCorruptError("Can't restore normal page");
		}
		
	}

  int getBaseOffset(){
	
		return m_base;
	}

}
