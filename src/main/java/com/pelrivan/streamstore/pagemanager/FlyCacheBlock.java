package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LoadError;
import com.pelrivan.sys.util.OutOfBoundsError;
import com.pelrivan.sys.util.Tracer;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A block split into 256 subpages. Bytes 0..514 of m_buf are the header: a type byte, the group
 * number as a short, then one short per subpage (1 + 2 + 256 * 2 = 515). Subpage data starts at
 * offset 515.
 */
public class FlyCacheBlock extends Cachable {
	private FlyCacheBlock(int blockNum, int groupNum,RandomAccessFile randomAccessFile, CacheManager cacheManager){
		super(randomAccessFile,PageType.PT_FLYPAGE,blockNum,groupNum, false,cacheManager);
    m_baiStream = new ByteArrayInputStreamWithPos(m_buf);
    m_dInput = new DataInputStream(m_baiStream);

    m_baoStream = new ByteArrayOutputStreamWithPos(m_buf);
    m_dOutput = new DataOutputStream(m_baoStream);
	}
	
  static FlyCacheBlock createNewFlyCacheBlock(int blockNum, int groupNum, RandomAccessFile raf, CacheManager cm){
    FlyCacheBlock fcb = new FlyCacheBlock(blockNum, groupNum, raf, cm);
    
    // In a new layout, subpage 0 spans everything from 515 up to FlyCacheBlock_PERSIST_SIZE. Every
    // other subpage starts at that end, so each has size zero. All subpages start out free.
    fcb.init();

		// for Cachable
		// mark dirty when it is new to flush the first Cached buffer
    fcb.setModified(0, Constant.FlyCacheBlock_TOTAL_OVER_HEAD);

    return fcb;
	}

	private void init() {
    // this is the section where we initialize the PageNode array to be used
    // as attributes [indexing].
    m_start[0] = m_base;
    m_isFree[0] = true;
    subpagenode_checking(m_start[0]);
    m_isSynchronized[0] = false;

    for (int i = 1; i < Constant.FlyCacheBlock_TOTAL_SUBPAGES; i++) {
      m_start[i] = Constant.FlyCacheBlock_PERSIST_SIZE;
      m_isFree[i] = true;
      subpagenode_checking(m_start[i]);
      m_isSynchronized[i] = false;
    }
    // Primes the cached free total; from here on setFree and setAllocated only adjust it.
    getFreeCount();
	}
	
	/**
	 *Retrieve from the file and set the dataInputStream to the buffer to
	 * read data.
	 */
	static FlyCacheBlock retrieveFlyCacheBlock(int blockNum, RandomAccessFile randomFile, CacheManager cm)throws IOException{
		// Group -2 is a placeholder until loadBlockInfo reads the real group number from the
		// header.
		FlyCacheBlock fcb = new FlyCacheBlock(blockNum, Constant.Cachable_INVALID_GROUPID_CODE,randomFile, cm);

		// The buffer must be filled before loadBlockInfo parses its header.
		fcb.copyFromFile();
		fcb.loadBlockInfo();
		fcb.getFreeCount();
		return fcb;
	}
	
	/**
	 *Save the specific content to the buffer
	 */
	void saveBlockInfo() {
		Tracer.trMe("saveBlockInfo");
		try {
			// The header is written from offset 0 in the same layout that loadBlockInfo reads.
			m_baoStream.seek(0);
			m_dOutput.write(PageType.PT_FLYPAGE);
			m_dOutput.writeShort((short) m_groupNum);

			for (int i = 0; i < Constant.FlyCacheBlock_TOTAL_SUBPAGES; i++) {
				// Entries already synchronized are skipped over rather than rewritten, so their
				// bytes in the buffer stay as they are.
				if (m_isSynchronized[i] == false) {
					subpagenode_dataSave(i, m_dOutput);
				} else
					m_baoStream.skip(2);
			}
		} catch (IOException e) {
			throw new PageSystemCorruptError();
		}
		// Marks the whole 515-byte header dirty, which covers any entry written above.
		super.setModified(0, Constant.FlyCacheBlock_TOTAL_OVER_HEAD);
	}

