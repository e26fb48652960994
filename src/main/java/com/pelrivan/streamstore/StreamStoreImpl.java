/*
 * Keeps the in-memory state of one open store file: its PageManager, the special table zero, an
 * internal global session, and the lists of user tables and BTrees. Either createInit or openInit
 * must run first; most other methods assert that the store is open. createInit lays down the
 * metadata record, the store record and the two BTree log records inside a global transaction,
 * then writes the metadata with save. openInit reads that metadata back with load and rebuilds the
 * table and BTree lists. Changes to the table list are written back through save(Session), and
 * close releases the global session, the page manager and both lists.
 */
package com.pelrivan.streamstore;

import com.pelrivan.streamstore.pagemanager.GroupId;
import com.pelrivan.streamstore.pagemanager.PageManager;
import com.pelrivan.sys.util.CheckSerialNumber;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.LockingTxn;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.PositionOrigin;
import com.pelrivan.sys.util.SerialNumberUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The StreamStoreImpl represents a StreamStore file.
 * It owns the PageManager of the file and keeps the
 * tables and BTrees of the store in memory.
 */
 
public class StreamStoreImpl
{
	
	// ////////////////
    // Package STREAMSTORE support
    // ////////////////

    StreamStoreImpl()
    {
        // A new instance counts as closed until createInit or openInit sets the flag, so the open
        // assertions in the lookup methods fail before then.
        m_bIsOpen = false;
    }

    /**
     * Builds a brand-new store file; the record creation order and the final save must stay inside
     * the one global transaction opened below.
     */
    void createInit(
            File file, 
            byte ss_feature_flags,
            byte om
            ) throws java.io.IOException
    {
        m_openMode = om;
        m_ssFeatureFlags = ss_feature_flags;
        // Keeps an absolute copy of the path, so getFile and the Session lookup made at close see
        // the same path whatever the working directory is.
        m_file = new File(file.getAbsolutePath()); 
        // ASSUME: Write access
        m_pageManager = PageManager.createFile(
                    file,
                    (m_openMode & StreamStore.OM_NOSYNC) > 0
                    );

        // The creation time is written by save and read back by load, so only a newly created file
        // sets it from the clock.
        m_createTime  = System.currentTimeMillis();
        m_bIsOpen     = true;

        // table zero holds the internal records of the store.
        m_tabZeroImpl = new StreamTableImpl(this);

        // Create the internal session.
        m_globalSession = new Session(this);
        m_globalSession.m_bInternalSes = true;

        // Every record created below, and the metadata save, belong to this one transaction, which
        // commitGlobalTran ends.
        beginGlobalTran();

        {
            Object ref_view = null;
            try
            {
                StreamTableView tab_view = m_globalSession.getStoreView().getZeroTabView();

                // Table zero returns the id of the metadata record that save and load later use to
                // find the table list.
                m_sidMetaBoot = m_tabZeroImpl.initCreateZero(
                        m_globalSession, 
                        tab_view
                        );

                // create the store record.
                StreamRecordView store_rec_view = 
                        (StreamRecordView) tab_view.createStreamRecord();
                // The store record starts empty; only its id is kept here and written into the
                // metadata.
                m_sidStoreRec = store_rec_view.getStreamId();
                store_rec_view.flush();
                store_rec_view.close();

                // now create the BCL (Btree command log)
                StreamRecordView bcl_rec_view = 
                        (StreamRecordView) tab_view.createStreamRecord();
                // The BCL starts with a four-byte used-size header of zero; getBCLRecord and
                // updateBCLRecSizes read and rewrite this header at offset 0.
                bcl_rec_view.writeInt( 0); // used size of the BCL (initially empty)
                m_sidBCLRec = bcl_rec_view.getStreamId();
                bcl_rec_view.flush();
                bcl_rec_view.close();

                StreamRecordView bsl_rec_view = 
                        (StreamRecordView) tab_view.createStreamRecord();
                m_sidBSLRec = bsl_rec_view.getStreamId();
                // The BSL record gets the same initial contents that clearBLogs later restores.
                initBSLRec(
                        bsl_rec_view
                );
                bsl_rec_view.flush();
                bsl_rec_view.close();

            }
            catch (MaxReachedException ex)
            {
                // should never happen for a just-created file.
                FailUtil.internalAssert(false);
            }

            // Saved before the commit, so the ids of the three new records and the empty table
            // list reach the file in the same transaction.
            save(m_globalSession);
        }

        commitGlobalTran();

    } // create
    
