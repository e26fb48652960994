package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.Tracer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Byte stream laid over a chain of page locations. m_pos is an absolute index that counts from the
 * first header byte. m_base is the header length, so seek and reset positions start at the user
 * data. m_curPageLocation, m_curSubPageNum and m_curOffset locate m_pos inside one page.
 */
public class CacheStreamImpl implements CacheStream {

    /**
     * Opens an existing CacheStream starting at the given PageLocation and
     * reads its header.
     */
    CacheStreamImpl(String note,
                    FreePageListManager freePageListManager,
                    CacheManager cacheManager,
                    PageLocation pl,
                    boolean isMoniter) throws IOException {
        PageLocation curPL = pl.copy();
        m_flags |= STATE_VALID;

        if(isMoniter)
            m_flags |= MONITOR_ON;
            
        curPL.getPageType();

        m_cacheManager = cacheManager;
        m_freePageListManager = freePageListManager;

        //Set the new valid PageLocationChain using on the single valid 
        //PageLocation
        m_vPLChain = new Vector(1, 1);
        // For a large stream the chain starts with only the head location. readStreamHeader
        // appends the rest from the header bytes.
        m_vPLChain.addElement(curPL);

        // Both data streams wrap this object, so every typed read or write goes through this
        // cursor. They must exist before the header is read or written, because both header
        // methods use them.
        m_dIS = new DataInputStream(new CacheInputStream(this));
        m_dOS = new DataOutputStream(new CacheOutputStream(this));

        // Let the base of the cacheStream equal to zero while reading the header
        internalSeek(0);
        // The header length becomes m_base, so all later seeks and resets skip past the header.
        m_base = readStreamHeader(curPL);
    }

    /**
     *  Create a new CacheStream Object based on an existing PageLocationChain
     * 
     */
    CacheStreamImpl(
            String note,
            FreePageListManager freePageListManager, 
            CacheManager cacheManager,
            Vector vPLChain,
            int externalSize,
            boolean isMoniter)
            throws IOException {

        m_flags |= STATE_VALID;
        if(isMoniter)
            m_flags |= MONITOR_ON;

        m_cacheManager = cacheManager;
        // This must be set before writeStreamHeader, because the large header stores it.
        m_externalSize = externalSize;
        m_freePageListManager = freePageListManager;

        //Set the new valid PageLocationChain using on the single valid PageLocation
        m_vPLChain = vPLChain;

        m_dIS = new DataInputStream(new CacheInputStream(this));
        m_dOS = new DataOutputStream(new CacheOutputStream(this));

        internalSeek(0);
        // The header is written through this stream from absolute position 0, and its length
        // becomes m_base.
        m_base = writeStreamHeader();
    }

    /**
     * Read the header of the CacheStream based on its Head PL and return
     * the header size
     */
    private int readStreamHeader(PageLocation curPL) throws IOException {

        //Check the existence of the dataInputStream
        if (m_dIS == null)
            throw new NullPointerException(
                    "The DataInputStream does not exist");

        byte chainSize;
        try{
            // The first header byte is the chain length. It is read as a signed byte, so only
            // chains of up to 127 locations read back as positive.
            chainSize=m_dIS.readByte();
        }catch(IOException e){
            throw new PageSystemCorruptError("Can't read the Counter for PageLocationChain");
        }
        
        // The head page type decides the layout. Page type 1 is valid only with a count of 1.
        switch (getCsType(chainSize, curPL.getPageType())) {
        case SINGLE_SUB_CSTYPE:
            Cachable cachPg = m_cacheManager.getCachable(curPL,isFlag(MONITOR_ON));
            // A single sub-page header is just the count byte, so the user size is the sub-page
            // size minus 1.
            m_externalSize=cachPg.getCurPageSize(curPL.getSubPageNum())-COUNTER_PERSIST_SIZE;
            return COUNTER_PERSIST_SIZE; 
            
        case LARGE_CSTYPE:
            Cachable normalPage=m_cacheManager.getCachable(curPL,isFlag(MONITOR_ON));
            try{
                m_externalSize=m_dIS.readInt();
            }catch(IOException e){
                throw new PageSystemCorruptError("The external size reading Error ");
            }    
            //Get the remaining PageLocationChain from the CacheStream
            if(m_vPLChain==null)
                throw new PageSystemCorruptError("The PageChain is empty");
            // Only chainSize - 1 locations are read, because the head is already in the chain.
            for (int i = 0; i < (chainSize - 1); i++) {
                PageLocation pl = new PageLocation(-1);
                pl.dataLoad(m_dIS);
                m_vPLChain.addElement(pl);
            }
            // This rescans the now complete chain to place the cursor just past the header.
            // m_base has not been assigned yet at this point.
            // 6 bytes for each persisted PageLocation after the head
            int headerSize = COUNTER_PERSIST_SIZE + 4 + (chainSize - 1)
                    * Constant.PageLocation_PERSIST_SIZE;
            internalSeek(headerSize);
            return headerSize;
            
        default:
            throw new PageSystemCorruptError("Can't read out this CacheStream Header problem");
        }
    }