	/**
	 * Copies attributes such as Start[] isFree[], free[] from the 
	 * coming InputStream
	 */
  private void loadBlockInfo() {
      Tracer.trMeMe("loadBlockInfo");
      try {
        // The type byte is read only to step past it.
        m_dInput.readByte(); // read type
        m_groupNum = m_dInput.readShort(); // read group number
        int startPos = 0;

	// load subpage data
        for (int i = 0; i < Constant.FlyCacheBlock_TOTAL_SUBPAGES; i++) {
          // These are defaults only; subpagenode_dataLoad overwrites the start and free flag from
          // the buffer.
          m_start[i] = PageType.getSize(PageType.PT_FLYPAGE);
          m_isFree[i] = true;
          m_isSynchronized[i] = false;
          subpagenode_checking(m_start[i]);
          subpagenode_dataLoad(i, m_dInput);
        }
      } catch (IOException e) {
        throw new LoadError();
      }
    }
    
	public byte readByte(int subPageNum, int pos) {
		if(pos >= getSubSize(subPageNum)) {
			throw new OutOfBoundsError();
		}
		int startPos = m_start[subPageNum];
		return m_buf[startPos + pos];
	}
    
	/**
	 * Grabs len bytes of data from the specified subpage starting at pos.  Data is
	 * written to b starting at start position and grows up.
	 * @return Total number of bytes written into b
	 */
	public int readBytes(int subPageNum, int pos, byte b[], int start, int len) {
		// A read past the subpage end is cut short rather than refused. With subSize 100, pos 90
		// and len 20, 10 bytes are copied and 10 is returned. A pos beyond subSize returns -1.
		int beyond = pos+len;
		int subSize = getSubSize(subPageNum);
		if(pos > subSize)
			return -1;
		int startPos = m_start[subPageNum];

		if(pos+len <= subSize) {
			System.arraycopy(m_buf, startPos+pos, b, start, len);
		  return len;
		}
		else if(pos+len > subSize) {
			int bytesWritten = subSize - pos;
		  System.arraycopy(m_buf, startPos+pos, b, start, bytesWritten);
			return bytesWritten;
		}
		else
      throw new PageSystemCorruptError();
	}
	
	public void writeByte(int subPageNum, int pos, byte b) {
		int startPos = m_start[subPageNum];
		if(getSubSize(subPageNum) <= pos)
			throw new OutOfBoundsError();
		m_buf[startPos + pos] = b;
		// Only the written byte is marked dirty.
		super.setModified(startPos + pos, 1);
	}

	public void writeBytes(int subPageNum, int pos, byte b[], int start, int len) {
		int beyond = pos+len;
		int subSize = getSubSize(subPageNum);
		int startPos = m_start[subPageNum];

		// Unlike readBytes, a write that runs past the subpage end is refused as a whole.
		if(beyond > subSize)
			throw new OutOfBoundsError();
		System.arraycopy(b, start, m_buf, startPos+pos, len);
		super.setModified(startPos+pos, len);
	}
	
	/**
	* For debugging purpose
	*Checks that the number of free subpages is never exactly one.
	*/ 
	private void integrity() {
		int count = 0;
		for(int i = 0; i < Constant.FlyCacheBlock_TOTAL_SUBPAGES; i++) {
			if(m_isFree[i] == true)
				count++;
		}
		if(count == 1) 
			throw new PageSystemCorruptError("There are always more than two subpages free");
	}

	/**
	 *Counts the free subpages of the block.
	 */
	private int numOfFreeSubPage() {
		int count = 0;
		for(int i = 0; i < Constant.FlyCacheBlock_TOTAL_SUBPAGES; i++) {
			if(m_isFree[i] == true)
				count++;
		}
		return count;
	}
		
	/**
	  *Finds a SubPage inside the CacheBlock that has enough space requested by the user.
	  *<code>(the sizeOfSub) >= size</code>
	  *@param size the size of space requested by the user
	  *@result int indicating the subpage number where the request exists
	  */
	int getSubPage(int size) {

		int index, subPageToFind;
		// look for a free SubPage
		for(index = 0; index < Constant.FlyCacheBlock_TOTAL_SUBPAGES; index++) {
			if(m_isFree[index])
			  break;
			else if(index == Constant.FlyCacheBlock_TOTAL_SUBPAGES -1)
				throw new PageSystemCorruptError(" FlyCacheBlock: No space availabe in this FlyCacheBlock");
		}
		// The lowest-numbered free subpage is taken whatever its size; defrag then resizes it to
		// exactly size.
		subPageToFind=index;
		
		defrag(subPageToFind,size);

		setAllocated(subPageToFind);
		// The block keeps one rule: the count of free subpages is never exactly one. If only the
		// last subpage is left free, it is allocated too.
		if (numOfFreeSubPage() == 1) {
      FailUtil.internalAssert(m_isFree[Constant.FlyCacheBlock_TOTAL_SUBPAGES - 1] == true);
      setAllocated(Constant.FlyCacheBlock_TOTAL_SUBPAGES - 1);
		}
		super.setModified(0, Constant.FlyCacheBlock_TOTAL_OVER_HEAD);
		return index;
	}
	