    /**
     * Resets a BSL record: setSize(0) drops any old contents, and then one state byte and a zero
     * short are written from the start.
     */
    void initBSLRec(
            StreamRecord bsl_rec
    ) throws java.io.IOException
    {
            
        // this record always begins at 0
        bsl_rec.setSize( 0);
        bsl_rec.writeByte( 2); // initial state
        bsl_rec.writeShort( 0);
    }

    /**
     * Writes the metadata through the given session under a WRITE lock, so a caller's table change
     * and the new table list commit together.
     */
    void save(
            Session use_session
    ) throws java.io.IOException
    {
        // The record must be flushed and closed after the write; a failed lookup of the boot
        // record is treated as an internal assertion.
        StreamRecord stream = null;
        try
        {
            stream = 
                    m_sidMetaBoot.getStreamRecord( use_session, 
                                LockType.WRITE
                                );
        }
        catch (NotFoundException ex)
        {
            FailUtil.assertCondition(false, "meta boot should always be found.");
        }
        save( stream);
        stream.flush();
        stream.close();
    }

    /**
     * Reads the metadata under a READ lock; it is called only from openInit, inside the global
     * transaction.
     */
    void load(
            Session use_session
    ) throws java.io.IOException
    {
        StreamRecord stream = null;
        try
        {
            stream = 
                    m_sidMetaBoot.getStreamRecord( use_session, LockType.READ
                                );
        }
        catch (NotFoundException ex)
        {
            FailUtil.assertCondition(false, "meta boot should always be found.");
        }
        load( stream);
        stream.close();
    }

    // writes the store header followed by all the tables.
    void save(
            StreamRecord stream
    ) throws java.io.IOException
    {
        // Field order here must match load exactly: time, a string, three stream ids, the flags
        // byte, a reserved int, then the table count and the tables.
        stream.writeLong( m_createTime);

        // An empty string is written in this slot; load reads and discards it.
        stream.writeUTF( "");

        m_sidStoreRec.save( stream);
        m_sidBCLRec.save( stream);
        m_sidBSLRec.save( stream);

        stream.writeByte( m_ssFeatureFlags);
        // Reserved int; load skips it.
        stream.writeInt( 0);

        // had better be the last two items.
        stream.writeInt( m_vTabImpls.size());
        // Only user tables are written; table zero is held in m_tabZeroImpl and never enters
        // m_vTabImpls.
        for (int counter = 0; counter < m_vTabImpls.size(); counter ++)
        {
            ((StreamTableImpl) m_vTabImpls.elementAt( counter)).save( stream);
        }

    }

    /**
     * Mirrors save field by field; any change to one method's layout must be made in the other, or
     * files written earlier stop loading.
     */
    private void load(
        StreamRecord stream
    ) throws java.io.IOException
    {
					
        m_createTime = stream.readLong();
        
		stream.readUTF(); // unused
		
        m_sidStoreRec = new StreamId();
        m_sidStoreRec.load( stream);

        m_sidBCLRec = new StreamId();
        m_sidBCLRec.load( stream);

        m_sidBSLRec = new StreamId();
        m_sidBSLRec.load( stream);

        // This overwrites whatever flags were set before load, which is why openInit forces
        // read-only flags only after this call.
        m_ssFeatureFlags = stream.readByte();

        stream.readInt(); // reserved

        // had better be the last two items.

        int tab_cnt = stream.readInt();

        // load N elements references
        for (int counter = 0; counter < tab_cnt; counter ++)
        {
            // Every table entry is loaded before any BTree is built, so each BTreeImpl sees a
            // fully loaded table.
            StreamTableImpl stfam_impl = new StreamTableImpl(this);
            stfam_impl.load( stream);
            m_vTabImpls.addElement( stfam_impl);
        } // for()

        // Now set up a BTree for every table that holds one.
        for (int counter = 0; counter < tab_cnt; counter ++)
        {
            StreamTableImpl stfam_impl = (StreamTableImpl) m_vTabImpls.elementAt( counter);

            String tab_name = stfam_impl.getName();
            // A table whose name contains the BTree suffix anywhere gets a BTreeImpl; any other
            // name stays a plain table.
            if (tab_name.indexOf( BTREE_NAME_SUFFIX) >= 0)
            {
                // closeInit receives the table, so each loaded BTree is tied to the table that
                // holds it.
                BTreeImpl btree_impl = new BTreeImpl();
                btree_impl.closeInit( stfam_impl);
                m_vBTreeImpls.addElement( btree_impl);
            }
        }
    }

