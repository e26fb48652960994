/*
 * A person record with name, telephone number and address that persists itself through
 * PersistenceMonitor and keeps two B-tree indexes, one keyed by name and one by telephone number,
 * each mapping a StringKey to the record's StreamId. The constructor registers the object as both
 * its own RecordStreamable and IndexUpdater, so the monitor's save and delete paths call back into
 * load, save, addIndexEntries and deleteIndexEntries here. initExisting remembers the loaded name
 * and number for later removal of the old index keys. The B-trees are named per table and must
 * exist, through createBTrees, before setBTrees can fetch them.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.streamstore.BTree;
import com.pelrivan.streamstore.RecordStreamable;
import com.pelrivan.streamstore.StreamId;
import com.pelrivan.streamstore.StreamRecord;
import com.pelrivan.streamstore.StreamStore;
import com.pelrivan.streamstore.StreamTable;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.NotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class KeyedPersonSuper extends PersistenceMonitor
	implements RecordStreamable, IndexUpdater
{
	/*****************************************************************/
	/*          Specific functions                                   */
	/*****************************************************************/

	public static final String KEY_CLASSNAME = "com.pelrivan.streamstore.util.StringKey";
	public static final String AOBJECT_CLASSNAME = "com.pelrivan.streamstore.StreamId";
	public static final String NAME_INDEXNAME_PREFIX = "NameBTree";
	public static final String TELNUM_INDEXNAME_PREFIX = "TelNumBTree";
	/**
	 * Maximum number of children per node and the cache value, both passed to createBTree for each
	 * index.
	 */
	public static final int MAXDEGREE = 10;
	public static final int CACHE = 5;

	public KeyedPersonSuper()
	{
		super.setRecordStreamable(this);
		super.setIndexUpdater(this);
                // Default address written by save for objects built in memory; load overwrites it.
                m_address = "42 Sample Street,  Exampletown";
	}

	public KeyedPersonSuper(String name, String telnum)
	{
		this();
		m_name = name;
		m_telNum = telnum;
	}

	public void initExisting(StreamTable stab,
	              	         StreamId sid,
				 byte lockMode)
		throws Exception
	{
		super.initExisting(stab, sid, lockMode);

		// The snapshot is taken after the base class has loaded the fields, so deleteIndexEntries
		// can find the keys stored under the values as they were read.
		m_oldName = m_name;
		m_oldTelNum = m_telNum;
	}

	public void load(StreamRecord sr)
		throws IOException
	{
		m_name = sr.readUTF();
		m_telNum = sr.readUTF();
                // Fields are read in the same order save writes them: name, telephone number,
                // address.
                m_address = sr.readUTF();
	}

	public void save(StreamRecord sr)
		throws IOException
	{
		sr.writeUTF(m_name);
		sr.writeUTF(m_telNum);
                sr.writeUTF(m_address);
	}

	public void deleteIndexEntries(StreamId sid)
		throws IOException
	{
		StringKey nameKey = null;
		StringKey telNumKey = null;

		// Resolves both B-trees from the record's table before they are used.
		setBTrees(sid);

		try
			{
				// Uses the snapshot values taken by initExisting, not the current fields.
				nameKey = new StringKey(m_oldName);

				m_nameBTree.deleteKeyPair(nameKey, sid);

				telNumKey = new StringKey(m_oldTelNum);

				m_telNumBTree.deleteKeyPair(telNumKey, sid);
			}
		catch (NotFoundException nfe)
			{
				// A missing key pair means the index and the record disagree, so it is treated as
				// an internal failure rather than ignored.
				FailUtil.internalAssert(false, "nameKey = " + nameKey +
					" or telKey = " + telNumKey + " not found " + nfe);
			}
	}

	public void addIndexEntries(StreamId sid)
		throws IOException
	{
		setBTrees(sid);

		try
			{
				StringKey nameKey = new StringKey(m_name);
				m_nameBTree.insertKeyPair(nameKey, sid);

				StringKey telNumKey = new StringKey(m_telNum);
				m_telNumBTree.insertKeyPair(telNumKey, sid);
			}
		catch (Throwable t)
			{
				// On any insertion failure, writes the stack trace and whether each B-tree was
				// resolved to a log file named after the class, then ends the process.
				File errorFile =
					new File("log/" + getClass().getName() + "_Error.log");
				PrintWriter pw = new PrintWriter(new FileOutputStream(errorFile));

				t.printStackTrace(pw);
				pw.println("null test: m_nameBTree = " + m_nameBTree +
					", m_telNumBTree = " + m_telNumBTree);
				pw.flush();
				pw.close();
				System.exit(0);

				FailUtil.assertCondition(false, "" + t);
			}
	}

	public boolean updateIndexEntries(StreamId sid)
		throws IOException
        {
            // Returning false makes PersistenceMonitor fall back to deleting and re-adding both
            // index entries.
            return false;
        }
        
	private void setBTrees(StreamId sid)
	{
		// Both trees are kept after the first successful lookup, so later calls skip the store.
		if (m_nameBTree != null && m_telNumBTree != null)
			return;

		StreamTable stab = sid.getTable(getSession());

		stab.getName();

		try
			{
				StreamStore ss = stab.getStore();

				String bTName;

				// The names come from the same helpers createBTrees uses, so the lookups find the
				// trees created for this table.
				bTName = getNameBTreeName(stab);
				m_nameBTree =
					ss.getBTree(bTName);

				bTName = getTelNumBTreeName(stab);
				m_telNumBTree =
					ss.getBTree(bTName);
			}
		catch (Exception e)
			{
				FailUtil.assertCondition(false, "setBTrees() failed: " + e);
			}
	}

	public static void createBTrees(StreamTable stab)
	{
		try
			{
				String bTName;

				bTName = getNameBTreeName(stab);
				// Both trees use StringKey keys, StreamId associated objects, MAXDEGREE and CACHE.
				stab.getStore().createBTree(null,
					null,
					bTName,
					KEY_CLASSNAME,
					AOBJECT_CLASSNAME,
					MAXDEGREE,
					CACHE);

				bTName = getTelNumBTreeName(stab);
				stab.getStore().createBTree(null,
					null,
					bTName,
					KEY_CLASSNAME,
					AOBJECT_CLASSNAME,
					MAXDEGREE,
					CACHE);
			}
		catch (Exception e)
			{
				FailUtil.assertCondition(false, "createBtrees() fails: " + e);
			}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("[");                                   //    open Row
		sb.append(super.toString());
		sb.append(": m_name = "); sb.append(m_name);
		sb.append(", m_telNum = "); sb.append(m_telNum);
		sb.append(", m_address = "); sb.append(m_address);
		sb.append("]");                                   //   close Row

		return sb.toString();
	}

	public BTree getNameBTree()
	{
		return m_nameBTree;
	}

	public BTree getTelNumBTree()
	{
		return m_telNumBTree;
	}

	public static KeyedPersonSuper createStandardPerson(int index)
	{
		// Numbered test data: index 7 gives name "name 7" and telephone number "telNum 7"; the
		// address stays at the constructor default.
		String name = "name " + index;
		String telNum = "telNum " + index;

		return new KeyedPersonSuper(name, telNum);
	}

	public static KeyedPersonSuper createStandardPerson(int index,
                                         int occurrence)
	{
		// Index 7 with occurrence 2 yields "name 7 2" and "telNum 7 2", so several records can
		// share an index yet differ.
		String name = "name " + index + " " + occurrence;
		String telNum = "telNum " + index + " " + occurrence;

		return new KeyedPersonSuper(name, telNum);
	}

	public KeyedPersonSuper updateStandardPerson(int index)
	{
		// Changes only the fields; the index entries follow when the monitor next saves this
		// object.
		m_name = "name " + index;
		m_telNum = "telNum " + index;

		return this;
	}

	public KeyedPersonSuper updateStandardPerson(int index, int occurrence)
	{
		m_name = "name " + index + " " + occurrence;
		m_telNum = "telNum " + index + " " + occurrence;

		return this;
	}

	public static String getNameBTreeName(StreamTable stab)
	{
		// For a table named "people" this gives "NameBTree_people", so each table has its own name
		// index.
		return NAME_INDEXNAME_PREFIX + "_" + stab.getName();
	}

	public static String getTelNumBTreeName(StreamTable stab)
	{
		return TELNUM_INDEXNAME_PREFIX + "_" + stab.getName();
	}

	/*****************************************************************/
	/*      Specific Instance Vars                                   */
	/*****************************************************************/

	public String m_name = null;
	public String m_telNum = null;
        public String m_address = null;

	/**
	 * Values as last loaded, used to find the index entries to delete.
	 */
	private String m_oldName = null;
	private String m_oldTelNum = null;
	private BTree m_nameBTree = null;
	private BTree m_telNumBTree = null;

	private boolean m_bBTreeCreated = false;

	private static final boolean cm_bKeyTrace = false;
}
