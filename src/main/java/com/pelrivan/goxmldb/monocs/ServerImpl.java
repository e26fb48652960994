/*
 * Stores a server's name, host and port, and turns caller credentials into connections backed by
 * the process-wide ServerSystemManager. The constructor starts that shared system on first use.
 * getConnection asks the user manager for server auth info, gets a GlobalTransaction for it and
 * wraps that in an XConnectionImpl. The static accessors and close also act on the shared manager
 * rather than on this instance.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.Server;
import com.pelrivan.goxmldb.ServerConfigMgr;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.GlobalTransaction;
import com.pelrivan.goxmldb.serverapi.ServerAuthInfo;
import com.pelrivan.goxmldb.serverapi.ServerSystemManager;
import com.pelrivan.goxmldb.serverapi.SrvLogMgrImpl;
import com.pelrivan.goxmldb.serverapi.SrvServerConfigMgr;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.Md5;
import com.pelrivan.sys.util.StringTable;

import java.io.IOException;

/**
 * 		A class for creating XConnections to individual goXMLDB servers.
 * 
 */
public class ServerImpl implements Server
{
	// Server name
	private String	m_name;
	// Host name
	private String	m_hostName;
	// Port Number
	private int		m_port;
	
	/**
	 * The first instance constructed initializes the shared system and its default logger. Later
	 * instances find it active and reuse it.
	 */
	public ServerImpl(String name, String hostName, int portNum) throws XDBException
	{
		m_name		= name;
		m_hostName	= hostName;
		m_port		= portNum;
		// initialize the server if it has not been initialized yet
		if(!ServerSystemManager.isActive())
		{
			ServerSystemManager.init();	
			// The default logger is created only when this constructor started the system, so it
			// is set up once per activation.
			new SrvLogMgrImpl().createDefaultLogger();
		}

	}
	
	public XConnection getConnection(AuthenticationInfo authInfo) throws XDBException
	{
		GlobalTransaction	gt=getGlobalTransaction(authInfo);
		return new XConnectionImpl(authInfo, gt);
	}
	
	private GlobalTransaction getGlobalTransaction(AuthenticationInfo authInfo) throws XDBException
	{
		ServerAuthInfo	sai = null;

		try	{
			// Create ServerConfigMgrImpl object, then get user's server auth info
			ServerConfigMgrImpl							serverMgr; 
	
				serverMgr = ServerConfigMgrImpl.getServerConfigMgrImpl(authInfo);
				// The user is looked up by name plus the Md5 digest of the encrypted password
				// joined with 1. The same scheme is used wherever auth info is fetched, so the
				// lookup keys must stay in step.
				sai = serverMgr.getSrvServerConfigManager().getUserMgr()
								.getAuthInfo(	authInfo.getUserName(),
												(new Md5(authInfo.getEncryptedPassword()+1)).getDigestString(), 1);
		}catch(IOException e)
		{
			ECMap.throwXDBEx(e);
		}
		
		return(ServerSystemManager.getGlobalTransaction(sai));
	}

	public ServerConfigMgr getServerConfigMgr(AuthenticationInfo authInfo) throws XDBException, IOException
	{
		return(ServerConfigMgrImpl.getServerConfigMgrImpl(authInfo));
	}
	
	public static SrvServerConfigMgr getSrvServerConfigManager() throws XDBException
	{
		// Both static accessors pass null auth info, so they reach the system-level config manager
		// without a user.
		return(ServerSystemManager.getServerConfigMgr(null));
	}
	
	public static StringTable getGlobalStringTable() throws XDBException
	{
		return(ServerSystemManager.getServerConfigMgr(null).getGlobalStringTable());
	}


	/* (non-Javadoc)
	 * @see com.pelrivan.goxmldb.Server#getHostName()
	 */
	public String getHostName()
	{
		return m_hostName;
	}

	/* (non-Javadoc)
	 * @see com.pelrivan.goxmldb.Server#getName()
	 */
	public String getName()
	{
		return m_name;
	}

	/* (non-Javadoc)
	 * @see com.pelrivan.goxmldb.Server#getPort()
	 */
	public int getPort()
	{
		return m_port;
	}
	
	public void close() throws XDBException
	{
		// Shutdown acts on the static ServerSystemManager, so it also affects other ServerImpl
		// objects that share it.
		if (ServerSystemManager.isActive())
			ServerSystemManager.shutdown();
	}

}