    /**
     * 
     * writing head of the CacheStream resides in the head of all PageLocation
     * 
     *  Writing function
     * 
     */
    private int writeStreamHeader() {
        int chainLength;
        int pageLocaitonStartsToWrite;
        PageLocation headPL=(PageLocation)m_vPLChain.elementAt(0);

        // Page type 1 with more than one location throws here instead of returning a type.
        byte csType = getCsType(m_vPLChain.size(), headPL.getPageType());

        switch (csType) {
        case SINGLE_SUB_CSTYPE:
            // Value 1 is both the single sub-page marker and a chain length of 1.
            chainLength = 1;
            try {
                writeByte(chainLength);
            } catch (IOException e) {
                throw new PageSystemCorruptError(
                        "CacheStreamImpl.writeStreamHeader()");
            }
            return COUNTER_PERSIST_SIZE;
            
        case LARGE_CSTYPE:
            // The count byte holds the full chain length, head included. readStreamHeader relies
            // on this when it reads count - 1 locations.
            chainLength = (byte) m_vPLChain.size();
            // the head PageLocation is not written into the header
            pageLocaitonStartsToWrite = 1;
            try {
                writeByte((byte) chainLength);
                writeInt(m_externalSize);

            } catch (IOException e) {
                throw new PageSystemCorruptError(
                        "CacheStreamImpl.writeStreamHeader()");
            }
            
            //Write the remaining PageLocations into CacheStream
            for (int i = pageLocaitonStartsToWrite; i < m_vPLChain.size(); i++) {
                PageLocation pl = (PageLocation) m_vPLChain.elementAt(i);
                // dataSave writes through this stream and moves the cursor. The return value
                // counts 6 bytes per location.
                pl.dataSave(this);
            }
            // For example, 3 locations give 1 + 4 + 2 * 6 = 17, the same value readStreamHeader
            // computes.
            return COUNTER_PERSIST_SIZE + 4 + //4 for Storing the external size of the CacheStream.
                    (m_vPLChain.size() - 1)
                    * Constant.PageLocation_PERSIST_SIZE;
            
        default:
            dump();
            throw new PageSystemCorruptError("No such CacheStream type"+csType);
        }
    }

    public void writeUTF(String str) throws IOException {
        m_dOS.writeUTF(str);
    }

    public void writeShort(int v) throws IOException {
        m_dOS.writeShort(v);
    }
    public void writeLong(long v) throws IOException {
        m_dOS.writeLong(v);
    }

    public void writeInt(int v) throws IOException {
        m_dOS.writeInt(v);
    }

    public void writeFloat(float v) throws IOException {
        m_dOS.writeFloat(v);
    }

    public void writeDouble(double v) throws IOException {
        m_dOS.writeDouble(v);
    }

    public void writeChars(String s) throws IOException {
        m_dOS.writeChars(s);
    }

    public void writeChar(int v) throws IOException {
        m_dOS.writeChar(v);
    }

    public void writeBytes(String s) throws IOException {
        m_dOS.writeBytes(s);
    }

    public void writeBoolean(boolean v) throws IOException {
        m_dOS.writeBoolean(v);
    }
    
