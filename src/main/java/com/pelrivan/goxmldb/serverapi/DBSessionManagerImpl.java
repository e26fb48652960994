package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.AccessDeniedError;
import com.pelrivan.sys.util.CheckSerialNumber;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.MissingCloseException;
import com.pelrivan.sys.util.SerialNumberUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * This class manages database sessions and multi-threaded
 * access to a database.
 *
 *@see Session
 */
public class DBSessionManagerImpl implements DBSessionManager
{
    /**
     * The singleton is created eagerly, and the private constructor makes getDBSessionManager the
     * only way to reach it.
     */
    private static DBSessionManagerImpl    cm_dbsessionManagerImpl = new
                                                    DBSessionManagerImpl();
    // List of available database sessions
    Vector                                 m_vSessions = new Vector();
    
    /**
     * The limit is soft: getDBSession can exceed it when no idle session is available to drop.
     */
    private     int                        m_poolLimit = DFLT_POOL_LIMIT;

    /**
     * Private constructor of the singleton.
     */
    private DBSessionManagerImpl()
    {
    }

    /**
     * Return the implementation of the DBSession Manager
     *
     * @return DBSessionManagerImpl   database session manager
     * @see DBSessionImpl
     */
    public static DBSessionManagerImpl getDBSessionManager()
    {
        return cm_dbsessionManagerImpl;
    }
    
    /**
     * Set the limit for the pool of Database files
     *
     *@param poolLimit New Poolsize
     */
    public void setPoolLimit(int poolLimit)
    {
        // There is no range check. With a limit of zero or less, every recycled session is closed
        // instead of pooled.
        m_poolLimit= poolLimit;
    }
        
    
    /**
     * Return the limit for the pool of Database files.
     */
    public int getPoolLimit()
    {
        return m_poolLimit;
    }
        
    
    /**
     * Return the number of sessions open
     *
     * @return number of sessions
     */
    public int getPoolCount()
    {
        return m_vSessions.size();
    }

    /**
     * Create a database session instance.  This
     * is used by threads that need direct (root-level)
     * access to a Root View.
     *
     *@return The database session
     */
    public DBSession createDBSession()
    {
        StringBuffer sbx = new StringBuffer();
        // sbx is filled by the check, then used both as the session's serial number and to
        // initialise the license level.
        SerialNumberUtil.reportError( CheckSerialNumber.verify( sbx ) );
        
        DBSessionImpl session = new DBSessionImpl( this );
        m_vSessions.addElement( session );
        session.m_bInUse = true;
        session.initSecurity( sbx.toString() );
        
        String license = PropertyManager.getProperty( "LicenseLevel" );
        // The license level is initialised lazily, only when the property is absent.
        if (license == null) {
            PropertyManager.initLicenseLevel( sbx.toString() );
            license = PropertyManager.getProperty( "LicenseLevel" );
        }
        // The in-use count already includes the session added above, and one more is added before
        // comparing with five.
        if ( license.equals("1") && ((getUsedDBSessionCount() + 1) > 5) ) {
            throw new AccessDeniedError( "Exceeds license restrictions.  Contact XML Global.");
        }
                
        return session;
    }

    /**
     * Return the number of sessions in use
     *
     * @return number of sessions in use
     */
    public int getUsedDBSessionCount()
    {
        // This locks the same monitor as getDBSession and recycleSession, so the count agrees with
        // their updates.
        synchronized (m_vSessions) {
            int nCount = 0;;
            for (int i = 0; i < m_vSessions.size(); i++) {
                DBSessionImpl dbSession = (DBSessionImpl)m_vSessions.get(i);
                if (dbSession.m_bInUse)
                    nCount++;
            }
            return nCount;
        }
    }

    /**
     * Return the number of sessions allocated but not in use
     *
     * @return number of sessions unused
     */
    public int getUnusedDBSessionCount()
    {
        synchronized (m_vSessions) {
            int nCount = 0;;
            for (int i = 0; i < m_vSessions.size(); i++) {
                DBSessionImpl dbSession = (DBSessionImpl)m_vSessions.get(i);
                if (!dbSession.m_bInUse)
                    nCount++;
            }
            return nCount;
        }
    } 
    
