/*
 * Holds the block numbers of pages of one page type, used as a stack through add and pop. It
 * persists itself to a CacheStream as an int count followed by each block number, and load reads
 * that same layout back, so save, load and calcPersistSize must stay in step. For recovery,
 * emptyForRecovery clears the list and collect_T then appends the block number of each scanned
 * page.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.IntArray;
import com.pelrivan.sys.util.Tracer;

import java.io.IOException;

class CategoryList implements CacheStreamable,RecoverInfoReceiver{

	CategoryList(byte pageType) {
		m_pageType= pageType;       
		m_iaBlockNums = new IntArray(5);
	}
	
    
    /**
     * Appends to the current entries rather than replacing them; a failed count read becomes a
     * PageSystemCorruptError, and a count of zero leaves the list unchanged.
     */
    public void load(CacheStream src) {
        int total;
        try{
            total=src.readInt();
        }catch(IOException e){
            throw new PageSystemCorruptError(" CategoryList::load() the total number is wrong ");
        }
        if(total==0)    return;
        for (int i = 0; i < total; i++) {
            int blockNum=BlockNum.load(src);
            m_iaBlockNums.addElement(blockNum);
        }
    }

    public void save(CacheStream dest) {
    	int total=getTotalPages();
        try{
            dest.writeInt(total);
            for( int i=0;i< total;i++){
                int blockNum=m_iaBlockNums.elementAt(i);
                BlockNum.save(dest,blockNum);
            }
        }catch(IOException e){
            throw new PageSystemCorruptError();
        } 
    }

    /**
     * Four bytes for the count plus one BlockNum size per entry, so three entries give 4 + 3 *
     * BlockNum.calcPersistSize().
     */
    public int calcPersistSize() {
        int size = 4;//4 is the number for storing the number
        for( int i=0;i<getTotalPages();i++){
            m_iaBlockNums.elementAt(i);
            size += BlockNum.calcPersistSize();
        }
        return size;
    }

	byte getPageType() {
		return m_pageType;
	}
    
   void add(int  blockNum) {

        m_iaBlockNums.addElement(blockNum);
    }

    void remove(int  blockNum) {

        int i = m_iaBlockNums.indexOf(blockNum);
        m_iaBlockNums.removeElementAt(i);
    }
    
    /**
     * Takes the most recently added block number, so add and pop act as a stack; popping an empty
     * list throws PageSystemCorruptError.
     */
    int pop() {

        if(m_iaBlockNums.size()==0) throw new PageSystemCorruptError();
    	int blockNum = m_iaBlockNums.lastElement();
        m_iaBlockNums.removeElementAt(m_iaBlockNums.size()-1);
        return blockNum;
    }

    boolean isEmpty() {
        if (m_iaBlockNums.size() > 0) {
            return false;
        } else {
            return true;
        }
    }
    boolean isPageType(byte pageType) {

        if (m_pageType == pageType) {
            return true;
        } else {
            return false;
        }
    }

    int getSIZE() {
        return PageType.getSize(m_pageType);
    }    
    
    /**
     * Stores the given array itself, so later changes made through either reference are shared.
     */
    void setBlockNumVector(IntArray blockNumVector) {
    	m_iaBlockNums = blockNumVector;
    }
    
    IntArray getBlockNumArray() {
    	return m_iaBlockNums;
    }
    
    /**
     * Equality rests on page type alone; the block numbers are not compared.
     */
    static boolean isEqual(CategoryList cya, CategoryList cyb) {

        if (cya.getPageType() == cyb.getPageType()) {
            if (cya.getPageType() == cyb.getPageType()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void dump() {

    	Tracer.trMeMe("Dump the CategoryList");
        for (int i = 0; i < m_iaBlockNums.size(); i++) {
        	int blockNum = m_iaBlockNums.elementAt(i);
            // Starts a new line before every tenth entry, the first included.
            if ((i % 10) == 0) {
                Tracer.trMeMe("\n");
            }
            Tracer.trMeMe(BlockNum.toString(blockNum));
        }
    }
    int getTotalPages(){
        return m_iaBlockNums.size();
    }

   
	public void emptyForRecovery() {
		
		m_iaBlockNums.removeAllElements();	
	}


	public void collect_T(Object info) {
		PageScanInfo psi = (PageScanInfo) info;
		add(psi.m_blockNum);
	}


    private IntArray m_iaBlockNums;
    private byte m_pageType;

}