    /**
     * Writes across sub-page boundaries. If an IOException occurs, the cursor is restored, but
     * bytes already written to earlier pages stay there.
     */
    public void write(byte[] b, int off, int len) throws IOException {

        if (len == 0)
            return;

        //Eplore the condition to throw Exception
        if ( isFlag(CS_END))
             throw new EndOfCacheStreamException();
        
        int total = 0;
        PageLocation save_pl=m_curPageLocation;
        Cachable save_cp=m_cacheManager.getCachable(
                                 m_curPageLocation, isFlag(MONITOR_ON));
        int save_curSubPageNum=m_curSubPageNum;
        int save_curOffset=m_curOffset;        
        int save_pos=m_pos;
        try{
            while (total < len) {	
                Cachable normalPL=save_cp;
                // Each chunk is limited by the room left in the current sub-page. For example,
                // with size 100, offset 90 and 30 bytes to write, 10 bytes go here and the other
                // 20 go on the next page.
                int lenToWrite = 
                    Math.min(normalPL.getCurPageSize(m_curSubPageNum)-m_curOffset, 
                    		    len-total);
                    normalPL.writeBytes(m_curSubPageNum, m_curOffset, 
                    		                 b , off+total , lenToWrite);
                total += lenToWrite;
                moveForward(lenToWrite);
                // moveForward may have switched to another location, so the page is fetched again.
                save_cp=m_cacheManager.getCachable(
                      m_curPageLocation, isFlag(MONITOR_ON));
            }
        }catch(IOException ie){
            m_curPageLocation=save_pl;
            m_pos=save_pos;
            m_curSubPageNum=save_curSubPageNum;
            m_curOffset=save_curOffset;
            throw ie;
        }
    }
    
    public void write(byte[] b) throws IOException{
        write(b, 0, b.length);
    }
    
    /**
     * moveForward keeps the offset inside the page that holds m_pos, so a single byte needs no
     * boundary check.
     */
    public void write(int b) throws IOException {

        //Eplore the condition to throw Exception
        if (isFlag(CS_END))
             throw new EndOfCacheStreamException();
        
        Cachable cp=getCurrentCachable();
        cp.writeByte(m_curSubPageNum,m_curOffset, (byte) b);
        moveForward(1);
    }
    
    Cachable getCurrentCachable() throws IOException{
        return m_cacheManager.getCachable(m_curPageLocation, isFlag(MONITOR_ON));
    }
    
    public int skipBytes(int n) throws IOException {
        //Eplore the condition to throw Exception
        if (isFlag(CS_END))
             throw new EndOfCacheStreamException();
        
        // Moving past the end clamps the position and sets CS_END. The method still returns n.
        moveForward(n);
        return n;
    }
    
    public void writeBytes(byte[] b, int off, int len) throws IOException {
        write(b, off, len);
    }
    
    public void writeByte(int b) throws IOException {
        //Eplore the condition to throw Exception
        if (isFlag(CS_END))
            throw new EndOfCacheStreamException();

        getCurrentCachable().writeByte( m_curSubPageNum, m_curOffset, (byte) b);
        moveForward(1);
    }
    
    public int readUnsignedShort() throws IOException {
        return m_dIS.readUnsignedShort();
    }

    public int readUnsignedByte() throws IOException {
        return m_dIS.readUnsignedByte();
    }

    public String readUTF() throws IOException {
        return m_dIS.readUTF();
    }

    public short readShort() throws IOException {
        return m_dIS.readShort();
    }

    public long readLong() throws IOException {
        return m_dIS.readLong();
    }

    public String readLine() throws IOException {
        return m_dIS.readLine();
    }

    public int readInt() throws IOException {
        return m_dIS.readInt();
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        m_dIS.readFully(b, off, len);
    }

    public void readFully(byte[] b) throws IOException {
        m_dIS.readFully(b);
    }

    public float readFloat() throws IOException {
        return m_dIS.readFloat();
    }

    public double readDouble() throws IOException{
        return m_dIS.readDouble();
    }
    
    /**
     * Reads a two byte char
     */
    public char readChar() throws IOException{
        return m_dIS.readChar();
    }
    
    public boolean readBoolean() throws IOException{
        return m_dIS.readBoolean();
    }
    