    /**
     * Asserts instead of returning null, so calling this after close or kill fails at once.
     */
    PageManager getPageManager()
    {
        FailUtil.internalAssert( m_pageManager != null);
        return m_pageManager;
    }

    // ////////////////
    // Package STREAMSTORE support
    // ////////////////

    void openInit(
            File file, 
            byte om
            )
            throws java.io.IOException
    {
        // The result of the serial number check is passed to reportError before any file is
        // opened.
        SerialNumberUtil.reportError(CheckSerialNumber.verify());

        m_openMode = om;
        // The whole mode, OM_NOSYNC bit included, is passed to openFile, while createInit passes
        // only a boolean for that bit.
        m_file = new File(file.getAbsolutePath()); // do an absolute file
                                               // as sessions will work
                                               // against this file image.
        // ASSUME: Write access
        m_pageManager = PageManager.openFile( file, m_openMode);

        // Set before the global session and table zero are built, since openInit uses them right
        // after.
        m_bIsOpen     = true;

        // table zero holds the internal records of the store.
        m_tabZeroImpl = new StreamTableImpl(this);

        // Create the internal session.
        m_globalSession = new Session(this);
        m_globalSession.m_bInternalSes = true;

        beginGlobalTran();

        // Unlike createInit, table zero here finds the existing metadata record instead of
        // creating one.
        m_sidMetaBoot = m_tabZeroImpl.initOpenZero( m_globalSession);

        load( m_globalSession);

        // A store opened read only runs with all feature flags off.
        // We must do this after a load().
        if (m_openMode == StreamStore.RO)
        {
            // The check compares against RO exactly, so RO_EX or RO combined with OM_NOSYNC keeps
            // the flags that load read.
            m_ssFeatureFlags = StreamStore.SSF_ALL_OFF;
        }

        // Ends the transaction that covered the metadata read.
        commitGlobalTran();
    }

    // ////////////////
    // Package STREAMSTORE support
    // ////////////////
    void delete(
           )
            throws java.io.IOException
    {
        // Deletes the file on disk by its absolute path and marks the store closed; the page
        // manager and the lists are not touched here.
        m_file.delete();
        m_bIsOpen = false;
    }

    // ////////////////
    // Package STREAMSTORE support
    // ////////////////
    File getFile()
    {
        // Returns a new File each time, built from the stored absolute path.
        return new File( m_file.getAbsolutePath());
    }

    // ///////////
    // BTree support
    // ///////////
    BTree getBTreeImpl(
            String name
    ) 
            throws com.pelrivan.sys.util.NotFoundException
    {
        // Linear search by exact name over the loaded BTrees; table names are not searched, and a
        // miss throws NotFoundException.
        FailUtil.assertCondition( m_bIsOpen, "StreamStore not open.");
        
        for (int counter = 0; counter < m_vBTreeImpls.size(); counter++)
        {
            BTree btree = (BTree) m_vBTreeImpls.elementAt( counter);
            if (name.compareTo( btree.getName()) == 0)
            {
                return btree;
            }
        } // for()
        
        throw new com.pelrivan.sys.util.NotFoundException();
        
    } // getBTreeImpl(

