/*
 * Holds the byte sizes, offsets, flag codes and limits the page manager uses to lay out and read
 * its persisted parts. Most are compile-time ints, and several are built from the SIZE_ primitives
 * or from each other, so changing one value moves every value derived from it. Two members are
 * shared mutable state rather than constants: a single 14-byte output buffer with a
 * DataOutputStream over it, and a non-final start block number.
 */
package com.pelrivan.streamstore.pagemanager;

import java.io.DataOutputStream;

public class Constant
{
    public static final int SIZE_INT   = 4;
    public static final int SIZE_BYTE  = 1;
    public static final int SIZE_SHORT = 2;

	public static final int SPFL_INIT_ENTRIES            = 100;
    public static final int SPFL_INIT_PERSIST_SIZE     = 604;

    public static final int PageType_PERSIST_SIZE      = SIZE_BYTE;
    public static final int BlockNum_PERSIST_SIZE      = SIZE_INT;
    public static final int VersionNum_PERSIST_SIZE    = SIZE_INT;
    public static final int PageLocation_PERSIST_SIZE  = 6;
    public static final int GenId_PERSIST_SIZE         = SIZE_INT;

    /**
     * Page Stream Information Part
     */
    public static final int PageStreamInfo_PERSIST_SIZE = 14;
    /**
     * One static buffer sized exactly PageStreamInfo_PERSIST_SIZE (14 bytes), so every caller that
     * writes page stream info through it shares this same instance.
     */
    public static final ByteArrayOutputStreamWithPos PageStreamInfo_bAOS  = new ByteArrayOutputStreamWithPos( new byte[PageStreamInfo_PERSIST_SIZE] );
    /**
     * Gives typed int, short and byte writes into the shared 14-byte buffer above.
     */
    public static final DataOutputStream PageStreamInfo_dAOS  = new DataOutputStream( PageStreamInfo_bAOS );
    /**
     * Two ints, so 4 * 2 = 8 bytes.
     */
    public static final int PageStreamId_PERSIST_SIZE = SIZE_INT * 2;
    public static final int PageLocationChain_Counter_PERSIST_SIZE = SIZE_SHORT;

    /**
     * GroupId Part
     */
    public static final int GroupId_PERSIST_SIZE = SIZE_SHORT;

    /**
     * Category List Part
     */
    public static final int CategoryList_INIT_ENTRIES      = 10;
    public static final int CategoryList_INIT_PERSIST_SIZE = 64;

    /**
     * NPFLBasic (Global Free Page List and Global Free Block List) Part
     */
	public static final int    NPFL_INIT_CATEGORIES = 5;
    /**
     * 5 categories times 64 bytes each gives 320 bytes.
     */
    public static final int    NPFL_INIT_PERSIST_SIZE = NPFL_INIT_CATEGORIES * CategoryList_INIT_PERSIST_SIZE;

    /**
     * Boot Part
     */
    public static final int Boot_SSID_PERSIST_SIZE         = SIZE_BYTE;
    public static final int Boot_VersionNum_PERSIST_SIZE   = SIZE_BYTE;
    public static final int Boot_FLAG_PERSIST_SIZE         = SIZE_BYTE;
    /**
     * The built-in description is 16 ASCII bytes. FileHeader.calcPersistSize counts this value,
     * while load and save use the length of the description array itself.
     */
    public static final int Boot_FileDescription_BYTE_COUNT = 16;    // hardcoded "BlueStream Test1"

    // Boot Flag values
    public static final int Boot_FLAG_CLOSE                = 2; // normal closed
    public static final int Boot_FLAG_OPEN                 = 1; // not normal closed
    public static final int Boot_FLAG_INCOMMIT             = 3; // redo logging

    // Boot block position information
    public static final int Boot_HEADER_SIZE               = 19;
    public static final int Boot_CS_SIZE                   = 31;
    /**
     * 1 + 1 = 2, because the flag byte follows the ssid and version bytes. FileHeader seeks to
     * this offset when it rewrites only the flag.
     */
    public static final int Boot_FLAG_POS                  = Boot_SSID_PERSIST_SIZE + Boot_VersionNum_PERSIST_SIZE;
    /**
     * The master section starts immediately after the 19-byte header.
     */
    public static final int Boot_GroupMaster_MASTERCS_POS  = Boot_HEADER_SIZE;
    public static final int Boot_CommitLog_PL_POS          = 25;
    /**
     * This is not final, so unlike the values around it, it can be reassigned at run time.
     */
    public static int Boot_START_BLOCK_NUMBER              = 0;

    /**
     * GroupMaster Part
     */

    // GroupMaster Static Constants
	public static final int    GroupMaster_INIT_GROUPS = 16;
    public static final int    GroupMaster_MAX_GROUPS  = 32000;

    /**
     * GroupMaster Part File General Information
     */
    // GroupMaster Part Information
    public static final int    GroupMaster_SLAVECS_POS_IN_MASTERCS = 0;
    /**
     * 4 + 2 = 6 bytes into the section.
     */
    public static final int    GroupMaster_GROUPS_COUNTER_POS = SIZE_INT +
                                                         SIZE_SHORT;
    public static final int    GroupMaster_GROUPS_COUNTER_PERSIST_SIZE = SIZE_SHORT;

    // MASTERCS "INIT_PERSIST_SIZE" Information
    public static final int GroupMaster_MASTERCS_INIT_PERSIST_SIZE = 104;
    public static final int GroupMaster_SLAVECS_INIT_PERSIST_SIZE = 924;

