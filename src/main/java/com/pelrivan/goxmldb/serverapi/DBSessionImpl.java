package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.streamstore.Session;
import com.pelrivan.streamstore.StreamStore;
import com.pelrivan.sys.util.AccessDeniedException;
import com.pelrivan.sys.util.AlreadyOpenException;
import com.pelrivan.sys.util.CheckSerialNumber;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.MissingCloseException;
import com.pelrivan.sys.util.SerialNumberUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 *  Implementation of DBSession.
 *
 *@see DBSession
 */
class DBSessionImpl implements DBSession
{
    /**
     * Global synchronization object
     */
    private static Object  cm_synchObject = new Object();
    
    /**
     * Optimization flag
     */
    private boolean     m_fOptimize = true;
    
    /*
     * Flag that indicates whether session is in use (but not closed):
     */
    boolean             m_bInUse;
    
    /*
     * Flag that indicates whether session is open (not closed):
     */
    boolean             m_bOpen;
    
    /*
     * View on database used by this session, if any:
     */
    DatabaseView        m_databaseView;
    
    /*
     * Serial number passed on security initialization
     */
    private transient String           m_serialNumber   = null;
    
    /*
     * Storage Server session:
     */
    private Session     m_ssSes;
    
    /**
     * The owning manager, whose session list this class edits directly when closing.
     */
    private DBSessionManagerImpl       m_dbSesMan;
    
    /**
     * Constructor.
     *
     */
    DBSessionImpl( DBSessionManagerImpl dbSesMan  )
    {
        m_dbSesMan = dbSesMan;
        // Each session owns one storage-server session, and it stays open until actualClose.
        m_ssSes             = Session.createSession();
        m_databaseView      = null;
        // m_bInUse stays false here; the manager sets it when it hands the session out.
        m_bOpen             = true;
    }      
        
    /**
     * Sets the optimization feature
     *
     *@param bEnable true=enabled, false=disabled
     */
    public void setOptimization( boolean bEnable )
    {
        m_fOptimize = bEnable;
    }
    
    
    /**
     * Gets the optimization status
     *
     *@return  true=enabled, false=disabled
     */
    public boolean getOptimization()
    {
        return m_fOptimize;
    }

    /**
     * Begin a new transaction.
     *
     *@exception   IOException    Database access error
     */
    public void beginTransaction()
        throws IOException
    {
        // Starting a transaction needs an open database view, while the other transaction methods
        // only check that the session is open.
        FailUtil.assertCondition( (m_bOpen && m_databaseView != null),
                       "Session must be open and have a database." );
        m_ssSes.beginTransaction();
    }