    /**
     * Opens the BTree's table in both the BTree ops session and the caller's session before
     * BTreeImpl.createInit runs; createBTreeOpsSession must have been called first, or the ops
     * session is null.
     */
    BTreeImpl createBTreeImpl(
            String key_context_class_name,
            Object key_context_object,
            com.pelrivan.streamstore.Session for_session,
            StreamTableImpl tab_impl,
            StreamTableView tab_view,
            String btree_name,
            String key_class_name,
            String aobject_class_name,
            int max_degree,
            int cache_size
            ) 
                    throws java.io.IOException,
                           com.pelrivan.sys.util.DuplicateFoundException,
                           com.pelrivan.sys.util.MaxReachedException
    {
        FailUtil.assertCondition( m_bIsOpen, "StreamStore not open.");
        
        StreamTableView         ops_tab_view = null;
        StreamTableView         caller_tab_view = null;

        // open the BTree's table in both the BTree ops session
        // and the caller's session.
        Session local_session = getBTreeOpsSession();

        try
        {
            ops_tab_view =
                    local_session.getTableView( tab_impl.getName());
        }
        catch (com.pelrivan.sys.util.NotFoundException ex)
        {
            FailUtil.internalAssert( false, "Can't BTree's table.");
        }

        // The view is opened right after the lookup; a failed lookup only reaches the assertion,
        // so ops_tab_view is expected to be non-null here.
        ops_tab_view.open();

        try
        {
            caller_tab_view =
                    for_session.getTableView( tab_impl.getName());
        }
        catch (com.pelrivan.sys.util.NotFoundException ex)
        {
            FailUtil.internalAssert( false, "Can't BTree's table.");
        }

        caller_tab_view.open();

        // createInit runs in the caller's session, on the table that was just opened in both
        // sessions.
        BTreeImpl btree_impl = new BTreeImpl();
        btree_impl.createInit(
                key_context_class_name, 
                key_context_object,
                for_session, 
                btree_name, tab_impl,
                key_class_name, 
                aobject_class_name,
                max_degree, 
                cache_size
                );

        // Added to the list only after createInit returns, so a failing createInit leaves the list
        // unchanged.
        m_vBTreeImpls.addElement( btree_impl);
        return btree_impl;
    } // createBTreeImpl(

    /**
     * Removes a BTree by object identity, not by name; the first match is removed, and a BTree
     * that is not in the list triggers the assertion.
     */
    void removeBTreeImpl(
            BTreeImpl btree_impl
            )
    {
        BTree btree;
        for (int counter = 0; counter < m_vBTreeImpls.size(); counter++)
        {
            btree = (BTree) m_vBTreeImpls.elementAt( counter);
            if (btree_impl == btree)
            {
                m_vBTreeImpls.removeElementAt( counter);
                return;
            }
        }
        FailUtil.assertCondition(false, "should be found");
    }
    
    // ///////////
    // STREAM TABLE support
    // ///////////
    StreamTableImpl getStreamTableImpl(
            String name) throws com.pelrivan.sys.util.NotFoundException
    {
        // Searches user tables only; table zero is never returned by name.
        FailUtil.assertCondition( m_bIsOpen, "StreamStore not open.");
        
        StreamTableImpl stfam_impl;
        for (int counter = 0; counter < m_vTabImpls.size(); counter++)
        {
            stfam_impl = (StreamTableImpl) m_vTabImpls.elementAt( counter);
            if (stfam_impl.getName().compareTo( name) == 0)
            {
                return stfam_impl;
            }
        } // for()
        
        throw new com.pelrivan.sys.util.NotFoundException();
        
    } // getStreamTableImpl(

    /**
     * Creates, opens and registers a new user table, then rewrites the metadata in the caller's
     * session so the new list commits with that session's transaction.
     */
    StreamTableImpl createStreamTableImpl(
            Session for_session,
            String name
            ) 
                    throws com.pelrivan.sys.util.DuplicateFoundException,
                        java.io.IOException,
                        com.pelrivan.sys.util.MaxReachedException
    {
        FailUtil.assertCondition( m_bIsOpen, "StreamStore not open.");
        
        StreamTableImpl stfam_impl = null;
        try
        {
            // A successful lookup means the name is taken; the DuplicateFoundException thrown next
            // is not caught by the NotFoundException handler and leaves the method.
            stfam_impl = getStreamTableImpl( name); 
            throw new com.pelrivan.sys.util.DuplicateFoundException();
        }
        catch (com.pelrivan.sys.util.NotFoundException ex)
        {
            // the name is free.
            ;
        }
        
        stfam_impl = new StreamTableImpl(this);

        stfam_impl.createInit( for_session, name);
        stfam_impl.open();

        // The table is added before save, so the saved count and entries include it.
        m_vTabImpls.addElement( stfam_impl);
        save(for_session);

        return stfam_impl;
    }

