/*
 * Tracks one record's life in a StreamTable and drives its storage: a RecordStreamable reads and
 * writes the record's bytes, and an optional IndexUpdater keeps indexes in step. A caller first
 * registers the RecordStreamable. It then calls initNew to allocate a new empty record or
 * initExisting to load a stored one, sets a synch command, and runs doSynchCommand to save or
 * delete. The persistent state moves from 1 (new) or 2 (loaded) to 2 after a save and to 3 after a
 * delete, and that state decides whether index entries are added, replaced or removed.
 */
package com.pelrivan.streamstore.util;

import com.pelrivan.streamstore.RecordStreamable;
import com.pelrivan.streamstore.Session;
import com.pelrivan.streamstore.StreamId;
import com.pelrivan.streamstore.StreamRecord;
import com.pelrivan.streamstore.StreamTable;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.NotFoundException;

import java.io.IOException;

public class PersistenceMonitor implements PersistentObject
{
	/*******************************************************************            
	**                                                                **
	**                  PersistentObject Interface                    **
	**                                                                **
	*******************************************************************/

	public void setRecordStreamable(RecordStreamable recstbl)
	{
		m_recstbl = recstbl;
	}

	public void setIndexUpdater(IndexUpdater idxupd)
	{
		m_idxupd = idxupd;
	}

	public void initNew(StreamTable stab)
		throws IOException
	{
		// Checked before any record is allocated, so a missing streamer fails before anything is
		// touched.
		FailUtil.assertCondition(m_recstbl != null, "must have RecordStreamable");

		m_stab = stab;

		// Creating and closing a record only reserves its StreamId; nothing is written until a
		// save.
		StreamRecord sr = m_stab.createStreamRecord();
		m_sid = sr.getStreamId();
		sr.close();

		m_persistentState = 1;		//  new, not yet saved
	}

	public void initExisting(StreamTable stab, StreamId sid, byte lockMode)
		throws Exception
	{
		FailUtil.assertCondition(m_recstbl != null, "must have RecordStreamable");

		m_stab = stab;
		StreamRecord sr = null;
		m_sid = sid;

		m_persistentState = 2;		//  loaded
		// lockMode is passed through as the mode for reading the record.
		sr = m_sid.getStreamRecord(m_stab.getSession(), lockMode);

		// The record is closed in finally, so a failed load does not leave it open.
		try
			{
				m_recstbl.load(sr);
			}
		finally
			{
				sr.close();
			}
	}

	public void setSynchCommand(byte synchCommand)
	{
		//  3 = delete, 2 = save, 1 = do nothing
		FailUtil.assertCondition(
			(synchCommand == 3 ||
			 synchCommand == 2 ||
			 synchCommand == 1),
			"invalid Synch Command");

		m_synchCommand = synchCommand;
	}

	public void doSynchCommand(byte synchCommand)
		throws Exception
	{
		setSynchCommand(synchCommand);
		doSynchCommand();
	}

	public void doSynchCommand()
		throws Exception
	{
		// Command 1 matches neither branch and does nothing.
		if (m_synchCommand == 3)
			delete();
		else if (m_synchCommand == 2)
		{
			StreamRecord sr = null;
			try
				{
					// Opens the record with WRITE, the same mode delete() uses for a new record.
					sr = m_sid.getStreamRecord(m_stab.getSession(), LockType.WRITE);
				}
			catch (NotFoundException nfe)
				{
					//  Should never happen.
					FailUtil.unexpectedEx();
				}

			try
				{
					// The data is saved and flushed before the record is closed and before any
					// index is touched, so index entries are written only after the record's data.
					m_recstbl.save(sr);

					sr.flush();
				}
			finally
				{
					sr.close();
				}

			if (m_idxupd != null)
			{
				// A new record has no index entries yet, so they are only added.
				if (m_persistentState == 1)
					m_idxupd.addIndexEntries(m_sid);

				else if (m_persistentState == 2)
				{
					// For a loaded record an in-place update is tried first; a false result means
					// delete then add.
					if (!m_idxupd.updateIndexEntries(m_sid))
					{
						//  Slower method for sub-classes that do not implement
						//  updateIndexEntries() method.
						//
						m_idxupd.deleteIndexEntries(m_sid);
						m_idxupd.addIndexEntries(m_sid);
					}
				}
			}

			// After any save the object counts as stored, so a second save takes the update path
			// and a delete removes the stored record.
			m_persistentState = 2;
		}
	}

        /**
         * Opens this object's record with the caller's lock mode; a NotFoundException is reported
         * through FailUtil.unexpectedEx.
         */
        StreamRecord getStreamRecord(byte lock_mode)
                throws IOException
        {
                StreamRecord sr = null;
                
                try
                        {
                                sr = m_sid.getStreamRecord(m_stab.getSession(), lock_mode);
                        }
                catch (NotFoundException nfe)
                        {
                                //  Should never happen.
                                FailUtil.unexpectedEx();
                        }

                return sr;
        }
        
	private void delete()
		throws IOException, Exception
	{
		FailUtil.assertCondition((m_persistentState == 1 ||
		                  m_persistentState == 2), "Already deleted");

		StreamRecord sr = null;
		// A loaded or saved record is removed from the table.
		if (m_persistentState == 2)
			{
				try
					{
						m_sid.deleteStreamRecord(m_stab.getSession());
					}
				catch (NotFoundException nfe)
					{
						//  Should never happen.
						FailUtil.unexpectedEx();
					}
			}
		else if (m_persistentState == 1)
			{
				// A new, never-saved record is only opened with a write lock and closed, not
				// removed through deleteStreamRecord.
				try
					{
						sr = m_sid.getStreamRecord(m_stab.getSession(), LockType.WRITE);
					}
				catch (NotFoundException nfe)
					{
						//  Should never happen.
						FailUtil.unexpectedEx();
					}
				sr.close();
			}

		// Index entries exist only in state 2, so an object that was never saved skips this step.
		if (m_persistentState == 2 && (m_idxupd != null))
			m_idxupd.deleteIndexEntries(m_sid);

		// State 3 makes a second delete fail the assertion at the top.
		m_persistentState = 3;		//  deleted
	}

	public StreamId getStreamId()
	{
		return m_sid;
	}

	public byte getPersistentState()
	{
		return m_persistentState;
	}

	public byte getSynchCommand()
	{
		return m_synchCommand;
	}

	/***************************************************************/
	/*                Value Object Methods                         */
	/***************************************************************/

	public Session getSession()
	{
		Session session = null;
		
		try
			{
				// The checked IOException from the table is turned into an internal assertion, so
				// callers need not handle it.
				session = m_stab.getSession();
			}
		catch (IOException ioe)
			{
				//  Should never happen.
				FailUtil.internalAssert(false, "Unexpected Exception.");
			}

		return session;
	}
        
	/*****************************************************************/
	/*          Instance Vars                                        */
	/*****************************************************************/

	private StreamId		m_sid = null;
	/**
	 * 0 until initNew or initExisting runs; afterwards 1, 2 or 3 as the life of the record
	 * advances.
	 */
	private byte			m_persistentState = 0;
	/**
	 * Defaults to 1, so doSynchCommand with no command set does nothing.
	 */
	private byte			m_synchCommand = 1;
	private RecordStreamable	m_recstbl = null;
	private IndexUpdater		m_idxupd = null;
        private StreamTable m_stab = null;
}
