package com.pelrivan.streamstore;

import com.pelrivan.streamstore.pagemanager.GroupId;
import com.pelrivan.streamstore.pagemanager.PageStreamId;
import com.pelrivan.sys.util.AObject;
import com.pelrivan.sys.util.DataStreamable;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.NotFoundException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Id for a stream in the StreamStore.
 */

public class StreamId implements AObject, DataStreamable {
	// persisted size: short group number plus two ints
	static final int PERSIST_SIZE = 10;


	/**
	 * Both ids stay null here. toString, dataSave, hashCode and equals would throw
	 * NullPointerException until setFromString or dataLoad fills them.
	 */
	public StreamId() {
		// NOTE: require a call to setFromString()
		m_groupId = null;
		m_pstmId = null;
	}

	/**
	 * Constructor used when creating a StreamId for the given stream number of a table.
	 */
	public StreamId(StreamTable table, int streamNum)
	{
		StreamStoreImpl strmStore = ((StreamStoreView)table.getStore()).getImpl();

		// get the group from the streamTable
		m_groupId = ((StreamTableView)table).getImpl().getGroupId();

		// The page manager supplies the generation id, so the new id carries the stream's current
		// generation for this group and number.
		int genId = strmStore.getPageManager().getGenId(m_groupId, streamNum);

		m_pstmId = new PageStreamId(streamNum, genId);
	}

	/**
	 * Constructor used when creating a streamId from a page stream id of a table.
	 */
	StreamId(StreamTable table, PageStreamId pstmId)
	{
		// get store
		StreamStoreView ss = (StreamStoreView)table.getStore();
		StreamStoreImpl strmStore = ss.getImpl();

		m_pstmId = pstmId;

		// get the group from the table
		m_groupId = ((StreamTableView)table).getImpl().getGroupId();
	}

	/**
	 * Constructor used when creating a streamId
	 * @param groupId the groupId of the StreamId
	 * @param pstmId a page stream id
	 */
	StreamId(GroupId groupId, PageStreamId pstmId) {
		m_pstmId = pstmId;
		m_groupId = groupId;
	}

	/**
	 * Loads a stream record from the StreamRecord
	 * @param existPtr the StreamRecord pointer from which the StreamId is loaded.
	 * @exception IOException thrown if I/O from the streamRecord fails.
	 */
	public void load(StreamRecord existPtr) throws IOException {
		dataLoad(existPtr);
	}

	/**
	 * Stores the StreamId into a StreamRecord.
	 * @param str StreamRecord into which the StreamId will get stored
	 * @exception IOException thrown if I/O from the streamRecord fails.
	 */
	public void save(StreamRecord str) throws IOException {
		dataSave(str);
	}


	/**
	 * The layout is 10 bytes, matching PERSIST_SIZE: a 2-byte group number, a 4-byte stream number
	 * and a 4-byte generation id. dataLoad reads them in this same order. The group number is
	 * narrowed to 16 bits.
	 */
	public void dataSave(DataOutput dataOut) throws IOException {
		dataOut.writeShort((short)m_groupId.getNum());
		dataOut.writeInt(m_pstmId.getNum());
		dataOut.writeInt(m_pstmId.getGenId());
	}

	public void dataLoad(DataInput existPtr) throws IOException {
		short groupNum = 0;
		// load from the StreamRecord
		groupNum = existPtr.readShort();
		// restore the group
		m_groupId = new GroupId(groupNum);

		int streamNum;
		int genId;

		streamNum = existPtr.readInt();
		genId = existPtr.readInt();

		m_pstmId = new PageStreamId(streamNum, genId);

	}

	/**
	 * Used inside of btree.
	 * @param obj AObject to compare with
	 * @return 0 if equal, 1 if greater -1 if less.
	 */
	public int compareTo(Object obj) {
		// Ordering uses only the page stream id; the group takes no part.
		StreamId rightObj = (StreamId)obj;
		return m_pstmId.compareTo(rightObj.m_pstmId);
	}

	/**
	 * @return the duplicate of this key.
	 */
	public Object duplicate() {
		// The new id shares this id's GroupId object.
		return new StreamId(m_groupId, (PageStreamId)m_pstmId.duplicate());
	}

	public int getStreamNum() {
		return m_pstmId.getNum();
	}

	public StreamRecord getStreamRecord(Session session, byte mode)
		throws DeletedException, IOException
	{
		// A NotFoundException from the table is reported to the caller as DeletedException.
		FailUtil.assertCondition(session.isTransactionActive(),
					"Transaction must be active to perform this operation.");

		StreamTableView tv = session.getTableView(m_groupId);
		StreamRecord sr = null;
		try {
			sr = tv.getStreamRecord(this, mode);
		} catch (NotFoundException nfe) {
			throw new DeletedException();
		}
		return sr;
	}

	public StreamTable getTable(Session session)
	{
		return session.getTableView(m_groupId);
	}

	public void deleteStreamRecord(Session session)
		throws NotFoundException, IOException
	{
		// Going through getStreamRecord applies the same active-transaction check, and a missing
		// stream surfaces as DeletedException.
		StreamRecord sr = getStreamRecord(session, LockType.WRITE);
		sr.delete();
	}

	/**
	 * Gets the hash code of the streamId for use in HashTable
	 * @return the hash code
	 */
	public int hashCode() {
		// hashCode depends only on the stream number, which equals also compares, so the two stay
		// consistent with each other in hashed collections.
		return m_pstmId.getNum();
	}

	/**
	 * Used for Hashtable & Vector implementations of equals.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof StreamId)) {
			return false;
		}
		StreamId other = (StreamId)obj;
		if (other.m_groupId.getNum() == this.m_groupId.getNum()
				&& other.m_pstmId.getNum() == this.m_pstmId.getNum()
				&& other.m_pstmId.getGenId() == this.m_pstmId.getGenId()) {
			return true;
		} else {
			return false;
		}
	}

	PageStreamId getPageStreamId() {
		FailUtil.internalAssert(m_pstmId != null);
		return m_pstmId;
	}

	/**
	 * @return the streamId in string format
	 */
	public String toString() {
		// setFromString reads this back as three '-' separated numbers: "3-17-2" gives group 3,
		// stream 17, generation 2.
		return new String(""+m_groupId.toString()+
				ID_DELIMSTR+m_pstmId.toString());
	}

	/**
	 * Set StreamId from a String.
	 * @param sid the String from which the ID is set.
	 */
	public void setFromString(String sid) {
		int groupNum, streamNum, genId;
		String strGrp;
		// A missing token throws NoSuchElementException and a non-numeric one
		// NumberFormatException. Repeated '-' collapse into one separator, and tokens after the
		// third are ignored.
		StringTokenizer token = new StringTokenizer(sid, ID_DELIMSTR);
		strGrp = token.nextToken();
		String strStreamNum = token.nextToken();
		String strGenId = token.nextToken();

		groupNum = Integer.parseInt(strGrp);
		streamNum = Integer.parseInt(strStreamNum);
		genId = Integer.parseInt(strGenId);
		m_groupId = new GroupId(groupNum);
		m_pstmId = new PageStreamId(streamNum, genId);
	}

	/**
	 * Create a StreamId from a String.
	 * @param sid the StreamId in string format.
	 * @return the StreamId
	 */
	public static StreamId fromString(String sid) {
		StreamId id = new StreamId();
		id.setFromString(sid);
		return id;
	}
	public static final String ID_DELIMSTR = "-";

	GroupId m_groupId;
	PageStreamId m_pstmId;
}