    /**
     * Removes the first table with the given name from the list and rewrites the metadata; nothing
     * else in this method touches the table's records.
     */
    void deleteStreamTable(
            Session for_session,
            String stfam_name
    ) 
                    throws com.pelrivan.sys.util.NotFoundException,
                           java.io.IOException
    {
        FailUtil.assertCondition( m_bIsOpen, "StreamStore not open.");
        
        StreamTableImpl stfam_impl;
        boolean result = false;
        // The result flag stops the loop right after the removal, so the index shift caused by
        // removeElementAt does not matter.
        for (int counter = 0; counter < m_vTabImpls.size() && result == false; counter++)
        {
            stfam_impl = (StreamTableImpl) m_vTabImpls.elementAt( counter);
            if (stfam_impl.getName().compareTo( stfam_name) == 0)
            {
                m_vTabImpls.removeElementAt( counter);
                result = true;
            }
        } // for()
        
        if (result == false)
        {
            throw new com.pelrivan.sys.util.NotFoundException();
        }

        // Runs only when a table was removed; a missing name throws before the metadata is
        // rewritten.
        save(for_session);
    }
    
    // package method put in here as StreamStore does not
    // export the ability to obtain a STFAM impl pointer.
    StreamTableImpl getTableImpl(
            GroupId grp_id
            )
    {
        // Maps a page group id back to its table: user tables are searched first, then table zero,
        // and any other id reaches the assertion.
        int table_cnt = m_vTabImpls.size();
        StreamTableImpl stfam_impl = null;
        for (int counter = 0; counter < table_cnt; counter++)
        {
            stfam_impl = (StreamTableImpl) m_vTabImpls.elementAt( counter);
            
            if (stfam_impl.getGroupId().compareTo( grp_id) == 0) {return stfam_impl;}
        }
        
        // Not a user table, so it can only be table zero.
        
        if (m_tabZeroImpl.getGroupId().compareTo( grp_id) == 0) {return m_tabZeroImpl;}
        FailUtil.internalAssert(false);
        return null;
    }

    /**
     * Resets the BTree logs in one of two ways, chosen by the recovery feature flag; both use the
     * BTree ops session.
     */
    void clearBLogs(
    ) throws IOException
    {
        StreamRecord    bcl_rec = null;
        // With SSF_BTREE_RECOVERY cleared (for example, flags 0x2), the logs are emptied; with it
        // set (0x1 or 0x3), the BCL and BSL records are reset instead.
        if ((getSSFeatureFlags() & StreamStore.SSF_BTREE_RECOVERY) == 0)
        {
            // without recovery the BTree logs are emptied.
            getBTreeOpsSession().emptyAllBTreeLogs();
        } 
        else
        {
            // with recovery the BCL and BSL records are reset.
            try
            {
                bcl_rec = 
                        m_sidBCLRec.getStreamRecord( getBTreeOpsSession(), LockType.WRITE);
                // Setting the used size to 0 gives 0 + 4 < 4088, so the BCL is sized to LIMIT_4K
                // as well as having its header cleared.
                updateBCLRecSizes( bcl_rec, 0);
                bcl_rec.flush();
                bcl_rec.close();
                // The same variable is reused for the BSL record, which gets the same contents
                // that createInit gave it.
                bcl_rec = 
                        m_sidBSLRec.getStreamRecord( getBTreeOpsSession(), LockType.WRITE);
                initBSLRec( bcl_rec);
                bcl_rec.flush();
                bcl_rec.close();
            }  
            catch (com.pelrivan.sys.util.DeletedException ex)
            {
                // very bad
                FailUtil.internalAssert(false);
            }
        }
    }

