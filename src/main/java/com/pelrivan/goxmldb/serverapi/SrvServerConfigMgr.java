package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.StringTable;

/**
 * Server side only configuration manager interface. It gives the managers of the server and
 * the tables all sessions share.
 */
public interface SrvServerConfigMgr
{
    SrvDatabaseMgr getDatabaseMgr() throws XDBException;

    SrvLogMgr getLogMgr() throws XDBException;

    SrvSchemaMgr getSchemaMgr() throws XDBException;

    SrvUserMgr getUserMgr() throws XDBException;

    /** Returns the string table used to encode and decode the results of all sessions.
    */
    StringTable getGlobalStringTable() throws XDBException;

    GlobalNameSpaceRegistry getGlobalNameSpaceRegistry() throws XDBException;
}
