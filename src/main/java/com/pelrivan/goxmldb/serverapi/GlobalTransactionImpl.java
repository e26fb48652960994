/*
 * Binds the database sessions opened under one server transaction to an active flag. begin, commit
 * and rollback apply to every session in m_vDBSessions and then flip that flag. getDatabase adds
 * sessions on demand and begins each new one at once, so databases opened mid-transaction join it.
 * Commit also saves the shared namespace registry if it was fetched. Schema operations on
 * databases, roots and indexes go directly to the server's database manager without checking the
 * flag. Call order is init, begin, work, then commit or rollback, and finally close, which
 * requires the inactive state.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.FileSetInfo;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.AlreadyOpenException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * GlobalTransactionImpl is an implementation of the base GlobalTransaction
 * that provides capabilities provided by the XML Repository Server.
 * 
 */
public class GlobalTransactionImpl implements GlobalTransaction,
    CollectionResolver
{
    /**
     * Identifies the caller to ServerSystemManager for every lookup of the config and database
     * managers.
     */
    ServerAuthInfo m_srvAuthInfo;
    DBSessionManagerImpl m_sesMgrImpl;
    /**
     * Open sessions, at most one per absolute file path as getDatabase checks. Emptied by close,
     * and trimmed by closeDBSessionsForName.
     */
    Vector m_vDBSessions = new Vector();
    DataSourceInfoManager m_dsInfoMgr = null;
    /**
     * begin and close require this to be false; commit, rollback, getDatabase (both forms) and
     * getRoot require it to be true.
     */
    boolean m_bActive = false;
    /**
     * Fetched lazily by getGlobalNSR; if no statement was ever created, it stays null and commit
     * saves no registry data.
     */
    private GlobalNameSpaceRegistry m_globNSR;

    public GlobalTransactionImpl(
	ServerAuthInfo srvAuthInfo )
    {
	m_srvAuthInfo = srvAuthInfo;
    }

    /**
     * + init() - inits this GlobalTransactionImpl object.  This method
     * must be called after the constructor to initialize the object.
     */
    public void init(
	DBSessionManagerImpl sesMgrImpl )
    {
	m_sesMgrImpl = sesMgrImpl;
	// init resets the state to inactive regardless of what came before.
	m_bActive = false;

    } // End init()


    /**
     * {@inheritDoc}
     */
    public void begin() throws XDBException
    {
	try {
	    // A failed check throws through FailUtil, and ECMap turns it into an XDBException.
	    FailUtil.assertCondition(!m_bActive,
	      "Transaction must NOT be active to perform this operation.");
	    // Sessions still held from an earlier commit or rollback are begun again, because the
	    // object is reused without calling close.
	    for (int i = 0; i < m_vDBSessions.size(); i++) {
		((DBSession) m_vDBSessions.elementAt(i)).beginTransaction();
	    }
	    // Set only after every session has begun; if one begin throws, the flag stays false.
	    m_bActive = true;
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void commit() throws XDBException
    {
	try {
	    FailUtil.assertCondition(m_bActive,
	      "Transaction must be active to perform this operation.");
	    // All sessions commit before the registry is saved, so a registry save failure comes after
	    // session data is already committed.
	    for (int i = 0; i < m_vDBSessions.size(); i++) {
	        ((DBSession) m_vDBSessions.elementAt(i)).commitTransaction();
	    }
	    // Save global name space registry data to persistent store.
	    if (m_globNSR != null)
		m_globNSR.save();

	    // Left true if any commit or the save throws.
	    m_bActive = false;
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void rollback() throws XDBException
    {
	try {
	    FailUtil.assertCondition(m_bActive,
		"Transaction must be active to perform this operation.");

	    // Rollback does not touch the namespace registry; entries added during the transaction
	    // stay in memory.
	    for (int i = 0; i < m_vDBSessions.size(); i++) {
	        ((DBSession) m_vDBSessions.elementAt(i)).rollbackTransaction();
	    }
	    m_bActive = false;
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public boolean isActive()
    {
	return m_bActive;
    }


    /**
     * {@inheritDoc}
     */
    public void closeDBSessionsForName(String dbName)
    {
	DatabaseView dbv;
	String dbn;
	int i = 0;

	// The index moves on only when nothing was removed, because removeElement shifts later entries
	// down. For example, with sessions for A, B, A and dbName A, index 0 is removed, B moves to 0
	// and is kept, and then the second A at index 1 is removed.
	while (i < m_vDBSessions.size()) {
	    boolean bIncrementIndex = true;
	    DBSessionImpl dbsi = (DBSessionImpl) m_vDBSessions.elementAt(i);

	    dbv = dbsi.m_databaseView;
	    // A session with no database view is dropped from the list without being closed.
	    if (dbv == null) {
		// Clean up unused DBSession object.
		m_vDBSessions.removeElement(dbsi);
		bIncrementIndex = false;
	    } else {
	        dbn = dbv.getDatabaseName();
		// Exact, case-sensitive match, because compareTo returns 0 only for equal strings.
		if (dbn!=null && dbn.compareTo(dbName)==0) {

		    try {
			dbsi.actualClose(true);
		    }
		    catch (IOException ie) {
			// An I/O error while closing becomes an assertion failure that carries the exception
			// message.
			FailUtil.assertFailure("GlobalTransaction: failed to close"
			 +" a session. " +ie.getMessage());
		    }
		    m_vDBSessions.removeElement(dbsi);
		    bIncrementIndex = false;
		}
	    }
	    if (bIncrementIndex)
	        i++;
	}
    }


    /**
     * getFileFromName() - returns the File for the given database name.
     * @param dbName - Name of the database.
     */
    private File getFileFromName(String dbName) throws XDBException
    {
	SrvDatabaseMgr dbm = ServerSystemManager
		  .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();

	// The stored location is taken as relative to the server data directory.
	String dbLocation = dbm.getLocation(dbName);
	String absPath = DistInfo.appendPathPart(DistInfo.getServerDataDir()
		, dbLocation);
	// A null path is reported as EC_NotFound with the database name.
	if (absPath == null) {
	    // Database name not found...throw exception.
	    throw new XDBException(XDBException.EC_NotFound, ErrMsg.MID_NotFound_1, dbName + "");
	}
	return new File(absPath);
    }


    /**
     * {@inheritDoc}
     */
    public com.pelrivan.goxmldb.serverapi.Database getDatabase(String dbName,
	    byte mode) throws XDBException
    {
	try {
	    FailUtil.assertCondition(m_bActive,
	      "Transaction must be active to perform this operation.");

	    File file = getFileFromName(dbName);
	    // Checked exceptions from the File overload are mapped to XDBException by ECMap in the
	    // catch below.
	    return getDatabase(file, mode);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
	// The compiler needs this line, because the catch block does not end in a throw statement.
	return null;
    }


    /**
     * getDatabase(file, mode) - returns the Database for the given file,
     * reusing a session of this transaction that already has the file
     * open, or else obtaining a new session from the session manager
     * and beginning its transaction.
     * @param file -  File name to obtain the database.
     * @param mode - access mode in which to open the database.
     */
    private com.pelrivan.goxmldb.serverapi.Database getDatabase(File file,
	    byte mode)
	  throws IOException, AlreadyOpenException, NotFoundException,
		  IncompatibleModeException
    {
	FailUtil.assertCondition(m_bActive,
	  "Transaction must be active to perform this operation.");

	DBSession dbs;

	// First see if the file is already open.  If so, return that
	// Database object.  (Otherwise we'd get an AlreadyOpenException.)
	for (int i = 0; i < m_vDBSessions.size(); i++) {
	    dbs = (DBSession) m_vDBSessions.elementAt(i);
	    // Sessions are matched by absolute path, so two names that resolve to one file share a
	    // session, and the mode argument is ignored when a session is reused.
	    if (dbs.getDatabase().getFile().getAbsolutePath().equals(
		file.getAbsolutePath())) {
		return dbs.getDatabase();
	    }
	}

	// File was not already open, so get the session.
	dbs = m_sesMgrImpl.getDBSession(file, mode, true);

	// The new session begins immediately so it joins the already active transaction; it is added
	// to the list only after that begin succeeds.
	dbs.beginTransaction();          // Begin the session!
	m_vDBSessions.addElement(dbs);

	return dbs.getDatabase();
    }


    /**
     * {@inheritDoc}
     */
    public FileSetInfo getFileSetInfo(String filesetName) throws XDBException
    {
	// Returns null for every fileset name.
	return null;
    }


    /**
     * {@inheritDoc}
     */
    public GlobalStatement createGlobalStatement()
						    throws XDBException
    {
	GlobalStatementImpl gsi = new GlobalStatementImpl(this);
	// Sets the shared registry before the statement is returned, because execute compiles against
	// it.
	gsi.setGlobalNSR(getGlobalNSR());
	return gsi;
    }


    /**
     * {@inheritDoc}
     */
    public Root getRoot(String databaseName, String rootName)
							throws IOException,
       NotFoundException, XDBException
    {
	FailUtil.assertCondition(m_bActive,
	  "Transaction must be active to perform this operation.");

	// Always opened read-write, whatever mode the caller might need.
	Database db = getDatabase(databaseName, Database.RW);
	return db.getRoot(rootName);
    }

    
    /** 
     * {@inheritDoc}
     */
    public FilesDataSource getFilesDataSource( String name )
	throws IOException, NotFoundException
    {
	// Every call fails the assertion.
	FailUtil.assertFailure("Not implemented");
	return null;
    }

    
    /** 
     * {@inheritDoc}
     */
    public FilesDataSource getFilesDataSource( File file )
	throws IOException, NotFoundException
    {
	return new FilesDataSource( file );
    }


    /**
     * {@inheritDoc}
     */
    public void close()
    {
	// Fails while active, so commit or rollback must come first.
	FailUtil.assertCondition(!m_bActive,
	  "Transaction must NOT be active to perform this operation.");

	DBSession dbs;

	for (int i = 0; i < m_vDBSessions.size(); i++) {
	    dbs = (DBSession) m_vDBSessions.elementAt(i);
	    // Sessions are handed back to the manager for reuse rather than closed here.
	    m_sesMgrImpl.recycleSession(dbs);
	}
	m_vDBSessions.clear();

	// Releases the transaction only after its session list is empty.
	ServerSystemManager.releaseGlobalTransaction(this);
    }


    /**
     * {@inheritDoc}
     */
    public SrvDatabaseMgr getDatabaseMgr() throws XDBException
    {
	return ServerSystemManager
		  .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
    }


    /**
     * {@inheritDoc}
     */
    public void createDatabase(String dbName, boolean overwrite)
						    throws XDBException
    {
	try {
	    // Each schema operation looks up the database manager again and does not require an active
	    // transaction.
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    dbm.createDatabase(dbName, overwrite);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void dropDatabase(String dbName) throws XDBException
    {
	try {
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    dbm.dropDatabase(dbName);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}

    }


    /**
     * {@inheritDoc}
     */
    public void alterRoot(String dbName, String rootName, String schemaName)
									throws XDBException
    {
	try {
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    dbm.alterRoot(dbName, rootName, schemaName);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void createRoot(String dbName, String rootName, String schemaName)
									throws XDBException
    {
	try {
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    dbm.createRoot(dbName, rootName, schemaName);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void createRoot(String dbName, String rootName) throws XDBException
    {
	try {
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    // The two-argument form passes an empty schema name.
	    dbm.createRoot(dbName, rootName, "");
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void dropRoot(String databaseName, String rootName) throws
        XDBException
    {
	try {
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    dbm.dropRoot(databaseName, rootName);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void createIndex(String indexName, String dbName,
	    String rootName, String path, boolean allowDuplicates)
	  throws XDBException
    {
	try {
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    dbm.createIndex(indexName, dbName, rootName, path,
		allowDuplicates);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void createIndexFullText(String indexName, String dbName,
	    String rootName) throws XDBException
    {
	try {
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    dbm.createIndexFullText(indexName, dbName, rootName);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }

    /**
     * {@inheritDoc}
     */
    public void dropIndex(String indexName, String dbName,
			String rootName) throws XDBException
    {
	try {
	    SrvDatabaseMgr dbm = ServerSystemManager
		      .getServerConfigMgr(m_srvAuthInfo).getDatabaseMgr();
	    dbm.dropIndex(indexName, dbName, rootName);
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }
    
	String getLocationFromSpec( String dsspecString )
	{
		String location = null;
		int idx;
		// Returns null when the spec has no "Path". Otherwise it returns the trimmed text after
		// the first '=', even if that '=' comes before "Path". For example, "Path = x" gives "x",
		// but "Name=a;Path=b" gives "a;Path=b".
		idx = dsspecString.indexOf( "Path" );
		if( idx < 0 )
			return location;
		location = getActualName( dsspecString );
		return location;
	}

	String getActualName( String dsspecString )
	{
		int idx = dsspecString.indexOf( "=" );
		if( idx < 0 )
			{
			// Fails the assertion when there is no '='; the null return is reached only if
			// assertCondition returns.
			FailUtil.assertCondition( false, "= not present in DSSpecString" );
			return (String)null;
			}
		return dsspecString.substring( idx+1 ).trim();
	}

    /**
     * The server's global namespace registry, fetched once, which every statement shares.
     */
    private GlobalNameSpaceRegistry getGlobalNSR() throws XDBException
    {
	// Looked up once per transaction and cached, so every statement it creates gets the same
	// registry object.
	if (m_globNSR == null)
	{
	    m_globNSR = ServerSystemManager
		.getServerConfigMgr(m_srvAuthInfo).getGlobalNameSpaceRegistry();
	}
	return m_globNSR;
    }

    /**
     * {@inheritDoc}
     */
    public GlobalPreparedStmt prepareStatement(
	String pstQueryString ) throws XDBException
    {
	GlobalPreparedStmtImpl gpsi = new GlobalPreparedStmtImpl( this );
	gpsi.setGlobalNSR( getGlobalNSR() );
	// init runs after the registry is set because it compiles the query against it; if compilation
	// fails, no statement is returned.
	gpsi.init( pstQueryString );
	return gpsi;
    }
    
    public ServerAuthInfo getAuthInfo() {
    	return m_srvAuthInfo ;
    }    

    /**
     * Empty body, so it returns without throwing for every resource and operation.
     */
    public void requestPermission(byte rootOrColl, String rootOrCollPath, byte resourceType,
       byte operation) throws XDBException {
    }    

} // The End of the GlobalTransactionImpl