    /**
     * Closing twice trips the open assertion; the global session is closed while the page manager
     * still exists, and the page manager is closed after it.
     */
    void close( // change to package, channel through Session.
              )
            throws java.io.IOException
    {
        FailUtil.assertCondition( m_bIsOpen, "StreamStore not open.");

        m_globalSession.close();

        m_pageManager.close();
        m_pageManager = null;
        m_bIsOpen = false;

        // The Session side is told about the close by the absolute file kept at open time.
        Session.removeClosingStoreImpl( m_file);

        // Both lists are emptied, so a closed instance holds no tables or BTrees until it is
        // opened again.
        m_vTabImpls.removeAllElements();
        m_vBTreeImpls.removeAllElements();
    }

    /**
     * The same stream instance is returned on every call, so one caller must finish with it before
     * another uses it.
     */
    DataIOStream getScratchDIOS(
    ) throws java.io.IOException
    {
        // one scratch stream is shared by all callers.
        return m_scratchDIOS;
    }

    // ///////////////
    // GLOBAL session support.
    // ///////////////
    Session getGlobalSession()
    {
        return m_globalSession;
    }

    /**
     * Starts a transaction on the internal global session; an IOException from beginTransaction is
     * turned into an internal assertion.
     */
    Session beginGlobalTran(
    ) throws java.io.IOException
    {
        try
        {
            m_globalSession.beginTransaction();
        }
        catch (java.io.IOException ex)
        {
            FailUtil.internalAssert( false, "Unexpected IOException");
        }
        return m_globalSession;
    }

    /**
     * Ends the global transaction as an internal commit; an IOException becomes an internal
     * assertion.
     */
    void commitGlobalTran()
    {
        try
        {
            m_globalSession.commitInternalTransaction();
        }
        catch (java.io.IOException ex)
        {
            FailUtil.internalAssert( false, "Unexpected IOException");
        }
    }

    // ////////////////
    // Package STREAMSTORE support
    // ////////////////
    StreamId getStoreRecSID()
    {
        // Id of the store's own record, created in createInit and restored by load.
        return m_sidStoreRec;
    }

    // enumerate all loaded BTrees.
    Enumeration createBTreeImplEnumeration()
    {
        // The enumeration reads the live list, so adding or removing BTrees while it is in use
        // changes what it returns.
        FailUtil.assertCondition( m_bIsOpen, "StreamStore not open.");

        return m_vBTreeImpls.elements();
    }

    // enumerate all tables (not including table zero).
    Enumeration createAllTableImplEnumeration()
    {
        // Enumerates the user table list only; table zero is never part of it.
        FailUtil.assertCondition( m_bIsOpen, "StreamStore not open.");

        return m_vTabImpls.elements();
    }

    // These track the number of open Views.

    int getOpenViewCnt()
    {
        // Plain counter with no bounds check; each incOpenViewCnt must be matched by one
        // dcrOpenViewCnt.
        return m_openViewCnt;
    }

    void incOpenViewCnt()
    {
        m_openViewCnt ++;
    }

    void dcrOpenViewCnt()
    {
        m_openViewCnt --;
    }

    // table with index 0 is special.
    StreamTableImpl getZeroTabImpl()
    {
        return m_tabZeroImpl;
    }

    /**
     * Builds the session used for BTree work; createBTreeImpl, clearBLogs and beginBTreeOpsTran
     * all expect this to have run first.
     */
    void createBTreeOpsSession(
    )
    {
        m_btreeOpsSession = Session.createSession();
        m_btreeOpsSession.m_bInternalSes = true;
    }
    
    Session getBTreeOpsSession()
    {
        return m_btreeOpsSession;
    }

    /**
     * Starts a transaction on the BTree ops session and returns that session; an IOException
     * becomes an internal assertion.
     */
    Session beginBTreeOpsTran(
    ) throws java.io.IOException
    {
        Session session = getBTreeOpsSession();

        try
        {
            session.beginTransaction();
        }
        catch (java.io.IOException ex)
        {
            FailUtil.internalAssert( false, "Unexpected IOException");
        }
        return session;
    }

    /**
     * Commits the BTree ops session as an internal transaction; an IOException becomes an internal
     * assertion.
     */
    void commitBTreeOpsTran()
    {
        int retries = 10;

        try
        {
            m_btreeOpsSession.commitInternalTransaction();
        }
        catch (java.io.IOException ex)
        {
            FailUtil.internalAssert( false, "Unexpected IOException");
        }
    }