    // INIT_PERSIST_SIZE GROW_STEP
    public static final int   GroupMaster_MASTERCS_GROW_STEP = 1 * GroupMaster_MASTERCS_INIT_PERSIST_SIZE;
    public static final int   GroupMaster_SLAVECS_GROW_STEP  = 1 * GroupMaster_SLAVECS_INIT_PERSIST_SIZE;

    /**
     * Group Part File General Information
     */

    // Static Constants
	public static final int    Group_INIT_GROUPLET_DIRECTORY_SIZE  = 10;
    public static final int    GroupLet_Directory_INIT_PERSIST_SIZE = 62;
    public static final int    Group_GROUPLET_DIRECTORY_COUNTER_PERSIST_SIZE = SIZE_INT;

    // Group Part File Information
    public static final int    Group_SLAVECS_POS_IN_MASTERCS         = 0;
    public static final int    Group_GROUPLET_DIRECTORY_COUNTER_POS    = 6;
    /**
     * 6 + 4 = 10, so directory entries begin right after the 4-byte counter.
     */
    public static final int    Group_GROUPLET_DIRECTORY_START_POS      = Group_GROUPLET_DIRECTORY_COUNTER_POS +
                                                                 Group_GROUPLET_DIRECTORY_COUNTER_PERSIST_SIZE;

    // Group Part File Persistent Size
    public static final int    Group_MASTERCS_INIT_PERSIST_SIZE    = 72;
    public static final int    Group_SLAVECS_INIT_PERSIST_SIZE     = 604;

    public static final int   Group_SLAVECS_GROW_STEP             = 1 * Group_SLAVECS_INIT_PERSIST_SIZE;

   /**
    * GroupLet Part
    */

    public static final int GroupLet_MAX_ENTRIES = 290;
    public static final int GroupLet_COUNT_START = 0;

    public static final int GroupLet_PERSIST_SIZE = 4064;

    /**
     * GroupLetDirectory Part
     */
    public static final int GroupLetDirectory_INVALID_GROUPLET_NUM = -1;

    /**
     * FlushMonitor Part
     */
    public static final int    FlushMonitor_REGION_SIZE    = PageType.getSize( PageType.PT_FLYPAGE ) / 4;

    /**
     * Cachable Part
     */
    public static final int    Cachable_FLAG_POS           = 0;
    public static final int    Cachable_FLAG_PERSIST_SIZE  = 3;

    /**
     * These are two distinct negative codes.
     */
    public static final int    Cachable_GLOBAL_GROUPID_CODE    = -1;
    public static final int    Cachable_INVALID_GROUPID_CODE   = -2;

	/**
	 * Cache Block Part
	 */
	public static final int  FlyCacheBlock_TOTAL_SUBPAGES  		= 256;
	public static final int  FlyCacheBlock_PERSIST_SIZE    		= PageType.getSize( PageType.PT_FLYPAGE );
	/**
	 * 2 bytes per subpage header times 256 subpages gives 512 bytes.
	 */
	public static final int  FlyCacheBlock_SUBPAGE_HEADERS_PERSIST_SIZE = SIZE_SHORT * FlyCacheBlock_TOTAL_SUBPAGES;
	public static final int  FlyCacheBlock_SPECIFIC_OVER_HEAD_SIZE = FlyCacheBlock_SUBPAGE_HEADERS_PERSIST_SIZE;
	public static final int  FlyCacheBlock_TOTAL_OVER_HEAD 		= 515;


	public static final int  MAX_POOL_SIZE 					= 15;
	public static final int  DEFAULT_CACHE_BLOCKSIZE			= PageType.getSize( PageType.PT_4K );
	public static final int  MIN_BLOCKNUM  					= 0;
	public static final int  MAX_BLOCKNUM  					= 0x40000000; // == 2^30
	/**
	 * -1 lies below MIN_BLOCKNUM, outside the range from MIN_BLOCKNUM to MAX_BLOCKNUM.
	 */
	public static final int  INVALID_BLOCKNUM  				= -1;

	/**
	 * PageManager The constants refer to the runMode of the PageManager
	 */
	public static final int  PageManager_NORMAL_MODE 			= 1;
	public static final int  PageManager_RECOVER_MODE 			= 2;

	/**
	 * PageManager The constants refer to the Invalid transationId of the
	 * PageManager
	 */
	public static final int PageManager_INVALID_TRANID 		= -1;

	/**
	 * PageStreamController states
	 */
	public static final int PageStreamController_STATE_INVALID  = 0;
	public static final int PageStreamController_STATE_NORMAL   = 1;
	public static final int PageStreamController_STATE_RESERVED = 2;

	/**
	 * CacheStreamImpl states
	 */
	public static final int CacheStreamImpl_STATE_VALID   = 0;
	public static final int CacheStreamImpl_STATE_INVALID = 1;


	/**
	 * GenId Part
	 */
	public static final int GenId_INVALID_GEN_NUM = -1;
	public static final int GenId_START_NUM       = 0;

	/**
	 * PageStreamLock Part
	 */
	public static final int PageStreamLockLock_LockType_PERSIST_SIZE = SIZE_BYTE;

	/**
	 * PMTransaction Part
	 */

	// this is the counter size
	public static final int PMTransaction_COUNTER_PERSIST_SIZE = SIZE_SHORT;

} // Constant
