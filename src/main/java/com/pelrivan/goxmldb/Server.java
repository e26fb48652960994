/*
 * Named server endpoint at a host and port. It hands out query connections and configuration
 * managers, and each of these requires AuthenticationInfo.
 */
package com.pelrivan.goxmldb;

import java.io.IOException;

public interface Server
{
	XConnection getConnection(AuthenticationInfo authInfo)
    	throws XDBException;
	ServerConfigMgr getServerConfigMgr(AuthenticationInfo authInfo)
    	throws XDBException, IOException;
	String getName();
	String getHostName();
	int getPort();
	void close()
    	throws XDBException;
}