	/**
	 *Returns the size of the given subpage.
	 */
	public int getCurPageSize(int subPageNum) {
		return getSubPageSize(subPageNum);
	}

	public int getSubPageSize(int subPageNum) {
		int subPN = Math.abs(subPageNum);
		if ((subPN >= Constant.FlyCacheBlock_TOTAL_SUBPAGES) || (subPN < 0))
			throw new OutOfBoundsError("FlyCacheBlock:getSubPageSize out of range");
		else
			return getSubSize(subPN);
	}
	
	/**
		* Moves others so that all free2use space is kept in the right hand 
		* side of the array
	  * Suppose start in ascending order and moves the subpage
		*/
	int defrag(int subPageToFind, int allocateSize) {
		int count = 0;
		int collectSoFar = 0;
		byte subArea[] = new byte[PageType.getSize(PageType.PT_FLYPAGE)];

    int index = subPageToFind;
    // This is where the resized subpage will end; moved subpages and the next free one are placed
    // from here on.
    int indexStart = m_start[subPageToFind] + allocateSize;

		//If the choosen one has the space, then only relocate those after it and return
    boolean cond = getSubSize(subPageToFind) > allocateSize;
		// Larger than requested: the allocated subpages that follow move down to indexStart, and
		// the next free one starts right behind them, taking the released bytes. Example: subpage
		// 2 at 515 with size 1000 and a request of 200 gives indexStart 715. An allocated subpage
		// 3 of 50 bytes moves to 715, and free subpage 4 now starts at 765.
		if(cond) {
      if(++index == Constant.FlyCacheBlock_TOTAL_SUBPAGES)
        throw new PageSystemCorruptError("Can't get to the last SubPage");

			while(m_isFree[index] == false) {
        // The size is read before m_start[index] is rewritten, because getSubSize derives it from
        // this start and the next one.
        int allocSize = getSubSize(index);

        // Moved data is staged in subArea and written back in one copy, so a move never overwrites
        // bytes not yet read.
        System.arraycopy(m_buf, m_start[index], subArea, collectSoFar, allocSize);

        m_start[index] = indexStart + collectSoFar;
        m_isSynchronized[index] = false;
        collectSoFar = collectSoFar + allocSize;

        index++;
			}

			//copy the subPage.... to indexStart and onward.
			if (collectSoFar == 0) {
			}
			else
        System.arraycopy(subArea, 0, m_buf, indexStart, collectSoFar - 1 + 1);

			m_start[index] = indexStart + collectSoFar;
			m_isSynchronized[index] = false;
		}
		else
		{ // the subpage is free or the space is already allocated 
      // Equal or smaller: following free subpages are absorbed until exactly allocateSize is
      // reached. Allocated subpages met on the way are moved behind indexStart. A request equal to
      // the current size changes nothing.
      int finalSubPage = getSubSize(index);

			// combine all free successive subpages so that 
      //it can store more bytes.
			while(finalSubPage != allocateSize) {
        index = index+1;
        if (finalSubPage > allocateSize) {
          throw new PageSystemCorruptError("Can not collect more than needed space during defrag");
        } else {
          // get the size of the next sub area
          int temp = getSubSize(index);
          cond = m_isFree[index];
          if(cond) { 
		         int diff = allocateSize - finalSubPage;
		         if (diff <= temp) { // the free subpage covers the rest of the request
              finalSubPage = finalSubPage + diff;
		 			    // now, the allocated size is allocateSize
              if (finalSubPage != allocateSize) {
                throw new PageSystemCorruptError("Now the last SubPage, reqSize should be met");
              }
		 			   } else {// take the whole free subpage and go on
                 finalSubPage = finalSubPage + temp; 
		 		  } 
		 		  m_start[index] = indexStart + collectSoFar;
		 		  m_isSynchronized[index] = false;
            } else {      
	            // b. the index's next page is occupied.
              System.arraycopy(m_buf, m_start[index], subArea, collectSoFar, temp);
              m_start[index] = indexStart + collectSoFar;
              m_isSynchronized[index] = false;
              collectSoFar = collectSoFar + temp;
	        }
        }
        if(index == Constant.FlyCacheBlock_TOTAL_SUBPAGES) {
          throw new PageSystemCorruptError("Not enough space to squeeze");
        }
      }
      if (collectSoFar == 0) {
      }
      else
        System.arraycopy(subArea, 0, m_buf, indexStart,
                               collectSoFar - 1 + 1);
		}

    // Any subpage start may have moved, so the whole block is marked dirty.
    super.setModified(0, PageType.getSize(PageType.PT_FLYPAGE));
		return getSubSize(subPageToFind);
  }