    public int readBytes(byte[] b, int off, int len) throws IOException {
        try {

            if (len == 0)
                return 0;

            int lenToRead = len;
            // Returns -1 only when already at the end before reading anything.
            if (isFlag(CS_END))
                return -1;
            
            Cachable cp=m_cacheManager.getCachable(
                                          m_curPageLocation, isFlag(MONITOR_ON));
            
            while (lenToRead > 0) {

            	int result=cp.readBytes(m_curSubPageNum, m_curOffset,b , off, lenToRead); 
            	// A result of 0, or one larger than requested, does not move the cursor. A
            	// negative result means the page is corrupt.
            	if(result > lenToRead || result<=0){
            		if(result<0){
            			throw new PageSystemCorruptError();
            		}
            	}else{
            		moveForward(result);
            		lenToRead -= result;
            		off+=result;
            	}
            	// Reaching the end returns the partial count. Ending with nothing read is treated
            	// as corruption.
            	if (isFlag(CS_END)){
                int actRead=len-lenToRead;
                if(actRead==0){
                	dump();
                    throw new PageSystemCorruptError("There must be some bytes to read");
                }    
            	return actRead;
            	}
            	
            	cp = m_cacheManager.getCachable(
                                         m_curPageLocation, isFlag(MONITOR_ON));
            }
            return len;
        }catch(ArrayIndexOutOfBoundsException e){
            throw new PageSystemCorruptError("Page read out of range");
        }
    }

    public byte readByte() throws IOException {

        // Returns -1 at the end and does not move the cursor.
        if (isFlag(CS_END))
            return -1;

        Cachable normalPL=m_cacheManager.getCachable(
        		                             m_curPageLocation, isFlag(MONITOR_ON));
        byte result= normalPL.readByte( m_curSubPageNum, m_curOffset);
        moveForward(1);
        return result;
    }

    /**
     * Move the current position for LenToMove Bytes, real implemenation
     *
     */
    private void moveForward(int lenToMove) throws IOException {

        // This is the absolute position of the current page's first byte. For example, m_pos 130
        // with m_curOffset 30 gives 100.
        int containerSize =
          m_pos + 1 - (m_curOffset + 1);
        m_pos += lenToMove;

        Cachable curPage;
        int startingPLIndex;
        
        //Curtent Cachable PageLocationChain in for Maintaining
        PageLocation tempPL;
        PageLocation curPL = m_curPageLocation;

        // The current location must be in the chain. The scan only moves forward from it.
        startingPLIndex = m_vPLChain.indexOf(curPL);
        if (startingPLIndex < 0) {
            throw new PageSystemCorruptError("m_curOffset" + m_curOffset);
        }
        int containSize;
        int subPageNum;

        for (int i = startingPLIndex; i < m_vPLChain.size(); i++) {
            tempPL = (PageLocation) m_vPLChain.elementAt(i);
            // PT_FLYPAGE uses its own sub-page number. Every other type is measured as sub-page
            // 1.
            if (tempPL.getPageType()==PageType.PT_FLYPAGE) {
                curPage = m_cacheManager.getCachable(tempPL,isFlag(MONITOR_ON));
                subPageNum = tempPL.getSubPageNum();
                containSize = curPage.getCurPageSize(subPageNum);
            } else {
            	subPageNum=1;
                curPage = m_cacheManager.getCachable(tempPL, isFlag(MONITOR_ON));
                containSize = curPage.getCurPageSize(subPageNum);
            }
            // For example, a page starting at 100 with size 50 holds positions 100 to 149, so
            // m_pos 149 stays on it.
            if ((containerSize + containSize) >= m_pos + 1) {

                //Move the current CachePage.
                m_curPageLocation = tempPL;
                m_curSubPageNum = subPageNum;
                
                //Set the curOffset from the tail of the container page
                m_curOffset = (m_pos + 1) - containerSize-1;
                return;
            }
            containerSize += containSize;
        }

        // Past the last page, m_pos is clamped to the final byte and CS_END is set. The cursor
        // location fields keep their previous values.
        if((containerSize)<(m_pos+1)){
           m_flags |=CS_END;
           m_pos=containerSize-1;
        }
        
    }
    
    public void seek(int offset) throws IOException{
    	// The offset is relative to the user data. For example, with m_base 17, seek(0) goes to
    	// absolute position 17.
    	internalSeek(m_base+offset);
    }

