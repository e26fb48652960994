/*
 * Entry point to the server-side managers. One shared instance holds the authentication info it
 * was created with and hands out the user, schema, database and log managers. The first three come
 * from their own shared instances, while the log manager is created once per instance. The static
 * getSrvServerConfigManager forwards to ServerImpl, and the other managers call it to reach the
 * server API.
 */
package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.DatabaseMgr;
import com.pelrivan.goxmldb.FileSetMgr;
import com.pelrivan.goxmldb.LogMgr;
import com.pelrivan.goxmldb.SchemaMgr;
import com.pelrivan.goxmldb.ServerConfigMgr;
import com.pelrivan.goxmldb.UserMgr;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.serverapi.SrvServerConfigMgr;
import com.pelrivan.goxmldb.util.ECMap;

import java.io.IOException;

public class ServerConfigMgrImpl implements ServerConfigMgr {
    private static ServerConfigMgrImpl cm_instance = null;
    private AuthenticationInfo m_authInfo = null;
    
    /**
     * Only stores the authentication info; nothing is checked or contacted here.
     */
    private ServerConfigMgrImpl(AuthenticationInfo authInfo) throws XDBException, IOException {
        m_authInfo = authInfo;
    }

    public AuthenticationInfo getCurrentAuthenticationInfo() {
        return m_authInfo;
    }
    
    /**
     * Created by getLogMgr on first use and reused afterwards.
     */
    LogMgrImpl m_logMgrImpl = null;
    /**
     * Gets a handle to the server config manager.
     */
    public static ServerConfigMgrImpl getServerConfigMgrImpl(AuthenticationInfo authInfo) throws XDBException, IOException {
        // The authentication info is used only on the first call; later calls return the existing
        // instance and ignore their argument.
        if (cm_instance == null) {
            cm_instance = new ServerConfigMgrImpl(authInfo);
        }

        return cm_instance;
    }
    
    public UserMgr getUserMgr() throws XDBException {
        try {
            return UserMgrImpl.getUserMgrImpl();
        } catch (IOException e) {
            // An IOException from the manager's constructor is handed to ECMap; the null return is
            // reached only if that call returns normally.
            ECMap.throwXDBEx(e);
        }
        return null;
    }


    public SchemaMgr getSchemaMgr() throws XDBException {
        try {
            return SchemaMgrImpl.getSchemaMgrImpl();
        } catch (IOException e) {
            ECMap.throwXDBEx(e);
        }
        return null;
    }

    public FileSetMgr getFileSetMgr() throws XDBException {
        // Always returns null; this class provides no file set manager.
        return null;
    }
    public DatabaseMgr getDatabaseMgr() throws XDBException {
        try {
            return DatabaseMgrImpl.getDatabaseMgrImpl();
        } catch (IOException e) {
            ECMap.throwXDBEx(e);
        }
        return null;
    }

    public static SrvServerConfigMgr getSrvServerConfigManager() throws XDBException {
        return ServerImpl.getSrvServerConfigManager();
    }    
    
    public LogMgr getLogMgr() throws XDBException {
        if (m_logMgrImpl == null) {
            m_logMgrImpl = new LogMgrImpl();
        }
        return m_logMgrImpl;
    }

    public void close() throws XDBException {
    }
}
