/*
 * Stands for one server address and hands out connections and configuration managers bound to it.
 * Each getConnection or getServerConfigMgr call opens a new object with its own session and
 * records it, and close shuts down every recorded object. After close, every method except close
 * and the getters throws XDBException.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.ServerConfigMgr;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.ECMap;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class RemoteServer implements Server
{
    private boolean valid = false;
	private String name;
	private String host;
	private int port;
	/**
	 * Both lists only grow while the server is open; entries leave them only in close.
	 */
	private Vector XConnections = new Vector();
	private Vector ConfigManagers = new Vector();
	
	public RemoteServer(String name, String host, int port) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.valid = true;
	}

	public void close() throws XDBException
	{
		// A second close returns at once, and valid is cleared before the loops so that no new
		// objects can be added while closing.
		if(!valid)
			return;
		valid = false;
	  	Iterator itr = XConnections.iterator();
	  	while(itr.hasNext()) {
	  		RemoteXConnection xconn = (RemoteXConnection)itr.next();
	  		// The entry is removed before it is closed. If close throws, the exception ends this
	  		// method, and the remaining connections and all config managers stay open and listed.
	  		itr.remove();
	  		xconn.close();
	  	}
	  	itr = ConfigManagers.iterator();
	  	while(itr.hasNext()) {
	  		RemoteServerConfigMgr configMgr = (RemoteServerConfigMgr)itr.next();
	  		itr.remove();
	  		configMgr.close();
	  	}
	}
	
   /*
    * Obtain a connection to this server via this method; it is closed
    * together with this server object.
    */
	public XConnection getConnection(AuthenticationInfo ai) throws XDBException
	{
		checkIfValid();
		try {
			RemoteXConnection conn = new RemoteXConnection(ai, host, port);
			XConnections.add(conn);
			return conn;
		} catch (IOException e) {
			throw ECMap.getXDBEx(e);
		}
	}

    /*
     * The Server Configuration Manager is the central place to obtain 
     * manager objects;  Use it to create other Managers.
     */
   public ServerConfigMgr getServerConfigMgr(AuthenticationInfo ai)
       throws XDBException
   {
		checkIfValid();
		try {
			// Not cached: each call connects anew, unlike the per-type manager instances that the
			// returned object keeps.
			RemoteServerConfigMgr sc = new RemoteServerConfigMgr(ai, host, port);
			ConfigManagers.add(sc);
			return sc;
		} catch (IOException e) {
			throw ECMap.getXDBEx(e);
		}
   }

	public String getName() {
		return name;
	}

	public String getHostName() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}
	
    private void checkIfValid() throws XDBException
    {
		if(!valid)
			throw new XDBException(-1, // TBD: replace with better error code
								   "Server object is not valid");
    }
}
