/*
 * Declares the client's operations against a database server: connecting, transactions, statements
 * and their result sets, and administrative queries about users, schemas and logs. Statements and
 * result sets are named by DbObjectId references that the server hands back, and RemoteXStatement
 * and RemoteXResultSet forward their calls with those references. Cancelling runs on a second
 * session from makeCopy, which is connected, asked to cancel, and disconnected in a finally block.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.sys.util.DataIOStream;
import com.pelrivan.sys.util.FlexStringBuffer;

import java.io.DataInput;
import java.io.IOException;
import java.net.UnknownHostException;

public interface Session {

	public void connect(AuthenticationInfo authInfo, String host, int port) 
		throws UnknownHostException, IOException, XDBException;
	
	public void connect() 
		throws UnknownHostException, IOException, XDBException;
	
	public void disconnect() 
		throws IOException, XDBException;
	
	public void shutdownServer() throws XDBException;
	
	public void startTransaction() throws XDBException;

	public void commit() throws XDBException;

	public void rollback() throws XDBException;

	public boolean isTransactionActive() throws XDBException;				
		
	public RemoteXStatement createStatement() throws XDBException;
		
	public RemoteXPreparedStatement prepareStatement(String queryText) 
		throws XDBException;
	
	public RemoteXResultSet executeStatement(DbObjectId stmtRef,
			String queryText, short options) 
	throws XDBException;
	
	public RemoteXResultSet executePreparedStatement(DbObjectId stmtRef,
			short options) 
	throws XDBException;
	
	/**
	 * The ssid is the original session's getSessionId, because the cancel request arrives on a
	 * different connection than the one running the statement.
	 */
	public boolean cancelStatement(int ssid, DbObjectId stmtRef) throws XDBException;
	
	public void closeStatement(DbObjectId stmtRef) throws XDBException;
	
	public void fsbSetParam(DbObjectId stmtRef,
			String parameterName, FlexStringBuffer parameterValue) 
	throws XDBException ;
		
	/**
	 * Returns false at the end of results; on true the stream holds a leading int size followed by
	 * the item, which RemoteXResultSet rereads from position 0 each time it emits it.
	 */
	public boolean getResults(DbObjectId resultsRef, DataIOStream result) 
		throws XDBException;	
	
	/**
	 * RemoteXResultSet.beforeFirst calls this so that fsbGetAll and emitAll restart from the first
	 * item.
	 */
	public void resetResults(DbObjectId resultsRef) throws XDBException ;

	public void closeResultSet(DbObjectId resultsRef) throws XDBException;

	public DataInput getStringTable(int startId) throws XDBException;	
	
	public String getDatabaseInfos() throws XDBException;
	
	public String getSchemaInfos() throws XDBException;
	
	public String getUserInfos() throws XDBException;
	
	public String getUserPermissions() throws XDBException;
	
	public String getLogInfos() throws XDBException;
	
	public String getLogContent(String logName, int lineCount) throws XDBException;
	
	public void createUser(String userName, String password) throws XDBException;
	
	public void deleteUser(String userName) throws XDBException;
	
	public void addSchema(String schemaName, String ext,
			String targetUri, String origLoc, String schemaText)
	throws XDBException;
	
	public FlexStringBuffer getSchemaText(String schemaName)	
	throws XDBException;
	
	public void removeSchema(String schemaName)
	throws XDBException;	
	
    public void checkSocket();
    
    /**
     * The copy must be able to connect through the no-argument connect, since cancel uses it that
     * way.
     */
    public Session makeCopy();
    
    public void setHost(String host);

    public void setPort(int port);

    public void setUsername(String user);

    public void setPassword(String password);    
    
    public int getSessionId();
}
