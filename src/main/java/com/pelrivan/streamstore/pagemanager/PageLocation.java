/*
 * Identifies where a page lives: a block number, a page-type byte and, for fly pages, a sub-page
 * number kept in one byte. A location is written and read in a fixed order: the block number
 * through BlockNum, then the type byte, then the sub-page byte. The type is checked on both save
 * and load, and the sub-page number is checked on save. A location with block -1 and type 0 counts
 * as null.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LoadError;

class   PageLocation implements DataStreamable  {
    // Constructor
    // /////////////////////////////////////////////////////////////////////////////
    PageLocation( int blockNum, byte pageType, int subPageNum )
    {
        m_blockNum = blockNum;
        m_pageType = pageType;
        // The sub-page number must fit in an unsigned byte, so values above 255 trip the internal
        // assert. For example, 255 is stored as byte -1 and getSubPageNum reports it as 255 again.
        if (subPageNum > 255)
        {
         FailUtil.internalAssert(false);
        }
        m_subPageNum = (byte) subPageNum;
    }

    boolean isSubPage()
    {
      if (m_pageType == PageType.PT_FLYPAGE) return true;
      else return false;
    }

    PageLocation( int blockNum, byte pageType )
    {
        m_blockNum    = blockNum;
        m_pageType    = pageType;
        // The sub-page is set to byte -1, which getSubPageNum reports as 255.
        m_subPageNum  = -1;
    }

    PageLocation( int blockNum )
    {
        m_blockNum = blockNum;
        m_pageType = 0;
        m_subPageNum = -1;
    }

    // Prototype
    // ///////////////////////////////////////////////////////////////////////////
    public Object duplicate()
    {
        // Masking gives 0..255, so stored negative bytes pass the constructor's check against 255.
        return new PageLocation( m_blockNum, m_pageType, m_subPageNum & 0x0FF );
    }

    // Persist
    // //////////////////////////////////////////////////////////////////////////////////////////////
    public  void dataLoad(java.io.DataInput dataInput) {
        m_blockNum = BlockNum.load( dataInput );

        try {
            m_pageType = dataInput.readByte();
            // Type 0 is accepted along with the valid types so that null locations can be loaded.
            if (!PageType.isValidPageType(m_pageType)  && m_pageType != 0 )
                throw new PageSystemCorruptError("PageType is not valid"+m_pageType);

            m_subPageNum = dataInput.readByte();
        } catch (java.io.IOException e) {
            // I/O failures are turned into an unchecked LoadError.
            throw new LoadError( "PageLocation::Load() Error");
        }
    }

    public  void dataSave(java.io.DataOutput dataOutput) {
        // A fly-page location must carry a valid sub-page number before anything is written.
        if (m_pageType == PageType.PT_FLYPAGE && !FlyCacheBlock.isValidSubPageNum(m_subPageNum))
            throw new PageSystemCorruptError("PageLocation:save::subPageNum="+m_subPageNum);

        BlockNum.save( dataOutput, m_blockNum );
        try {
            if (!PageType.isValidPageType(m_pageType)  && m_pageType != 0 )
                throw new PageSystemCorruptError("PageType is not valid"+m_pageType);

           dataOutput.writeByte( m_pageType );
           dataOutput.writeByte( m_subPageNum );
        } catch (java.io.IOException e) {
            throw new LoadError( "PageLocation.save() Error");
        }
    }

    public  int calcPersistSize() {
        return Constant.PageLocation_PERSIST_SIZE;
    }

    byte []  toByteArray()
    {
        byte [] result;
        // The buffer and data stream are shared statics in Constant, so holding the buffer's lock
        // keeps concurrent callers from mixing their bytes. The reset drops any earlier contents.
        synchronized( Constant.PageStreamInfo_bAOS )
        {
            Constant.PageStreamInfo_bAOS.reset();
            this.dataSave( Constant.PageStreamInfo_dAOS );
            result = Constant.PageStreamInfo_bAOS.toByteArray();
        }
        return result;
    }


    // Access
    // ////////////////////////////////////////////////////////////////////////
    int getSubPageNum()
    {
        // Returns the sub-page as unsigned; for example, a stored byte of -56 returns 200.
        return m_subPageNum & 0x0FF;
    }

    void setSubPageNum( int subPage )
    {
        m_subPageNum = (byte)subPage;
    }

    byte getPageType()
    {
        return m_pageType;
    }

    int getBlockNum()
    {
        return m_blockNum;
    }

    void setBlockNum( int blockNum )
    {
        m_blockNum = blockNum;
    }

    public String toString()
    {
        return ">>BN:"+m_blockNum+"@ PT:"+m_pageType+" @"+"SPN:"+m_subPageNum+isSubPage();
    }

    void setPageType( byte pageType )
    {
        m_pageType = pageType;
    }

    boolean isNull()
    {
        // Null needs both block -1 and type 0, but isValid fails if either one holds. A location
        // can therefore be neither null nor valid.
        if (m_blockNum == -1 && m_pageType == 0 )
            return true;
        return false;
    }

    void setNull()
    {
        // The sub-page number is left as it was.
        m_blockNum = -1;
        m_pageType = 0;
    }

    boolean isValid()
    {
        if (m_blockNum == -1 || m_pageType == 0 )
            return false;
        return true;
    }

    PageLocation copy()
    {
        // Passes the raw byte, which widens to a negative int for stored values above 127 and is
        // stored back unchanged.
        return new PageLocation( m_blockNum, m_pageType, m_subPageNum );
    }

    // Member Variable
    // ////////////////////////////////////////////////////////////////////////
    private int   m_blockNum=-1;
    /**
     * Holds an unsigned 0..255 sub-page number as a signed byte, so read it through getSubPageNum.
     */
    private byte  m_subPageNum;
    private byte  m_pageType;
 }
