package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.DatabaseMgr;
import com.pelrivan.goxmldb.FileSetMgr;
import com.pelrivan.goxmldb.LogMgr;
import com.pelrivan.goxmldb.SchemaMgr;
import com.pelrivan.goxmldb.ServerConfigMgr;
import com.pelrivan.goxmldb.UserMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.client.protocol.SessionFactory;
import com.pelrivan.goxmldb.util.ECMap;

import java.io.IOException;
import java.net.UnknownHostException;

/*
 * This class represents a Configuration Manager for a given server.
 * Use it to obtain the User, Schema, FileSet, Database and Log managers for a server.
 */

public class RemoteServerConfigMgr implements ServerConfigMgr {

    private boolean	valid = false;
    private Session session;
    private RemoteUserMgr userMgrInstance;
	private RemoteSchemaMgr schemaMgrInstance;
	private RemoteFileSetMgr fileSetMgrInstance;
	private RemoteDatabaseMgr databaseMgrInstance;
	private RemoteLogMgr logMgrInstance;
	    
	public RemoteServerConfigMgr(AuthenticationInfo ai, String host, int port) throws UnknownHostException, IOException, XDBException {
    	session = SessionFactory.makeSession("godb");
		session.connect(ai, host, port);
		valid = true;
    }

	public void close() throws XDBException
    {
		if(!valid)
			return;
		valid = false;
    	// close other Mgr objects that are not instantiated that often
		if(userMgrInstance != null ) {
			userMgrInstance.close();
		}
		if(schemaMgrInstance != null ) {
			schemaMgrInstance.close();
		}
		if(databaseMgrInstance != null ) {
			databaseMgrInstance.close();
		}
			try {
				session.disconnect();
			} catch (IOException e) {
				ECMap.throwXDBEx(e);
			}
    }
	
    /**
     * Note that for the following five accessor methods, we ensure only one instance is being
     * created per manager type; all of them share this object's session.
     * 
     * Note that currently there is no way to create a new manager of a given type in 
     * session context. You must operate on the instance currently maintained. 
     */
	public synchronized UserMgr getUserMgr() throws XDBException
    {
		checkIfValid();
		if(userMgrInstance == null) {
			userMgrInstance = new RemoteUserMgr(session);
		}
		return userMgrInstance;
    }
	
    /*
     * A SchemaMgr is used for manipulating XML-Schemas.
     */
    public synchronized SchemaMgr getSchemaMgr() throws XDBException
    {
		checkIfValid();
		try {
			if(schemaMgrInstance == null) {
				schemaMgrInstance = new RemoteSchemaMgr(session);
			}
		} catch (IOException e) {
			ECMap.throwXDBEx(e);
		}
		return schemaMgrInstance;
    }

    /**
     * Use this method to get a FileSet Manager.
     */
    public synchronized FileSetMgr getFileSetMgr() throws XDBException
    {
		checkIfValid();
		if(fileSetMgrInstance == null) {
			fileSetMgrInstance = new RemoteFileSetMgr(session);
		}
		return fileSetMgrInstance;
    }

    /**
	 * Use this method to get a Database Manager.
	 */
    public synchronized DatabaseMgr getDatabaseMgr() throws XDBException
    {
		checkIfValid();
		if(databaseMgrInstance == null) {
			databaseMgrInstance = new RemoteDatabaseMgr(session);
		}
		return databaseMgrInstance;
    }

    /*
     * Logfile manager can be used to list and read the logfiles
     * available for a given server.
     */
    public synchronized LogMgr getLogMgr() throws XDBException
    {
		checkIfValid();
		if(logMgrInstance == null) {
			logMgrInstance = new RemoteLogMgr(session);
		}
		return logMgrInstance;
    }
	
    private void checkIfValid() throws XDBException
    {
		if(!valid)
			throw new XDBException(-1, // TBD: replace with better error code
								   "Server Config Manager object is not valid");
    }
}
