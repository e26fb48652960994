package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.sys.util.StringTable;
import com.pelrivan.sys.util.StringTableImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The configuration manager of the server process (one, made by ServerSystemManager). It holds
 * the user, database, schema and log managers, the global string table and the global name space
 * registry, and keeps the server configuration file <home>/Server/conf/XDBServerConfig.xml:
 * <pre>
 * &lt;XDBServerConfig&gt;
 * &lt;dbs&gt; &lt;db name location created/&gt;... &lt;/dbs&gt;
 * &lt;schemas&gt; &lt;schema name ext targetURI origLoc/&gt;... &lt;/schemas&gt;
 *    &lt;DataSourceInfo name type location /&gt;...
 * &lt;/XDBServerConfig&gt;
 * </pre>
 */
public class SrvServerConfigMgrImpl implements SrvServerConfigMgr
{
    ServerAuthInfo m_srvAuth;
    DBSessionManagerImpl m_sesMgrImpl;
    GlobalTransaction m_configTran = null;
    SrvUserMgrImpl m_userMgr;
    SrvDatabaseMgrImpl m_databaseMgr;
    SrvSchemaMgrImpl m_schemaMgr;
    SrvLogMgrImpl m_logMgr;
    StringTable m_globalStringTable;
    GlobalNameSpaceRegistry m_globNSR;

    public SrvServerConfigMgrImpl()
    {
    }

    /** Makes the managers, reads the users (ap.bin) and the server configuration file.
      @param srvAuth the authentication info the configuration work runs under.
      @param sesMgr the db session manager of the server.
    */
    public void init(ServerAuthInfo srvAuth, DBSessionManagerImpl sesMgr) throws XDBException
    {
        m_srvAuth = srvAuth;
        m_sesMgrImpl = sesMgr;
        m_userMgr = new SrvUserMgrImpl();
        m_userMgr.init(this);
        m_databaseMgr = new SrvDatabaseMgrImpl(this);
        m_schemaMgr = new SrvSchemaMgrImpl(this);
        m_logMgr = new SrvLogMgrImpl();
        m_globalStringTable = new StringTableImpl();
        m_globNSR = GlobalNameSpaceRegistry.getRegistry();
        loadConfig();
    }

    /** Reads the server configuration file; a missing file is an empty configuration.
    */
    private void loadConfig() throws XDBException
    {
        try
        {
            File file = new File(DistInfo.getServerConfigFilePath());
            if(!file.exists())
                return;
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            m_databaseMgr.loadFromDOM(doc.getElementsByTagName("db"));
            m_schemaMgr.loadFromDOM(doc.getElementsByTagName("schema"));
            // the data source list is process-wide: load it once
            DataSourceInfoManager dsim = DataSourceInfoManager.getDataSourceInfoManager();
            if(dsim.getDataSourceCount() == 0)
                dsim.load(doc.getElementsByTagName("DataSourceInfo"));
        }
        catch(Exception e)
        {
            ECMap.throwXDBEx(e);
        }
    }

    /** Writes the server configuration file.
    */
    public synchronized void saveConfig() throws XDBException
    {
        BufferedWriter bw = null;
        try
        {
            bw = new BufferedWriter(new FileWriter(DistInfo.getServerConfigFilePath()));
            bw.write("<?xml version=\"1.0\" ?>");
            bw.newLine();
            bw.write("<XDBServerConfig>");
            bw.newLine();
            m_databaseMgr.saveConfig(bw);
            m_schemaMgr.saveConfig(bw);
            DataSourceInfoManager.getDataSourceInfoManager().save(bw);
            bw.write("</XDBServerConfig>");
            bw.newLine();
            bw.close();
        }
        catch(Exception e)
        {
            ECMap.throwXDBEx(e);
        }
        finally
        {
            if(bw != null)
            {
                try
                {
                    bw.close();
                }
                catch(Exception ignored)
                {
                }
            }
        }
    }

    /** Returns the global transaction the configuration work runs in (one, made on first use).
        Its users begin and commit it with no rollback on failure, so a transaction a failed use
        left active is rolled back here.
    */
    public synchronized GlobalTransaction getConfigTran() throws XDBException
    {
        if(m_configTran == null)
            m_configTran = ServerSystemManager.getGlobalTransaction(m_srvAuth);
        else if(m_configTran.isActive())
            m_configTran.rollback();
        return m_configTran;
    }

    public DBSessionManagerImpl getSesMgrImpl()
    {
        return m_sesMgrImpl;
    }

    /** Returns the authentication info passed to init.
    */
    public ServerAuthInfo getServerAuthInfo()
    {
        return m_srvAuth;
    }

    public SrvDatabaseMgr getDatabaseMgr() throws XDBException
    {
        return m_databaseMgr;
    }

    public SrvLogMgr getLogMgr() throws XDBException
    {
        return m_logMgr;
    }

    public SrvSchemaMgr getSchemaMgr() throws XDBException
    {
        return m_schemaMgr;
    }

    public SrvUserMgr getUserMgr() throws XDBException
    {
        return m_userMgr;
    }

    public StringTable getGlobalStringTable() throws XDBException
    {
        return m_globalStringTable;
    }

    public GlobalNameSpaceRegistry getGlobalNameSpaceRegistry() throws XDBException
    {
        return m_globNSR;
    }
}