    private void internalSeek(int pos) throws IOException{
      if(isFlag(CS_END)){
      	// Seeking always clears the end state, so a stream at its end can be repositioned.
      	m_flags &=(~ CS_END);
      }
      m_pos=pos;
      Cachable curPage;
      int containerSize=0;
      int containSize;
      int subPageNum;
      //Curtent Cachable PageLocationChain in for Maintaining
      PageLocation curPL;

      // Unlike moveForward, the scan starts from the head, so any position can be reached.
      for(int i=0;i<m_vPLChain.size();i++){
          curPL=(PageLocation)m_vPLChain.elementAt(i);
          curPage=m_cacheManager.getCachable(curPL,isFlag(MONITOR_ON));
          if(curPL.getPageType()==PageType.PT_FLYPAGE){
            subPageNum=curPL.getSubPageNum();              
            containSize = curPage.getCurPageSize(subPageNum);
          }else{
            subPageNum=1;
            containSize = curPage.getCurPageSize(subPageNum);
          }    
          if((containerSize+containSize)>=(m_pos+1)){
            m_curSubPageNum=subPageNum;
            m_curOffset=m_pos-containerSize;
            m_curPageLocation=curPL;
            return;
          }    
          containerSize+=containSize;
      }
    	
        if((containerSize)<(m_pos+1)){
            if(isFlag(CS_END)){
             dump();
             throw new PageSystemCorruptError("Can not be at the end of CacheStream twice here"+isFlag(CS_END));
            }
            // A target beyond the chain sets CS_END and clamps m_pos to the last byte.
            m_flags |=CS_END;
            m_pos=containerSize-1;
          }
    }
    
    public void flushing(PMTransaction t) throws IOException {

        //Step 1: to find curCurrentCachables associated with Current PLCVector
        Vector cachableVector =
            m_cacheManager.getCachableChain(m_vPLChain,isFlag(MONITOR_ON));

        //Step 2: Get and Flush these curCurrentCachables one by one
        for (int i = 0; i < cachableVector.size(); i++) {
            Cachable curCachable = (Cachable) cachableVector.elementAt(i);
            curCachable.flushing(t);
        }
    }

    public Vector getPLCVector() {
        return m_vPLChain;
    }

    public PageLocation getStartingPageLocation(){
        return PageLocationChain.getHead(m_vPLChain).copy();
    }

    public PageLocation getStartingPageLocationCopy(){
        return (PageLocation)PageLocationChain.getHead(m_vPLChain).duplicate();
    }

    public void reset() throws IOException{
    	internalSeek(m_base);
    }
    
    public Vector getCachableChain() throws IOException {
        return m_cacheManager.getCachableChain(m_vPLChain,isFlag(MONITOR_ON));
    }

    /**
     * notification that you done with this cache stream.   So I will giving pages
     * back to the free list.  
     */
    public void deleting(PMTransaction t) throws IOException {
            
        // Pages go back to the free list once. A second call throws.
        if(isFlag(STATE_VALID)){
                
            /** clean up all pages */
            Tracer.trMe("...Delete CacheStream ....");

            m_cacheManager.freePageLocationChain(
                t, m_freePageListManager,
                m_vPLChain
                );
            m_flags &=(~STATE_VALID);
        }else if(isFlag(STATE_VALID)==false){
            throw new PageSystemCorruptError(
                         "CacheStream can't be deleted twice");
        }
    }

    //
    // Returns the size of the cache stream, excluding the header bytes
    // in front of the user data
    //
    public int chainSize() throws IOException {

        int totalSize = 0;
        PageLocation curPL;

        for (int i = 0; i < m_vPLChain.size(); i++) {
            curPL = (PageLocation) m_vPLChain.elementAt(i);
            Cachable curPage = m_cacheManager.getCachable(curPL,isFlag(MONITOR_ON));
            if (curPL.getPageType()==PageType.PT_FLYPAGE) {
                totalSize += curPage.getCurPageSize(curPL.getSubPageNum());
            } else {
                totalSize += curPage.getCurPageSize(1);
            }
        }
        
        /* account for my base offset - my user data offset inside the cache stream. */
        
        totalSize -= m_base;

        return totalSize;
    }

    public void copy(CacheStream target) throws IOException {
        // The buffer is sized by this stream's user length. That many bytes are read from target
        // at its current position and written here at this cursor.
        byte[] b = new byte[chainSize()];

        try {
            target.readFully(b);
            writeBytes(b, 0, b.length);
            return;

        } catch (IOException ie) {
            throw new PageSystemCorruptError("Copy Error");
        }
    }

    /**
     * For the small object, we only use a single cache page; For the big cacheStream we 
     * use several paes to hold it. When  the type of that cache page is normal, we can only
     * use one page to hold the big stream
     * @param size is the size of the page Location Chain
     * @return the number representing the type, can be SINGLE_SUB_CSTYPE or LARGE_CSTYPE
     */
    public byte getCsType(int size, byte pageType) {
        // Every type other than 1 gives LARGE_CSTYPE whatever the chain size.
        if (pageType == PageType.PT_FLYPAGE) {
            //one-one mapping from cacheStream page        
            if (size==1)
            		return SINGLE_SUB_CSTYPE;
            else
                throw new PageSystemCorruptError(" The number of CachePage is less than one with count"+size+
                                                "and pageType "+PageType.getTypeName(pageType));  
        }
        return LARGE_CSTYPE;
    }
    
