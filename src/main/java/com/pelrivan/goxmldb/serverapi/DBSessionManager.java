package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.MissingCloseException;

import java.io.File;
import java.io.IOException;

/**
 * This interface manages database sessions and multi-threaded
 * access to a database.
 *
 *@see Session
 */
public interface DBSessionManager 
{
    /**
     * Default size of the database pool.
     */
    public static final int DFLT_POOL_LIMIT = 15;
    
    /**
     * Create a database session instance.  This
     * is used by threads that need direct (root-level)
     * access to a Root View.
     *
     *@return The database session
     */
    public DBSession createDBSession();
    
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
        throws IOException, IncompatibleModeException, MissingCloseException;
    
    /**
     * Return a session.  This is equivalent to
     * getDBSession( dbFile, (byte) 1, false )
     *
     * @param dbFile       The store file
     * @exception IOException if an IO error occurs on the backstore
     * @exception IncompatibleModeException if incompatible modes specified
     * @exception MissingCloseException if a previous session did not close
     *
     */
    public DBSession getDBSession(File dbFile)  
        throws IOException, IncompatibleModeException, MissingCloseException;
        
    /**
     * Close all database sessions.
     *
     */
    public void closeAllDBSessions();
    
    /**
     * Set the limit for the pool of Database files
     *
     *@param poolLimit Poolsize
     */
    public void setPoolLimit(int poolLimit);
       
    /**
     * Return the limit for the pool of Database files.
     * @return Poolsize
     */
    public int getPoolLimit();
    
    /**
     * Return the number of sessions open
     *
     * @return number of sessions
     */
    public int getPoolCount();
    
    /**
     * Return the number of sessions not in use
     *
     * @return number of sessions not in use
     */
    public int getUnusedDBSessionCount();
}
