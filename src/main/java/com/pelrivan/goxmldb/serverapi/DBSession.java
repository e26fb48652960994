package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.sys.util.AccessDeniedException;
import com.pelrivan.sys.util.AlreadyOpenException;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.MissingCloseException;

import java.io.File;
import java.io.IOException;

/**
 * 'Database Session'  It controls the
 * use of a single database through the use of root views.
 * This session interface erases the distinction between
 * databases and roots.
 *
 *@see com.pelrivan.goxmldb.serverapi.DBSessionManager#createDBSession
 *@see com.pelrivan.goxmldb.serverapi.DBSession#close
 */
public interface DBSession
{
    /**
     * Begins a transaction for the database.
     *
     * @exception IOException if an IO error occurs on the backstore
     */
    public void beginTransaction() throws IOException;
    
    /**
     *@return true if a transaction is active
     */
    public boolean isTransactionActive();
    
    /**
     * Commits the active transaction.
     *
     * @exception IOException if an IO error occurs on the backstore
     */
    public void commitTransaction() throws IOException;
    
    /**
     * Aborts the active transaction
     * restoring the database to its state before the
     * transaction started.
     *
     * @exception IOException if an IO error occurs on the backstore
     */
    public void rollbackTransaction() throws IOException;
    
    /**
     * Creates a physical database.
     *
     * @param dbFile    the file of the database to create.
     * @exception IOException if an IO error occurs on the backstore
     * @exception DuplicateFoundException if the database already exists
     * @exception AccessDeniedException if a user does not have access
     * @exception IncompatibleModeException if incompatible/illegal mode specified 
     * @exception AlreadyOpenException if a database is already opened
     */
    public Database createDatabase(File dbFile, boolean overwrite, byte openMode)
        throws IOException, DuplicateFoundException, AccessDeniedException,
               IncompatibleModeException, AlreadyOpenException;
    
    /**
     * Opens a database.
     *
     * @param dbFile       the file of the database to open.
     * @param openMode     the opening mode for the database
     * @param autoRec      if a database is not closed properly,
     *                     then attempt an automatic recovery.
     * @exception IOException if an IO error occurs on the backstore
     * @exception AlreadyOpenException if a database is already opened
     * @exception IncompatibleModeException if using incompatible modes
     * @exception MissingCloseException if a database has not been properly closed
     */
     public Database openDatabase(File dbFile, byte openMode, boolean autoRec)
        throws IOException, AlreadyOpenException, IncompatibleModeException, MissingCloseException;
    
    /**
     * Recovers a database.
     *
     * @param dbFile   the file of the database to recover.
     * @exception IOException if an IO error occurs on the backstore
     */
     public void recoverDatabase(File dbFile) throws IOException;

    /**
     * Return the database for this session
     */
     public Database getDatabase();
   
    /**
     * Closes the session and its database
     *
     * @exception IOException if an IO error occurs on the backstore
     */
    public void close() throws IOException;    

    /**
     * Close down this session's database.
     * On successful closing, the database may still be reused.
     *
     * @exception IOException if an IO error occurs on the backstore
     * @see com.pelrivan.goxmldb.serverapi.DBSession#close
     */
    public void recycle() throws IOException;
    
    /**
     * Sets the optimization status
     *
     *@param bEnable   true = optimize, false = !optimize
     */
    public void setOptimization( boolean bEnable );
        
    /**
     * Gets the optimization status
     *
     *@return   true = optimize, false = !optimize
     */
    public boolean getOptimization();
}