    public void dump(){
    	System.out.println(">>m_externalSize:"+m_externalSize);
    	System.out.println(m_curPageLocation.toString());
    	System.out.println(">>m_curSubPageNum:"+m_curSubPageNum);
    	System.out.println(">>m_curOffset:"+m_curOffset);
    	System.out.println(">>m_base:"+m_base);
      	System.out.println(">>m_pos:"+m_pos);
      	System.out.println(">>m_isEndOfCacheStream:"+isFlag(CS_END));
    }
    
    public String getLabel(){
    	return "";
    }
    
    /**
     * Lazy counting of the external size of cache stream, lazy meaning dont count it twice.
     *  
     * The external size of the cache stream is the size of the cache stream minus my internal base offset.
     *  
     * @see com.pelrivan.streamstore.pagemanager.CacheStream#getUserDefinedSize()
     */
    public int getUserDefinedSize() throws IOException {
        // A value of -1 means not yet known. Only a single sub-page stream computes it lazily. A
        // large stream always gets it from its header or constructor.
        if(m_externalSize==-1){
            int size = m_vPLChain.size();
            PageLocation headPL=(PageLocation)m_vPLChain.elementAt(0);
            byte csType = getCsType(size, headPL.getPageType());
            switch (csType) {
            case SINGLE_SUB_CSTYPE:
                Cachable normalPage=
                    m_cacheManager.getCachable(
                                  headPL,isFlag(MONITOR_ON));
                m_externalSize=normalPage.getCurPageSize(headPL.getSubPageNum()) - m_base;
                return m_externalSize;

            case LARGE_CSTYPE:
            	FailUtil.internalAssert(false);
                return m_externalSize;
                
            default:
            	throw new PageSystemCorruptError();
            }
        }
        		
        return m_externalSize;

    }

    private boolean isFlag(byte flagName){
      // All flags are positive bits below 0x80, so a result above zero means the bit is set.
      if((m_flags&flagName)>0){
      	return true;
      }else{
      	return false;
      }
    }
    
    public void getSinglePageStream(DataIOStream dataIOStream) throws IOException{
      // Only a one-location chain is accepted. The buffer start is the current offset plus the
      // page's base offset.
      FailUtil.assertCondition(m_vPLChain.size() ==1, "Only supports single page requests."); 
      PageLocation pl=(PageLocation)m_vPLChain.elementAt(0);
      Cachable normalPage=m_cacheManager.getCachable(pl, isFlag(MONITOR_ON));
      dataIOStream.setBuffer(normalPage.m_buf, m_curOffset+normalPage.getBaseOffset());
     }
    
    /**
     * A value of -1 means not yet computed. See getUserDefinedSize.
     */
    private int m_externalSize=-1;    
    private PageLocation m_curPageLocation;
    int m_base;
    /**
     * Absolute position, header included.
     */
    int m_pos;
     
    private int m_curSubPageNum;
    /**
     * Offset inside the current sub-page.
     */
    private int m_curOffset;
    private CacheManager m_cacheManager;   
    private FreePageListManager m_freePageListManager;
    private DataInputStream m_dIS;
    private DataOutputStream m_dOS;
    private Vector m_vPLChain;
    private byte m_flags = 0;
    
    //The state MONITOR_ON tells that the current CacheStream Keeps its own monitor for parallel processing.
    private static final byte MONITOR_ON = 0x01;
    
    //The state CS_END tells that the current CacheStream reached at its END.
    private static final byte CS_END = 0x02;
    
    //The state STATE_VALID tells that the current CacheStream is still valid not deleed.    
    private static final byte  STATE_VALID = 0x04;
    
    public static final int NORMAL_PAGE_EXTRA_PERSIST_SIZE = 4;
    /**
     * Size of the chain count byte at the start of every header.
     */
    public static final int COUNTER_PERSIST_SIZE = 1;
    
    static final byte SINGLE_SUB_CSTYPE=1;
    static final byte LARGE_CSTYPE=2;
}