    /**
     * Find the first unused session
     *
     * @return index of session
     */
    int findUnusedSession()
    {
        synchronized (m_vSessions) {
            for (int i = 0; i < m_vSessions.size(); i++) {
                DBSessionImpl dbSession = (DBSessionImpl)m_vSessions.get(i);
                if (!dbSession.m_bInUse)
                    return i;
            }
        }
        // Returns -1 when every session is in use.
        return -1;
    }
        
    /**
     * Open/Get a database session that is not in use.
     * If all sessions are in use, then a new session
     * is created and opened on the file.  If no sessions
     * exist, then one is created and opened on the file.
     *
     * @param dbFile       The store file
     * @param openMode     The open mode
     * @param autoRec      If operation fails, try once more after
     *                     doing an AutoRecover
     * @exception IOException if an IO error occurs on the backstore
     * @exception IncompatibleModeException if incompatible modes specified
     * @exception MissingCloseException if a previous session did not close
     *
     */
    public DBSession getDBSession(File dbFile, byte openMode, boolean autoRec) 
        throws IOException, IncompatibleModeException, MissingCloseException
    {
       
        SerialNumberUtil.reportError( CheckSerialNumber.verify() );
        
        // Critical section - all access to the session pool must be synchronized
        synchronized (m_vSessions) {
            DBSessionImpl found = null;
            int index = -1;
            
            // scan for unused database with same file
            for (int i=0; i < m_vSessions.size() && index == -1; i++) {
                found = (DBSessionImpl) m_vSessions.elementAt(i);
                if (!found.m_bInUse && found.m_databaseView != null &&
                     found.getDatabase().getFile().getCanonicalPath().equals(dbFile.getCanonicalPath())) {
                    index=i;
                }
            }
             
            // scan for unused session
            if (index == -1) {
                // The second pass takes an idle session with no database. index is set only after
                // openDatabase returns, so a failed open leaves the loop searching.
                for (int i=0; i < m_vSessions.size() && index == -1; i++) {
                    found = (DBSessionImpl) m_vSessions.elementAt(i);
                    if (!found.m_bInUse && found.m_databaseView == null) {
                        found.openDatabase( dbFile, openMode, autoRec );
                        index=i;
                    }
                }
            }

            // If we were not able to reuse an existing Database, then we have to create a new one.
            DBSessionImpl newSession;
            if (index == -1) {
                // createDBSession has already added the session and marked it in use, so the size
                // compared below counts it.
                newSession = (DBSessionImpl) this.createDBSession();
                boolean opened = false;
                try {
                    newSession.openDatabase( dbFile, openMode, autoRec );
                    opened = true;
                } finally {
                    if (!opened) {
                        newSession.actualClose( true );
                    }
                }
                if (m_vSessions.size() >= m_poolLimit) {
                    // The pool has reached its limit. Delete an unused session: We cannot
                    // use the one that was just created because we must return it to the
                    // user.
                    int unused = findUnusedSession();
                    if (unused >= 0) {
                        DBSessionImpl unusedSession = (DBSessionImpl) m_vSessions.elementAt(unused);
                        // false is passed because the element is removed by index on the next
                        // line.
                        unusedSession.actualClose( false );
                        m_vSessions.removeElementAt(unused);
                    }
                }
                return newSession;
            }
            else {
                found.m_bInUse = true;
                return found;
            }
        }
    }

    /**
     * Return a session.  This is equivalent to
     * getDBSession(dbFile, Database.RW, false)
     *
     * @param dbFile       The store file
     * @exception IOException if an IO error occurs on the backstore
     * @exception IncompatibleModeException if incompatible modes specified
     * @exception MissingCloseException if a previous session did not close
     *
     */
    public DBSession getDBSession(File dbFile)
        throws IOException, IncompatibleModeException,
               MissingCloseException
    {
        return this.getDBSession(dbFile, Database.RW, false);
    }
        
