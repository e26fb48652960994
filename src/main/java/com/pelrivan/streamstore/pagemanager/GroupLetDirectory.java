/*
 * Keeps a Group's ordered list of GroupLets, each covering a fixed-size block of page-stream entry
 * ordinals, and maps an entry ordinal to its GroupLet and slot for the free, lock and
 * directory-entry calls. The list is either pre-filled by createGroupLetDirectory or left empty by
 * getEmptyGroupLetDirectory so that load can fill it. save writes it as a count followed by one
 * PageLocation per GroupLet. createPageStreamId searches pooled GroupLets, then the whole list,
 * and grows the list when both fail. The LRU ResourcePool tracks GroupLets given entry arrays by
 * getFreeGroupLetEntries, and its capacity bounds how many such arrays exist before they are
 * recycled.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IntegerWrap;
import com.pelrivan.sys.util.ResourcePool;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class GroupLetDirectory implements CacheStreamable, Statisticable, PageMarking
{
	// Data Members
	PageManagerImpl m_pageManagerImpl = null;

	/**
	 * Vector of GroupLet where each element's index equals the ordinal it was constructed with, so
	 * index i covers entry ordinals from entriesBase(i) up to entriesBase(i+1)-1.
	 */
	Vector m_groupLetDirectory;
	Group m_group;
	private final static int MAX_RESPOOL = 50;
	/**
	 * LRU pool, capped at MAX_RESPOOL, of GroupLets that were handed an entries array by
	 * getFreeGroupLetEntries; createPageStreamId tries these first.
	 */
	ResourcePool m_resPool = new ResourcePool(MAX_RESPOOL); // GroupLetDirectory use
	DataIOStream m_dios = new DataIOStream();

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	private GroupLetDirectory(Group group, PageManagerImpl pageManagerImpl)
	{
		m_pageManagerImpl = pageManagerImpl;
		m_groupLetDirectory = new Vector();
		m_group = group;
	} // GroupLetDirectory()

	/**
	 * Appends Group_INIT_GROUPLET_DIRECTORY_SIZE new GroupLets with ordinals 0 upward, so it
	 * expects an empty list.
	 */
	void initCreate()
	{
		GroupLet theGroupLet = null;

		for (int i=0; i < Constant.Group_INIT_GROUPLET_DIRECTORY_SIZE; i ++)
		{
			theGroupLet = new GroupLet(this, i, m_pageManagerImpl);
			m_groupLetDirectory.addElement(theGroupLet);
		} // for
	} // initCreate()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	static GroupLetDirectory createGroupLetDirectory(Group group, PageManagerImpl
		pageManagerImpl) throws IOException
	{
		GroupLetDirectory newGroupLetDirectory = new GroupLetDirectory(group, pageManagerImpl);
		newGroupLetDirectory.initCreate();
		return newGroupLetDirectory;
	} // createGroupLetDirectory()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	static GroupLetDirectory getEmptyGroupLetDirectory(Group group, PageManagerImpl pageManagerImpl)
	throws IOException
	{
		// Returns a directory with no GroupLets, which is the state load asserts before reading.
		return new GroupLetDirectory(group, pageManagerImpl);
	} // getEmptyGroupLetDirectory()

	// --------------------------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------------
	public void save(CacheStream cacheStream)
	{
		try {
			GroupLet groupLet = null;
			PageLocation pageLocation = null;

			// Layout is a count and then one fixed-size PageLocation per GroupLet, which
			// calcPersistSize and updateGroupLetDirectory's offset arithmetic both depend on.
			cacheStream.writeInt(m_groupLetDirectory.size());

			for (int i=0; i< m_groupLetDirectory.size(); i++) {
				groupLet = (GroupLet) m_groupLetDirectory.elementAt(i);
				if (groupLet.isAllocated())
				{
					pageLocation = groupLet.getMasterCacheStream().getStartingPageLocation();
				}
				else
				{
					// An unallocated GroupLet still takes a slot, written as a null location, so
					// slot positions stay aligned with GroupLet ordinals.
					pageLocation = new PageLocation(-1);
					pageLocation.setNull();
				}
				pageLocation.dataSave(cacheStream);
			} // for
		} catch (IOException e) {
			throw new PageSystemCorruptError("Can't save() for GroupLetDirectory");
		} // try
	} // save()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	public void load(CacheStream cacheStream)
	{
		GroupLet groupLet = null;
		PageLocation pageLocation = null;

		int sz = 0;

		try {
			sz = cacheStream.readInt();
		} catch (IOException e) {
			throw new PageSystemCorruptError("Can't read Int");
		} // try

		// Loading onto a non-empty list would give two GroupLets the same ordinal, hence the
		// assertion.
		FailUtil.internalAssert(m_groupLetDirectory.size() == 0);

		for (int i=0; i< sz; i++)
		{
			pageLocation = new PageLocation(-1);
			pageLocation.dataLoad(cacheStream);
			// Each stored location, including null ones written by save, is handed to setAllocated
			// on a GroupLet whose ordinal is its position in the stream.
			groupLet = new GroupLet(this, i, m_pageManagerImpl);
			groupLet.setAllocated(pageLocation);
			m_groupLetDirectory.addElement(groupLet);
		} // for
	} // load()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	public int calcPersistSize()
	{
		// Must match what save writes: the counter plus PageLocation_PERSIST_SIZE per GroupLet.
		return Constant.Group_GROUPLET_DIRECTORY_COUNTER_PERSIST_SIZE + Constant.PageLocation_PERSIST_SIZE * m_groupLetDirectory.size();
	} // calcPersistSize()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	int getEntriesCount()
	{
		// Counts the GroupLets that are allocated before the first unallocated one and treats all
		// of them but the last as full. For example, with three leading allocated GroupLets whose
		// last has 7 allocated entries, the result is 2 * GroupLet_MAX_ENTRIES + 7. An empty
		// directory, or one whose first GroupLet is unallocated, gives 0.
		int numGroupLets = numOfAllocatedGroupLet();
		if (numGroupLets == 0)
			return 0;

		int NumEntries = Constant.GroupLet_MAX_ENTRIES * (numGroupLets - 1);

		GroupLet groupLet = null;

		groupLet =
			(GroupLet) m_groupLetDirectory.elementAt(numGroupLets-1);
		NumEntries += groupLet.getAllocatedCount();
		return NumEntries;
	} // getEntriesCount()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	private int numOfAllocatedGroupLet()
	{
		GroupLet groupLet = null;
		int numOfGroupLet = 0;

		for (int i=0; i < m_groupLetDirectory.size(); i++)
		{
			groupLet = (GroupLet) m_groupLetDirectory.elementAt(i);

			// Counting stops at the first unallocated GroupLet, so allocated GroupLets after a gap
			// are not counted.
			if ( groupLet.isAllocated() )
				numOfGroupLet++;
			else
				return numOfGroupLet;
		} // for
		return numOfGroupLet;
	} // numOfAllocatedGroupLet()

	// --------------------------------------------------------------------------------------------
	// Create One Slot in PageStream, insert into Group LetDirectoryEntries
	// --------------------------------------------------------------------------------------------
	PageStreamId createPageStreamId() throws IOException
	{
		GroupLet groupLet = null;
		PageStreamId psid = null;

		// Pooled GroupLets already hold entry arrays in memory, so they are tried before scanning
		// the full list.
		Enumeration enumeration = m_resPool.getEnum();

		while(enumeration.hasMoreElements())
		{
			groupLet = (GroupLet) enumeration.nextElement();
			// try best to get the GroupLet in res pool
			psid = groupLet.createPageStreamId();
			if ( psid != null )
				return psid;
		} // while

		// Now we need search the whole GroupLetDirectory.
		for (int i=0; i<m_groupLetDirectory.size(); i++)
		{
			groupLet = (GroupLet) m_groupLetDirectory.elementAt(i);

			// Try each groupLet, if any groupLet can give us a PageStreamId,
			// the loop stop to search.
			psid = groupLet.createPageStreamId();
			if ( psid != null )
				return psid;
		} // for

		// All m_groupLetDirectory is full. we have to provide more :-)
		int startIdx = m_groupLetDirectory.size();
		incGroupLetDirectory();
		for (int i=startIdx; i<m_groupLetDirectory.size(); i++)
		{
			groupLet = (GroupLet) m_groupLetDirectory.elementAt(i);

			// Try each groupLet, if any groupLet can give us a PageStreamId,
			// the loop stop to search.
			psid = groupLet.createPageStreamId();
			if ( psid != null )
				return psid;
		} // for

		// Reached only if none of the newly appended GroupLets could supply an id.
		throw new PageSystemCorruptError("Something wrong");
	} // createPageStreamId()

	/**
	 * Inverse of findGroupLet's division: GroupLet ordinal 3 starts at entry ordinal 3 *
	 * GroupLet_MAX_ENTRIES.
	 */
	static int entriesBase(int ordinal)
	{
		return ordinal * Constant.GroupLet_MAX_ENTRIES;
	} // entriesBase

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	void incGroupLetDirectory()
	{
		GroupLet theGroupLet = null;

		int startIdx = m_groupLetDirectory.size();
		// Grows by a fixed ten GroupLets per call, with ordinals continuing from the current size.
		for (int i=0; i < 10; i++)
		{
			theGroupLet = new GroupLet(this, i+startIdx, m_pageManagerImpl);
			m_groupLetDirectory.addElement(theGroupLet);
		} // for
		// The Group is told to persist again because the directory size, and so calcPersistSize,
		// has changed.
		m_group.rePersist();
	} // incGroupLetDirectory()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	public Object takeASnapShot()
	{
 		// Statistics are summed over the leading allocated GroupLets only, and the loop breaks at
 		// the first null or unallocated one, matching numOfAllocatedGroupLet.
 		GroupLetDirectoryStatistics glDirStat = new GroupLetDirectoryStatistics();
		glDirStat.m_groupId = m_group.getGroupId();
		for (int i=0; i < m_groupLetDirectory.size(); i++)
		{
			GroupLet groupLet =
				(GroupLet) m_groupLetDirectory.elementAt(i);
			if ( groupLet != null && groupLet.isAllocated() )
			{
				GroupLetStatistics glStat = (GroupLetStatistics) groupLet.takeASnapShot();
				glDirStat.m_numDirEntries += glStat.m_numDirEntries;
				glDirStat.m_usedDirEntries += glStat.m_usedDirEntries;
				glDirStat.m_totalInternalPSSpace += glStat.m_internalPSSpace;
				glDirStat.m_totalExternalPSSpace += glStat.m_externalPSSpace;
				}
			else
				break;
		} // for

		return glDirStat;
	} // takeASnapShot()

	// --------------------------------------------------------------------------------------------
	// Find the GroupLet by a entriesOrdinal
	// --------------------------------------------------------------------------------------------
	GroupLet findGroupLet(IntegerWrap ordinal, int entriesOrdinal)
	{
		GroupLet groupLet = null;
		// Splits an entry ordinal into a GroupLet index and a slot. For example, with 100 entries
		// per GroupLet, ordinal 250 gives GroupLet 2 and slot 50 in ordinal.i. An index past the
		// list returns null and leaves ordinal untouched.
		int groupOrdinal = entriesOrdinal/ Constant.GroupLet_MAX_ENTRIES;

		if (groupOrdinal >= m_groupLetDirectory.size())
			return null;

		groupLet =
			(GroupLet) m_groupLetDirectory.elementAt(groupOrdinal);

		ordinal.i = entriesOrdinal%Constant.GroupLet_MAX_ENTRIES;
		return groupLet;
	} // findGroupLet()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	void freePageStreamId(PageStreamId pageStreamId)
	{
		GroupLet groupLet = null;
		IntegerWrap ordinal = new IntegerWrap(-1);
		// The PageStreamId number is the directory-wide entry ordinal, and the GroupLet receives
		// its generation id together with the local slot.
		groupLet = findGroupLet(ordinal, pageStreamId.getNum());
		FailUtil.internalAssert(groupLet != null, "PageStreamId is not correct");
		groupLet.freePageStreamId(pageStreamId.getGenId(), ordinal.i);
	} // freePageStreamId()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	void setLock(PageStreamId pageStreamId, PageStreamLock lock)
	{
		GroupLet groupLet =null;
		IntegerWrap ordinal = new IntegerWrap(-1);
		groupLet = findGroupLet(ordinal, pageStreamId.getNum());
		FailUtil.internalAssert(groupLet != null, "PageStreamId is not correct");
		groupLet.setLock(lock, ordinal.i);
	} // setLock()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	void setDirectoryEntryForReserved(PMTransaction pmTransaction,
					PageStreamId pageStreamId,
					PageLocation pageLocation)
	{
		GroupLet groupLet = null;
		IntegerWrap ordinal = new IntegerWrap(-1);
		groupLet = findGroupLet(ordinal, pageStreamId.getNum());
		FailUtil.internalAssert(groupLet != null, "PageStreamId is not correct");
		groupLet.setDirectoryEntryForReserved(pmTransaction, pageStreamId
													.getGenId(),
													pageLocation, ordinal.i);
	} // setDirectoryEntryForReserved()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	void setDirectoryEntryForUpdate(
					PMTransaction pmTransaction,
					PageStreamId pageStreamId,
					PageLocation pageLocation)
	{
		GroupLet groupLet = null;
		IntegerWrap ordinal = new IntegerWrap(-1);
		groupLet = findGroupLet(ordinal, pageStreamId.getNum());
		FailUtil.internalAssert(groupLet != null, "PageStreamId is not correct");
		groupLet.setDirectoryEntryForUpdate(pmTransaction, pageStreamId.getGenId(),
													pageLocation, ordinal.i);
	} // setDirectoryEntryForUpdate()

	// --------------------------------------------------------------------------------------------
	// setDirectoryEntryForUnreservingClose
	// --------------------------------------------------------------------------------------------
	void setDirectoryEntryForUnreservingClose(PMTransaction pmTransaction, int entriesOrdinal)
	{
		GroupLet groupLet =null;
		IntegerWrap ordinal = new IntegerWrap(-1);
		// Takes a raw entry ordinal instead of a PageStreamId, so no generation id is passed on.
		groupLet = findGroupLet(ordinal, entriesOrdinal);
		FailUtil.internalAssert(groupLet != null, "PageStreamId is not correct");
		groupLet.setDirectoryEntryForUnreservingClose(pmTransaction, ordinal.i);
	} // setDirectoryEntryForUnreservingClose()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	void delete()
	{
		GroupLet groupLet = null;
		// Every GroupLet in the list is deleted, whether or not it is allocated.
		for (int i=0; i < m_groupLetDirectory.size(); i++)
		{
			groupLet = (GroupLet) m_groupLetDirectory.elementAt(i);
			groupLet.delete();
		} // for
	} // delete()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	PageStreamInfo getPageStreamInfo(int entriesOrdinal)
	{
		GroupLet groupLet = null;
		IntegerWrap ordinal = new IntegerWrap(-1);

		groupLet = findGroupLet(ordinal, entriesOrdinal);
		// An ordinal beyond the directory yields null rather than an assertion failure, unlike the
		// setter paths.
		if (groupLet == null)
			return null;	// Error handling
		return groupLet.getCurPageStreamInfo(ordinal.i);
	} // getPageStreamInfo()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	void dump()
	{
	} // dump()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	void updateGroupLetDirectory(int idx, PageLocation masterStartLoc)
	{
		CacheStream cacheStream = null;
		cacheStream = m_group.getMasterCacheStream();
		try {
			// Overwrites only slot idx in the Group's master stream, at a fixed
			// PageLocation_PERSIST_SIZE stride from the directory start, instead of rewriting the
			// whole directory through save. The stream is then flushed.
			cacheStream.seek(Constant.Group_GROUPLET_DIRECTORY_START_POS + Constant.PageLocation_PERSIST_SIZE*idx);
			masterStartLoc.dataSave(cacheStream);
			cacheStream.flushing(null);
		} catch(IOException e) {
			throw new PageSystemCorruptError("ABC");
		} // try
	} // updateGroupLetDirectory()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	public void buildPageMark(BVAllocated bvAllocated, BVFlyAllocated bvFlyAllocated)
	{
		GroupLet groupLet = null;

		for (int i=0; i < m_groupLetDirectory.size(); i++)
		{
			groupLet = (GroupLet) m_groupLetDirectory.elementAt(i);

			// Unlike numOfAllocatedGroupLet, this loop does not stop at an unallocated GroupLet,
			// so allocated GroupLets after a gap still mark their pages.
			if ( groupLet.isAllocated() )
				groupLet.buildPageMark(bvAllocated, bvFlyAllocated);
			else
			{
				// Maybe Grouplet is reserved...
			}
		} // for
	} // buildPageMark()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	PageStreamInfo[] getFreeGroupLetEntries(GroupLet groupLet)
	{
		PageStreamInfo[] entriesPage = null;
		boolean dynamic = true;

		// When the pool is full, the least recently used GroupLet is evicted and its entries array
		// is reset to null entries and reused. Otherwise, or if nothing could be evicted, a fresh
		// array of GroupLet_MAX_ENTRIES null entries is built.
		if ( m_resPool.isFull()) {
			GroupLet delGroupLet = (GroupLet) m_resPool.removeLRUItem();
			if ( delGroupLet != null ) {
				dynamic = false;
				entriesPage = delGroupLet.getEntries();

				for (int i=0; i < entriesPage.length; i++) {
					entriesPage[i].initToNull(); // data init
				} // for

			} // if
		} // if

		if ( dynamic ) {
			entriesPage = new PageStreamInfo[Constant.GroupLet_MAX_ENTRIES];

			for (int i=0; i < entriesPage.length; i++) {
				entriesPage[i] = PageStreamInfo.createNullPageStreamInfo();
			} // for
		} // if

		// The requesting GroupLet is registered in the pool in every case, so it becomes a
		// candidate for later eviction and for createPageStreamId's first search.
		m_resPool.addEntry(groupLet);
		return entriesPage;
	} // getFreeGroupLetEntries()

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	int incrementNextOrdinal()
	{
		// The ordinal counter lives in the resource pool, not in this directory.
		return m_resPool.incrementNextOrdinal();
	} // incrementNextOrdinal()

}