	/**
	 *@result start position of the Sub Page Node in Bytes
	 */ 
	int locationOfSubPageNode(int subPageNum){
		 // Entry i sits after the 1-byte type and the 2-byte group number. For example, subpage 10
		 // is at 3 + 20 = 23.
		 return 3 + subPageNum * 2; // in bytes
	}

	public boolean isFlyCacheBlock() {
		return true;
	}
	
  /**
	 * return total size for all free subpages
	 */
	public int getFreeCount() {
		// -1 means the total has not been computed yet.
		if (m_freeSpace != -1)
			return m_freeSpace;

		int sumSize = 0;
		for (int i = 0; i < Constant.FlyCacheBlock_TOTAL_SUBPAGES; i++) {
			if (m_isFree[i]) {
				sumSize += getSizeOfSub(i);
			}
		}
		m_freeSpace = sumSize;
		return sumSize;
	}

	void setFree(int subPageNode) {
		// Freeing an already free subpage changes nothing.
		if (!m_isFree[subPageNode]) {
			m_freeSpace += getSubSize(subPageNode);
			Tracer.trMeMe("....Deleting Page" + subPageNode);
			m_isFree[subPageNode] = true;
			m_isSynchronized[subPageNode] = false;
		}
	}

	void setAllocated(int subPageNode) {
		// Unlike setFree, allocating an already allocated subpage is an error.
		if (m_isFree[subPageNode]) {
			m_freeSpace -= getSubSize(subPageNode);
			m_isFree[subPageNode] = false;
			m_isSynchronized[subPageNode] = false;
		} else {
			throw new PageSystemCorruptError("allocated the wrong subpage");
		}
	}

	/**
	 * Frees the given subpage. If only one free subpage would remain, the last
	 * subpage is freed as well. Commits at once when no transaction is given.
	 * @param subPageNum subpage to be freed
	 */
	void freeSubPage(PMTransaction pmTransaction,
		int subPageNum) throws IOException {

	Tracer.trMeMe("delete the subpagenum" + subPageNum);

	if (m_isFree[subPageNum]) 
  	throw new PageSystemCorruptError("Allocated SubPageNode is already freed");
  setFree(subPageNum);

 // The last subpage is never freed directly through this method.
 if (subPageNum == Constant.FlyCacheBlock_TOTAL_SUBPAGES -1) 
  	throw new PageSystemCorruptError("Something wrong");

 // A count of one here means only subPageNum is free while the last subpage is allocated. Freeing
 // the last one too makes two free.
 if (numOfFreeSubPage() == 1) {
  FailUtil.internalAssert(m_isFree[Constant.FlyCacheBlock_TOTAL_SUBPAGES - 1] == false);
  setFree(Constant.FlyCacheBlock_TOTAL_SUBPAGES - 1);
 		}
		super.setModified(0, Constant.FlyCacheBlock_TOTAL_OVER_HEAD);
    // With no transaction the change is committed at once; otherwise it stays dirty in the cache.
    if (pmTransaction == null)
			commit();
	}
	
	int getSizeOfSub(int subPageToFind) {
    // Negative numbers count by magnitude. Math.abs(Integer.MIN_VALUE) stays negative and is
    // caught below.
    subPageToFind = Math.abs(subPageToFind);
    if (subPageToFind >= Constant.FlyCacheBlock_TOTAL_SUBPAGES ||
        subPageToFind < 0) {
      throw new PageSystemCorruptError("Index=" + subPageToFind);
    } else if (subPageToFind == Constant.FlyCacheBlock_TOTAL_SUBPAGES -1) {
			// The last subpage runs to the end of the data area, FlyCacheBlock_PERSIST_SIZE.
			return Constant.FlyCacheBlock_PERSIST_SIZE - m_start[subPageToFind];
		}
		else {
			// A size is implied by the next start, so m_start must stay ascending.
			return m_start[subPageToFind + 1] - m_start[subPageToFind] ;
		}
	}

	/**
	*Calculates size of the requested sub page
	*@result total size of space in the subpage
	*/
	int getSubSize(int subPageNum){
		return getSizeOfSub(subPageNum); 
	}

