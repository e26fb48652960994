/*
 * Administrative entry point for one server, giving access to its user, schema, fileset, database
 * and log managers. It is closed when done.
 */
package com.pelrivan.goxmldb;

public interface ServerConfigMgr
{
	UserMgr getUserMgr()
    	throws XDBException;
	SchemaMgr getSchemaMgr()
    	throws XDBException;
	FileSetMgr getFileSetMgr()
    	throws XDBException;
	DatabaseMgr getDatabaseMgr()
    	throws XDBException;
	LogMgr getLogMgr()
    	throws XDBException;
	void close()
    	throws XDBException;
}