    byte getOpenMode()
    {
        return m_openMode;
    }

    /**
     * Returns the BCL record positioned at offset 0, after caching its four-byte used-size header
     * in m_usedSizeBCLRec.
     */
    StreamRecord getBCLRecord(
            Session session,
            byte mode
            ) throws java.io.IOException
    {
        StreamRecord bcl_rec = null;
        try
        {
            bcl_rec = 
                    m_sidBCLRec.getStreamRecord( session, mode);

            // load the used size up so we don't have to
            // do in each btree impl.
            bcl_rec.seek( PositionOrigin.START, 0);
            // The first int of the BCL is its used size; the second seek puts the record back at
            // the start for the caller.
            m_usedSizeBCLRec = bcl_rec.readInt();
            bcl_rec.seek( PositionOrigin.START, 0);
        }
        catch (com.pelrivan.sys.util.DeletedException ex)
        {
            // very bad
            FailUtil.internalAssert(false);
        }

        return bcl_rec;
    }

    /**
     * Returns the BSL record in the requested lock mode; a deleted record reaches the assertion
     * and null is returned.
     */
    StreamRecord getBSLRecord(
            Session session,
            byte mode
            ) throws java.io.IOException
    {
        try
        {
            return
                    m_sidBSLRec.getStreamRecord( session, mode);
        }
        catch (com.pelrivan.sys.util.DeletedException ex)
        {
            // very bad
            FailUtil.internalAssert(false);
            return null;
        }
    }

    /**
     * Asks every loaded BTree in turn for its lock, passing false; unlockAllBTrees releases them
     * in the same list order.
     */
    void lockAllBTrees(
            LockingTxn mccoy
    ) throws java.io.IOException
    {
        if (mccoy == null) {mccoy = m_commitTxn;}

        BTreeImpl btree_impl;
        int       btree_cnt = m_vBTreeImpls.size();
        for (int counter = 0; counter < btree_cnt; counter++)
        {
            btree_impl = (BTreeImpl) m_vBTreeImpls.elementAt( counter);
            btree_impl.getBTreeLock( false);
        }
    }

    /**
     * Releases the lock of every loaded BTree, walking the list in the same order as
     * lockAllBTrees.
     */
    void unlockAllBTrees(
            LockingTxn mccoy
    )
    {
        if (mccoy == null) {mccoy = m_commitTxn;}

        BTreeImpl btree_impl;
        int       btree_cnt = m_vBTreeImpls.size();

        for (int counter = 0; counter < btree_cnt; counter++)
        {
            btree_impl = (BTreeImpl) m_vBTreeImpls.elementAt( counter);
            btree_impl.releaseBTreeLock( false);
        }
    }

    // update m_used and the actual rec.setSize.
    void updateBCLRecSizes(
            StreamRecord bcl_stream,
            int used_size
    )
    {
        // Rewrites the used-size header at offset 0 and grows the record to a size step, then
        // returns to the caller's position.
        try
        {
            // the size of the record must contain the size,
            m_usedSizeBCLRec = used_size;
            // The caller's position is saved because the header write moves the stream to offset
            // 4.
            int rec_pos = bcl_stream.getCurrentPosition();

            bcl_stream.seek( PositionOrigin.START, 0);
            bcl_stream.writeInt( m_usedSizeBCLRec);
        
            // The four header bytes count toward the size. Used size 100 gives 104 < 4088, so the
            // size becomes 4088; 5000 gives 5004, so the size becomes 16376; 16372 gives 16376,
            // which fails both tests, so the size is left alone.
            if (m_usedSizeBCLRec + Integer.SIZE/Byte.SIZE < LIMIT_4K)
            {
                if (bcl_stream.size() != LIMIT_4K)
                {
                    bcl_stream.setSize( LIMIT_4K);
                }
            }
            else if (m_usedSizeBCLRec + Integer.SIZE/Byte.SIZE < LIMIT_16K)
            {
                if (bcl_stream.size() != LIMIT_16K)
                {
                    bcl_stream.setSize( LIMIT_16K);
                }
            }

            // Restores the position that was saved before the header write.
            bcl_stream.seek( PositionOrigin.START, rec_pos);
        }
        // can only assert here.
        catch (Exception ex)
        {
            // Any exception from the seeks, the write or setSize becomes an internal assertion,
            // since the method declares no checked exceptions.
            FailUtil.internalAssert(false, "should be error free!");
        }
    }
    
