package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.FileSetInfo;
import com.pelrivan.goxmldb.XDBException;

/**
 * GlobalTransaction is the interface through which the
 * GoXMLDB Server APIs are accessed.
 * 
 */
public interface GlobalTransaction
{
    /**
     * begin() opens a GlobalTransaction in <i>Active</i> state.
     * <p>It must be called before any other database method will
     * function properly.
     * @throws com.pelrivan.goxmldb.XDBException
     */
    public void begin() throws XDBException;

    /**
     * commit() commits all updates made through this GlobalTransaction
     * in all of its open databases.
     * <p>The GlobalTransaction must be in <i>Active</i> state during commit,
     * and the state of the GlobalTransaction is <i>Inactive</i> after commit.
     * <p>The GlobalTransaction object can be reused.
     * In other words, to make more changes and commit them,
     * call the <tt>begin()</tt> method again.
     * 
     * @exception com.pelrivan.goxmldb.XDBException
     */
    public void commit() throws XDBException;

    /**
     * rollback() undoes all uncommitted updates made through this GlobalTransaction.
     * <p>The GlobalTransaction must be in <i>Active</i> state during rollback,
     * and the state of the GlobalTransaction is <i>Inactive</i> after rollback.
     * <p>The GlobalTransaction object can be reused.
     * In other words, to make more changes and commit them,
     * call the <tt>begin()</tt> method again.
     *
     * @exception com.pelrivan.goxmldb.XDBException
     */
    public void rollback() throws XDBException;

    /**
     * getDatabase(dbName, mode) returns the named database within this
     * GlobalTransaction, opening it if it is not already open.
     * <p>The GlobalTransaction must be in the <i>Active</i> state.
     *
     * @param dbName name of the database, as known to the database manager.
     * @param mode the access mode in which to open the database.
     *
     * @throws com.pelrivan.goxmldb.XDBException
     */
    public com.pelrivan.goxmldb.serverapi.Database getDatabase(String dbName,
        byte mode) throws XDBException;

    /**
     * getFileSetInfo(fileset) returns a FileSetInfo object,
     * given a fully qualified fileset name.
     * 
     * @param filesetName fully qualified path name of the fileset.
     */
    public FileSetInfo getFileSetInfo(String filesetName) throws XDBException;

    /**
     * close() releases the database sessions associated with this
     * GlobalTransaction and releases the GlobalTransaction itself.
     * <p>The GlobalTransaction must be in the <i>Inactive</i> state,
     * i.e. it has already performed a commit or rollback.
     */
    public void close() throws XDBException;

    /**
     * isActive() returns true if the status of this GlobalTransaction
     * is the <i>Active</i> state,
     * and false if it is in the <i>Inactive</i> state
     * (in which case it has been committed or rolled back).
     */
    public boolean isActive() throws XDBException;

    /**
     * createGlobalStatement() creates a Global Statement.
     * @throws com.pelrivan.goxmldb.XDBException
     */
    public GlobalStatement createGlobalStatement() throws XDBException;

    /**
     * prepareStatement() creates a prepared Global Statement.
     * <p>The parameter <tt>pstQueryString</tt> is a Query Eng' statement.
     * @throws com.pelrivan.goxmldb.XDBException
     */
    public GlobalPreparedStmt prepareStatement(String pstQueryString) throws XDBException;

}