  static boolean isValidSubPageNum(int subPageNum) {
    subPageNum = Math.abs(subPageNum);
    if (subPageNum >= Constant.FlyCacheBlock_TOTAL_SUBPAGES ||
        subPageNum < 0) {
      return false;
    } else {
      return true;
    }
  }
  void deleteTo4K() throws IOException {
    // 4K magic number
    Tracer.trMe("saveBlockInfo");
    try {
      // Only byte 0, the type marker, is overwritten and marked dirty; the rest of the block is
      // left as is.
      m_baoStream.seek(0);
      m_dOutput.write((byte) 0xfe);
    } catch (IOException e) {
    }
    super.setModified(0, 1);
    super.commit();
  }

  boolean isSubPageFree(int subPageNum) {
		return m_isFree[subPageNum];
  }

  public void restoreSubPage(int subPageNum) {
    subPageNum = Math.abs(subPageNum);
    FailUtil.internalAssert(isValidSubPageNum(subPageNum));

    // Restoring a subpage that is already allocated is not an error here.
    if (m_isFree[subPageNum] == true) { // Should set it to false
      setAllocated(subPageNum);
    }

    if (subPageNum == Constant.FlyCacheBlock_TOTAL_SUBPAGES -1) {
      throw new PageSystemCorruptError("Something wrong");
    }

    // This keeps the same rule as getSubPage: never exactly one free subpage.
    if (numOfFreeSubPage() == 1) {
      FailUtil.internalAssert(m_isFree[Constant.FlyCacheBlock_TOTAL_SUBPAGES - 1] == false);
      setAllocated(Constant.FlyCacheBlock_TOTAL_SUBPAGES - 1);
    }
    super.setModified(0, 1);
    try {
      commit();
    } catch (IOException e) {
      throw new PageSystemCorruptError("Can't Restore sub page");
    }
  }
	
	void subpagenode_checking(int n) {
    // Every start must lie between the end of the header and the block size.
    if (n < m_base || n> PageType.getSize(PageType.PT_FLYPAGE)) {
      throw new PageSystemCorruptError("SubPageNode save a SubPageNode m_start:" + n);
    }
	}

	void subpagenode_dataSave(int i, DataOutput dOutput) {
		subpagenode_checking(m_start[i]);
		try{
      // The free flag is kept in bit 15 of the stored short, so a start must fit in 15 bits (below
      // 32768).
      if (m_isFree[i] == true)
				dOutput.writeShort(m_start[i] | 0x8000);
      else
        dOutput.writeShort(m_start[i]);
		}catch(IOException e){ 
			throw new LoadError("SubPageNode.save() Error");
		}
		// The buffer now holds this entry, so saveBlockInfo may skip it.
		m_isSynchronized[i] = true;
	}
	
	void subpagenode_dataLoad(int i, DataInput input) {
		try{
			// readShort sign-extends a set free flag into a negative int; masking with 0x7fff
			// recovers the start.
			m_start[i] = input.readShort();
			if((m_start[i] & 0x8000) == 0x8000) {
				m_start[i] = m_start[i] & 0x7fff;
				m_isFree[i] = true;
			} else {
				m_isFree[i] = false;
			}
		}catch(IOException e){ 
			throw new LoadError("SubPageNode.load() Error");
		}
		subpagenode_checking(m_start[i]);
		m_isSynchronized[i] = true;
	}
	
	int getBaseOffset() {
    // Not meant for this block type: the assertion is always given false.
    FailUtil.internalAssert(false);
    return 0;
	}
	
	// offset of the first subpage, right after the header and subpage node area
	private int m_base = Constant.FlyCacheBlock_TOTAL_OVER_HEAD;
	
	/**
	 * Cached total of free subpage sizes; it stays -1 until getFreeCount computes it.
	 */
	private int m_freeSpace = -1;
	/**
	 * Byte offset of each subpage in m_buf, in ascending order.
	 */
	int[] m_start = new int[Constant.FlyCacheBlock_TOTAL_SUBPAGES];
	boolean[] m_isFree = new boolean[Constant.FlyCacheBlock_TOTAL_SUBPAGES];
	/**
	 * True when the subpage's header entry in m_buf already matches m_start and m_isFree.
	 */
	boolean[] m_isSynchronized = new boolean[Constant.FlyCacheBlock_TOTAL_SUBPAGES];
	
	private ByteArrayInputStreamWithPos m_baiStream;
  private DataInputStream m_dInput;
  private ByteArrayOutputStreamWithPos m_baoStream;
  private DataOutputStream m_dOutput;
  
}