    // package support
    int getBCLRecUsedSize()
    {
        // Returns the value cached by the last getBCLRecord or updateBCLRecSizes call; it is not
        // read from the record here.
        return m_usedSizeBCLRec;
    }

    boolean isImmediateICommit()
    {
        return m_bImmediateICommit;
    }

    void setImmediateICommitOff()
    {
        m_bImmediateICommit = false;
    }

    void setImmediateICommitOn()
    {
        m_bImmediateICommit = true;
    }

    /**
     * After a read-only (RO) open this is always SSF_ALL_OFF; otherwise it holds the value set at
     * creation or read by load.
     */
    byte getSSFeatureFlags()
    {
        return m_ssFeatureFlags;
    }
    
    // See StreamStore API.
    int getTableCount()
    {
        // Counts user tables only; table zero is not in the list.
        return m_vTabImpls.size();
    }

    // See StreamStore API.
    int getBTreeCount()
    {
        return m_vBTreeImpls.size();
    }

    /**
     * Drops the page manager through kill instead of close; the null check lets it run more than
     * once, and the open flag and the lists are left unchanged.
     */
    void kill()
    {
        if (m_pageManager != null)
        {
            m_pageManager.kill();
            m_pageManager = null;
        }
    }

    // suffix in the name of a table that holds a BTree.
    final static String BTREE_NAME_SUFFIX = "#@XXBTree23";
    /**
     * Size steps for the BCL record, used by updateBCLRecSizes.
     */
    final static int LIMIT_4K = 4088;
    final static int LIMIT_16K = 16376;
    final static int BTREE_LREC_THRESHOLD = 4043; // LREC BCL if record
                // is this big or larger.

    private DataIOStream m_scratchDIOS      = new DataIOStream();
    /**
     * Changed only by incOpenViewCnt and dcrOpenViewCnt.
     */
    private transient int           m_openViewCnt       = 0;
    private StreamId                m_sidStoreRec       = null;
    private PageManager             m_pageManager       = null;
    // true == file open, false == file closed.
    private boolean                 m_bIsOpen           = false;

    // The File object describing the absolute path
    // of the database.
    private File                    m_file              = null;

    private StreamTableImpl         m_tabZeroImpl       = null;
    /**
     * Id of the record that holds the metadata written by save; table zero provides it at create
     * and at open.
     */
    private StreamId                m_sidMetaBoot       = null;

    // always initially allocated.
    private StreamId                m_sidBCLRec         = null;
    /**
     * Id of the BSL record; its contents are set by initBSLRec.
     */
    private StreamId                m_sidBSLRec         = null;
    /**
     * Cached BCL used size; it matches the record header only after getBCLRecord or
     * updateBCLRecSizes has run.
     */
    private int                     m_usedSizeBCLRec   = 0;
    /**
     * Holds the SSF_ feature bits; openInit clears them for RO opens, and clearBLogs reads the
     * recovery bit.
     */
    private byte                    m_ssFeatureFlags    = 0;

    // in-core state follows.
    private Vector                  m_vTabImpls         =
                                            new Vector(10, 10);
    private Vector                  m_vBTreeImpls      =
                                            new Vector(10, 10);
    /**
     * Starts false; only the two setters change it.
     */
    private boolean                 m_bImmediateICommit  = false;
    /**
     * Internal session created at open, used for metadata transactions and closed first in close.
     */
    private Session                 m_globalSession     = null;
    /**
     * Stays null until createBTreeOpsSession runs.
     */
    private Session                 m_btreeOpsSession    = null;
    // a temp storage object for getting the locks for the commit
    private LockingTxn              m_commitTxn          = new LockingTxn();
    /**
     * Replaced by the mode passed to createInit or openInit.
     */
    private byte                    m_openMode          = StreamStore.RW;

    /**
     * Creation time in epoch milliseconds, written by save and read by load.
     */
    private long                m_createTime      = 0;} // class StreamStoreImpl
