/*
 * Static registry of Server objects built from the client configuration. init must run before
 * setInstallType, getClientConfigMgr or shutdown, since the config manager field is null until
 * then. init copies the configured install type and creates one Server per stored ServerInfo
 * through createServer. The install type decides whether that is a local ServerImpl or a
 * RemoteServer. Servers are found by exact name or built ad hoc from a host:port string, and
 * shutdown closes them before shutting down the config manager.
 */
package com.pelrivan.goxmldb;

import com.pelrivan.goxmldb.client.RemoteServer;
import com.pelrivan.goxmldb.monocs.ClientConfigMgrImpl;
import com.pelrivan.goxmldb.monocs.ServerImpl;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class SystemManager
{
	public static final String IT_MONOLITHIC = "MonolithicCS";
	public static final String IT_CLIENT_SERVER = "ClientServer";
  
	private SystemManager()
	{
		super();
	}
  
	/**
	 * Also passes the type to the config manager, whereas setSessionInstallType changes only the
	 * in-memory value. Servers already created keep their implementation; only later createServer
	 * calls see the new type.
	 */
	public static void setInstallType(String installType)
    throws XDBException
	{
		m_installType = installType;
		cm_clientConfigMgr.setInstallType(m_installType);
	}
  
	public static void setSessionInstallType(String installType)
	{
		m_installType = installType;
	}
  
	public static String getInstallType()
	{
		return m_installType;
	}
  
	public static Enumeration getServerEnumeration()
    throws XDBException
	{
		return m_vServers.elements();
	}
  
	private static Server createServer(ServerInfo serverInfo)
    throws XDBException
	{
		// The comparison is exact and case-sensitive. Any value other than the two constants goes
		// to ErrMsg.assertCondition with a false condition.
		if(m_installType.equals(IT_MONOLITHIC))
			return new ServerImpl(serverInfo.m_name, serverInfo.m_hostName, serverInfo.m_port);
		else if(m_installType.equals(IT_CLIENT_SERVER))
			return new RemoteServer(serverInfo.m_name, serverInfo.m_hostName, serverInfo.m_port);
		else ErrMsg.assertCondition(false, ErrMsg.MID_InvalidParameter_1, "InstallType");
		return null;
	}
  
	/**
	 * Linear scan comparing names with compareTo. The first match wins, so with duplicate names
	 * the earliest registered server is returned; no match throws EC_NotFound.
	 */
	public static Server getServer(String serverName)
    throws XDBException
	{
		Server s = null;
		for(int i = 0; i < m_vServers.size(); i++)
		{
			s = (Server)m_vServers.elementAt(i);
			if(serverName.compareTo(s.getName()) == 0)
				return s;
		}
		throw new XDBException(XDBException.EC_NotFound, ErrMsg.MID_NotFound_1, "Server: " + serverName);
	}
  
	/**
	 * Parses "host:port". For example, "db1:1440" gives host db1 and port 1440, and any tokens
	 * after the second are ignored. ":1440" fails because the tokenizer yields only "1440" as the
	 * host and then has no port token.
	 */
	public static Server getServerDirect(String serverSpec)
    throws XDBException
	{
		String hostname = null;
		int port = -1;
    
		try
		{
			// spec has the form host:port
			StringTokenizer st = new StringTokenizer(serverSpec, ":");
			String token = null;
			try
			{
				hostname = st.nextToken();
				token = st.nextToken();
				port = Integer.parseInt(token);
			}
			catch(Exception e)
			{
				throw new Exception("Server connection spec. is not well formed.");
			}
      
			// validate
			if(port < 1) throw new Exception("Illegal port number.");
			// A port below 1 and a missing host are rejected here. Every Exception, including an
			// XDBException from createServer, is converted by ECMap.getXDBEx.
			if(hostname == null || hostname.length() == 0) throw new Exception("Illegal host name.");
      
			// The result is not added to m_vServers, so getServer cannot find it later.
			return createServer(new ServerInfo("<tmp>", hostname, port));
		}
		catch(Exception e)
		{
			throw ECMap.getXDBEx(e);
		}
	}
  
	public static ClientConfigMgr getClientConfigMgr()
	{
		return cm_clientConfigMgr;
	}
  
	public static void init()
    throws XDBException
	{
		cm_clientConfigMgr = ClientConfigMgrImpl.getClientConfigMgrImpl();
		m_installType = cm_clientConfigMgr.getInstallType();
    
		Enumeration servers = cm_clientConfigMgr.getServerInfos();
		Server server = null;
		// Appends without clearing m_vServers, so a second init call registers each configured
		// server again.
		while(servers.hasMoreElements())
		{
			server = createServer((ServerInfo)servers.nextElement());
			m_vServers.addElement(server);
		}
	}
  
	public static void shutdown()
    throws XDBException
	{
		Server s = null;
		// remove all elements
		while(m_vServers.size() > 0)
		{
			s = (Server)m_vServers.elementAt(0);
			m_vServers.remove(0);
			s.close();
		}
		cm_clientConfigMgr.shutdown();
	}
  
	private static ClientConfigMgrImpl cm_clientConfigMgr = null;
  
	private static String m_installType = IT_MONOLITHIC;
	/**
	 * Servers in the order the configuration enumerated them.
	 */
	private static Vector m_vServers = new Vector(); // Vector<Server>
}