    /**
     * Check whether a transaction is active.
     *
     *@see Root#isTransactionActive
     *@see RootView#isTransactionActive
     */
    public boolean isTransactionActive()
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");
        return m_ssSes.isTransactionActive();
    }

    /**
     * Commits an active transaction.
     *
     *@exception   IOException    Database access error
     */
    public void commitTransaction()
        throws IOException
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");
        // Commit order is every root, then the database, then the storage session. It runs under
        // the class-wide lock, so no other session's commit, rollback or close can interleave.
        synchronized (cm_synchObject) {
            m_databaseView.commitAllRoots();
            m_databaseView.getDatabaseImpl().commitDatabase();
            // Lastly, commit the (Session) level transaction
            m_ssSes.commitTransaction();
        }
    }

    /**
     * Aborts an active transaction.
     *
     *@exception   IOException    Database access error
     */
    public void rollbackTransaction()
        throws IOException
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");
        synchronized (cm_synchObject) {
            // Roots are rolled back before the storage session, and there is no separate
            // database-level step.
            m_databaseView.rollbackAllRoots();

            // Lastly, rollback the (Session) level transaction
            m_ssSes.rollbackTransaction();
        }
    }

    /**
     * Closes the database and removes this session from the
     * active session list.
     *
     *@exception   IOException    Database access error
     */
    public void close()
        throws IOException
    {
        actualClose( true );
    }

    /**
     * Actually closes database.
     *
     *@param bRemoveFromList Removes the session from the active list?
     *
     *@exception IOException    Database access error
     */
    void actualClose( boolean bRemoveFromList )
        throws IOException
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");

        // This is the same class-wide lock that commit, rollback, create and open use.
        synchronized (getSynchObject()) {
            if (m_databaseView != null) {
                m_databaseView.close();
                m_databaseView = null;
            }
            m_ssSes.close();
            // After both flags clear, every public method's open assertion fails, so a closed
            // instance cannot be reused.
            m_bInUse = false;
            m_bOpen = false;
            // remove this Session from the Manager pool
            if( bRemoveFromList ) {
                // Callers that remove the element themselves, such as index loops over the list,
                // pass false.
                m_dbSesMan.m_vSessions.removeElement(this);
            }
        }
    }
    
    /**
     * Hands this session back to the session manager for reuse.
     *
     *@exception IOException    Database access error
     *@see DBSession#close
     */
    public void recycle()
        throws IOException
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");

        m_dbSesMan.recycleSession( this );
    }      
    
    /**
     * Creates a new database
     *
     *@param dbFile        The StreamStore file for the database
     *@param overwrite     Passed to the StreamStore on creation
     *@param openMode      The open mode
     *@return              a database view
     *@exception IOException    Database access error
     *@exception DuplicateFoundException  Database name is not unique
     *@exception AccessDeniedException    Rights to open this file are not okay
     *@exception IncompatibleModeException
     *                     Illegal mode specified
     *@exception AlreadyOpenException
     *@see Database
     */
    public Database createDatabase(
        File    dbFile,
        boolean overwrite,
        byte    openMode )
        throws IOException, DuplicateFoundException, AccessDeniedException,
               IncompatibleModeException, AlreadyOpenException
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");
        
        // Modes 0 and 2 are refused for creation because the message treats them as read-only.
        if (openMode == Database.RO ||
            openMode == Database.RO_EX) {
                throw new IncompatibleModeException(
                    "Cannot create a database in a read-only mode." );
        }
        
        if (m_databaseView != null) {
            throw new AlreadyOpenException("This session already has a database "
                + m_databaseView.getFile().getName() + " opened.");
        }

        RootView curRootView = null;                    
        RootImpl createdRootImpl = null;
        
        synchronized (getSynchObject()) {
            // Only overwrite comes from the caller; the other store flags are fixed. The database name
            // is the file's simple name.
            StreamStore store = m_ssSes.createStreamStore(dbFile,
                                                           overwrite, StreamStore.RW,
                                                           (byte) 0);
            DatabaseImpl databaseImpl = new DatabaseImpl(dbFile.getName(),
                                                         store,
                                                         openMode);
            m_databaseView  = new DatabaseView( this, store, databaseImpl );
            return this.m_databaseView;

        }
    }
    
    /**
     * Checks whether the mode used for opening this database
     * is consistent with the mode used by other sessions having
     * this database open.
     *
     */
    private boolean currentOpenModeCompatible( File dbFile, byte openMode )
    {
        boolean bFound = false;
        byte currentOpenMode = (byte)0;
        // The loop stops at the first other session whose view is on the same absolute path, so
        // only that session's mode is compared.
        for (int i = 0; i < m_dbSesMan.m_vSessions.size() && !bFound; i++) {
            DBSessionImpl session = (DBSessionImpl) m_dbSesMan.m_vSessions.get(i);
            if (session.m_databaseView != null) {
                //if the session is not me and the files are equivalent
                if (session != this &&
                    session.getDatabaseImpl().
                              getStore().getFile().getAbsolutePath().equals(dbFile.getAbsolutePath())) {
                        bFound = true;
                        currentOpenMode = session.m_databaseView.getDatabaseImpl().getOpenMode();
                }
            }
        }
        if (bFound) {
            //check open mode compatability
            switch (openMode) {
            // A request for 0 may join an existing 0 or 1, and a request for 1 only an existing 1.
            // Requests for 2 and 3 never share a file, and unknown modes fail an internal
            // assertion.
            case Database.RO:
                return (currentOpenMode == Database.RO ||
                        currentOpenMode == Database.RW);

            case Database.RW:
                return (currentOpenMode == Database.RW);

            case Database.RO_EX:
                return false;

            case Database.RW_EX:
                return false;

            default:
                FailUtil.internalAssert(false);
                return false;
            }
        }
        // if no other session is open...
        return true;
    }    

    /**
     * Opens an existing database.
     *
     *@param dbFile        The StreamStore file for the database
     *@param openMode      The open mode
     *@param autoRec       If operation fails, try once more after
     *                     doing an AutoRecover
     *@return              a database view
     *@exception IOException    Database access error
     *@exception AlreadyOpenException
     *@exception IncompatibleModeException
     *                     Illegal mode specified
     *@exception MissingCloseException
     *                     Missing call to Database.close() before exiting.
     *                     A recovery needs to be called.
     *@see Database
     */
    public Database openDatabase(
        File    dbFile,
        byte    openMode,
        boolean autoRec )
        throws IOException, AlreadyOpenException, 
               IncompatibleModeException, MissingCloseException
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");
        //if the Database View != null
        //exit with AlreadyOpenException
        if (m_databaseView != null) {
            throw new AlreadyOpenException("This session already has a database "
                + m_databaseView.getFile().getName() + " opened.");
        }

        RootView curRootView = null;

        try {
            synchronized (getSynchObject()) {
                // The check and the view creation sit in one block under the class-wide lock, so
                // two sessions cannot both pass and then open in conflicting modes.
                if (!currentOpenModeCompatible( dbFile, openMode)) {
                    throw new IncompatibleModeException();
                }
                StreamStore store = m_ssSes.openStreamStore( dbFile, StreamStore.RW );
                
                Vector sessions = m_dbSesMan.findAllSessionsWithFile( store.getFile() );
                DatabaseImpl databaseImpl;
                // The first session to open a file creates the DatabaseImpl. Later sessions share
                // it, bump its use count, and must use exactly the same mode. That rule is
                // stricter than the table above.
                if (sessions.size() == 0) {
                    databaseImpl = new DatabaseImpl( dbFile.getName(), store, openMode );
                }
                else {
                    DBSessionImpl otherSession = (DBSessionImpl)sessions.get( 0 );
                    databaseImpl = otherSession.getDatabaseImpl();
                    // Check that the other session is in the same mode
                    // as the request for another view.
                    if (databaseImpl.getOpenMode() != openMode) {
                        // The store opened above is closed before throwing, so a refused open
                        // leaves no store behind.
                        store.close();
                        throw new IncompatibleModeException( new StringBuffer(200).append("This session is attempting ").append("to open a database in a different mode ").append("that the one used by the first session.").toString() );
                    }
                    databaseImpl.incrementUseCount();
                }
                m_databaseView  = new DatabaseView( this, store, databaseImpl );
                return m_databaseView;
            }
        }
        catch (MissingCloseException e) {
            // Only MissingCloseException triggers recovery. The database is recovered and the open
            // is then retried with the same arguments.
            if (autoRec) {
                System.out.println("Doing AutoRecover on open.");
                recoverDatabase( dbFile );
                System.out.println("AutoRecover successful.");
                return openDatabase( dbFile, openMode, autoRec );
            }
            throw e;
        }
    }
     
    
    /**
     * Returns the opened database view
     *
     * @return              a database view
     * @see Database
     */
    public Database getDatabase()
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");
        
        //serial number check
        SerialNumberUtil.reportError( CheckSerialNumber.verify() );
        
        return m_databaseView;
    }

    /**
     * Recovers a database after an unexpected shutdown.
     * The database is opened in recovery mode, its indexes
     * are recovered and the view is closed again.
     *
     *@param    dbFile       File on backing store for the the database.
     *@exception   IOException    Database access error
     */
    public void recoverDatabase( File dbFile )
        throws IOException
    {
        FailUtil.assertCondition( m_bOpen, "Session must be open.");
        
        // The storage is recovered first. The file is then opened in mode 3, which is refused
        // while any other session has it open, and its indexes are rebuilt before the view is
        // closed again.
        m_ssSes.recoverStreamStore( dbFile );
        
        DatabaseView recDatabaseView = null;
        try {
            // autoRec is false here, so a missing close during this open propagates instead of
            // recovering again.
            recDatabaseView = ((DatabaseView) openDatabase(dbFile, 
                                                 Database.RW_EX, 
                                                 false));
        } catch (IncompatibleModeException e) {
            // An incompatible mode at this point means another session holds the file, and it is
            // treated as an internal failure.
            FailUtil.assertCondition( false, "Cannot open the database after StreamStore recovery.");
        }
        
        try {
            recDatabaseView.recoverIndexes();
        } finally {
            recDatabaseView.close();
        }
    }
    
    // *******************************************************
    // ********  PACKAGE LEVEL ACCESSOR FUNCTIONS  ***********
    // *******************************************************
    
    /**
     * Return the implementation view of the database
     */
    DatabaseImpl getDatabaseImpl()
    {
        // This throws NullPointerException when no database is open.
        return m_databaseView.getDatabaseImpl();
    }
     
    /**
     * Return the StreamStore of the storage server session
     */
    StreamStore getStore()
    {
        return m_ssSes.getStreamStore();
    }
    
    /**
     * Return the storage server session
     */
    Session getSSSession()
    {
        return m_ssSes;
    }

    /**
     * Drop this session's database view and remove the
     * session from the manager's list.
     */
    void closeDatabaseView()
    {
        // Unlike actualClose, this leaves the storage session and both flags untouched.
        m_databaseView = null;
     
        m_dbSesMan.m_vSessions.removeElement(this);
    }
    
    /**
     * Recover indexes of database without
     * recovering the StreamStore first.
     *
     * @exception IOException    Database access error
     */
    void specialRecovery( File dbFile )
        throws IOException
    {
        //Recover database!
        DatabaseView recDatabaseView = null;
        // This mirrors recoverDatabase but skips the StreamStore recovery step.
        try {
            recDatabaseView = ((DatabaseView) openDatabase(dbFile, Database.RW_EX, false));
        } catch (IncompatibleModeException e) {
            FailUtil.assertCondition( false, "Cannot open the database after StreamStore recovery.");
        }
        try {
            recDatabaseView.recoverIndexes();
        } finally {
            recDatabaseView.close();
        }
    }
        
    /**
     * Return the synchronized object
     */
    static Object getSynchObject()
    {
        return cm_synchObject;
    }
    
    /**
     * Sets the serial number
     */
    void initSecurity( String serialNumber )
    {
        m_serialNumber = serialNumber;
    }

    /**
     * Return the Database Session Manager implementation
     */
    DBSessionManagerImpl getSesMgr()
    {
        return m_dbSesMan;
    }
}
