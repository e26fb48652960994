/*
 * Contract for the client-side list of known servers, keyed by server name, and for the install
 * type that SystemManager uses to choose which Server implementation to build.
 */
package com.pelrivan.goxmldb;

import java.util.Enumeration;

public interface ClientConfigMgr
{
	Enumeration getServerInfos()
		throws XDBException;
	ServerInfo getServerInfo(String serverName)
		throws XDBException;
	void setInstallType(String installType)
		throws XDBException;
	String getInstallType();
	void addServer(ServerInfo serverInfo)
		throws XDBException;
	void removeServer(String serverName)
		throws XDBException;
	void replaceServer(String serverName, ServerInfo serverInfo)
		throws XDBException;
}