    /**
     * Close a database session or recycle it.
     * The recycle() call in the Database Session
     * class calls this method.
     *
     * @param session       A database session
     * @see DBSession
     */
    public void recycleSession( DBSession session )
    {
        DBSessionImpl dbSession = (DBSessionImpl) session;
        try {
            synchronized (m_vSessions) {
                dbSession.m_bInUse = false;
                // At or above the limit the session is closed, which also removes it from the
                // list. Otherwise it stays pooled with its database open for getDBSession to
                // reuse.
                if (m_vSessions.size() >= m_poolLimit) {
                    dbSession.close();
                }
                else {
                    dbSession.m_bInUse = false;
                }
            }
        } catch (IOException ioe) {
            // Close failures become assertion failures, so callers never see IOException.
            FailUtil.assertCondition( false, "DBSessionManager: recycleSession");
        }
    }

    /**
     * Close all database sessions.
     *
     */
    public void closeAllDBSessions()
    {
        synchronized (m_vSessions) {
            IOException failure = null;
            for( int ii=0; ii<m_vSessions.size(); ++ii ) {
                DBSessionImpl dbSession = (DBSessionImpl)m_vSessions.elementAt(ii);
                // false keeps the list intact during the index loop, and setSize clears it
                // afterwards. A close that throws does not stop the others or the clearing.
                try {
                    dbSession.actualClose( false );
                } catch (IOException ioe) {
                    failure = ioe;
                }
            }
            m_vSessions.setSize(0);
            if (failure != null) {
                FailUtil.assertCondition( false, "DBSessionManager: recycleSession");
            }
        }
    }

    /**
     * Close all unused database sessions for a specific name.
     *
     */
    public void closeDBSessionsForName( String dbName )
    {
        synchronized (m_vSessions) {
            try {
                // i advances only when nothing was removed, because actualClose(true) shifts the
                // next element into index i. Only idle sessions whose database name matches
                // exactly are closed.
                for (int i = 0; i < m_vSessions.size(); ) {
                    boolean fIncrease = true;
                    DBSessionImpl dbSession = (DBSessionImpl)m_vSessions.elementAt(i);
                    if (!dbSession.m_bInUse)
                    {
                        DatabaseView databaseView = dbSession.m_databaseView;
                        if (databaseView != null)
                        {
                            String curDbName = databaseView.getDatabaseName();
                            if (curDbName != null) {
                                if (curDbName.compareTo(dbName) == 0) {
                                    dbSession.actualClose( true );
                                    fIncrease = false;
                                }
                            }
                        }
                    }
                    if (fIncrease)
                        i++;
                }
            } catch (IOException ioe) {
                FailUtil.assertCondition( false, "DBSessionManager:  closeDBSessionsForName.");
            }
        }
    }
 
    /**
     * Return all sessions that have the specified file open.
     *
     * @param dbFile           Database storage file
     * @return Vector          All sessions with specified file open
     */
    Vector findAllSessionsWithFile( File dbFile )
    {
        Vector affectedSessions = new Vector();
        // Sessions match on the file path.
        String filename = pathOf( dbFile );
        synchronized (m_vSessions) {
            for (int i = 0 ; i < m_vSessions.size() ; i++) {
                DBSessionImpl session = (DBSessionImpl)m_vSessions.elementAt(i);
                if (session.m_databaseView != null) {
                    if ( pathOf( session.getStore().getFile() ).equals( filename ) )
                    {
                        affectedSessions.addElement( session );
                    }
                }
            }
            return affectedSessions;
        }
    }

    private static String pathOf( File file )
    {
        try {
            return file.getCanonicalPath();
        } catch (IOException ioe) {
            return file.getAbsolutePath();
        }
    }
    
    /**
     * Update all sessions that have the specified file
     * opened by adding the root view to each session's
     * database view.
     *
     * @param dbFile           Database storage file
     * @param rootView         Root view to add
     */
    void updateAllSessions( File dbFile, RootView rootView )
    {
        Vector affectedSessions = findAllSessionsWithFile( dbFile );
        int size = affectedSessions.size();
        // At least one session must already have the file open. The name test in the loop is
        // implied by the path match made by findAllSessionsWithFile.
        FailUtil.internalAssert( size > 0, "No sessions found with file " +
                                dbFile.getName() );
        
        for (int i=0; i < size; i++) {
            DBSessionImpl session = (DBSessionImpl) affectedSessions.elementAt(i);
            if ( session.getStore().getFile().
                         getName().equals( dbFile.getName() ) )
            {
                session.m_databaseView.addRootView( rootView );
            }
        }
    }
    
}
