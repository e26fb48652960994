package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FileUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.xml.util.QName;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The organiser of a server that holds databases. It handles the creation / deletion
 * of databases with their root nodes, indices and properties.
 */
public class SrvDatabaseMgrImpl implements SrvDatabaseMgr
{
	/**
	 * Reference to the configuration manager that this object is a part of
	 */
	SrvServerConfigMgrImpl m_configMgrImpl = null;

	/**
	 * The list of databases that this server is configured to support
	 */
    Vector m_srvDBInfos = new Vector();

	/**
	 * Constructor sets up the configuration manager
	 * that this is a part of.
	 */
	public SrvDatabaseMgrImpl(SrvServerConfigMgrImpl configMgrImpl)
	{
		m_configMgrImpl = configMgrImpl;
	}
	
	/**
	 * Perform initialisation to load the content of 
	 * database registration from server configuration file.
	 * 
	 * @param elements Elements (usually a node list) of the elements to use - normally the db elements of a config file
	 */
	public void loadFromDOM(NodeList elements)
	{
	    for(int i=0; i<elements.getLength(); i++)
	    {
	        Element dbElem = (Element)elements.item(i);
	        String name = dbElem.getAttribute("name");	// non-null || failed DTD validation 
	        if(name.length()>0)
	        {
		        String location = dbElem.getAttribute("location");
		        String created = dbElem.getAttribute("created");
		        SrvDatabaseInfo srvDBInfo = new SrvDatabaseInfo(name, location, created);
		        m_srvDBInfos.addElement(srvDBInfo);
	        }
	    }
	}

    private void saveHead(SrvDatabaseInfo srvDBInfo, FlexStringBuffer sb)
    {
        sb.append("<db name=\"");
        sb.append(IndexView.escapeAttribute(srvDBInfo.m_name));
        sb.append("\" location=\"");
        sb.append(IndexView.escapeAttribute(srvDBInfo.m_location));
        sb.append("\" created=\"");
        sb.append(String.valueOf(srvDBInfo.m_creationTime));
        sb.append("\"");
    }
    
	/**
	 * Internal method to check if the database is currently registered with the server
	 * 
     * @param name -> db name
     * 
	 * @return The index of the register entry or -1 if not registered.
	 */
	int findDBByName(String name)
	{
        for (int i = 0; i < m_srvDBInfos.size(); i++) 
        {
            if (((SrvDatabaseInfo) (m_srvDBInfos.elementAt(i))).m_name.equals(name)) 
                {
                    return i;
                }
        }
        return -1 ;
	}

    /**
     * Internal method to return the registered database name for the specified file location
     * 
     * @return The logical name defined for the database file location or <b>null</b> if no logical database name is registered for this location
     */
    public String getNameForLocation(File dataFile) throws XDBException
    {
        for (int i = 0; i < m_srvDBInfos.size(); i++) 
        {
            SrvDatabaseInfo dbInfo = (SrvDatabaseInfo)m_srvDBInfos.elementAt(i);
            File location = new File(DistInfo.getServerDataDir(), dbInfo.m_location);
            String existingPath = location.getAbsolutePath();
            String newPath = dataFile.getAbsolutePath();
            if(existingPath.equals(newPath)) 
                return dbInfo.m_name ;
        }
        return null ;
    }

    /**
     * Internal method to return the registered database location for the specified
     * database name. If the database is not registered with this server, then
     * the method returns <b>null</b>.
     * 
     * @return The database file location or <b>null</b> if no database of this name is registered
     */
    public String getLocation(String name)
    {
        int i = findDBByName(name);
        if(i>=0)
            return ((SrvDatabaseInfo)(m_srvDBInfos.elementAt(i))).m_location;
        return null;
    }
    /**
	 * Internal method to return a database implementation object
	 * for the named database - this is the real implementation
	 * that creates a transaction looks up the database by name
	 * and return an implementation object
	 * 
	 * @return DatabaseImpl	Database implementation object 
     * @param name database name
	 */
    public DatabaseImpl getDatabaseImpl(String name) throws XDBException
    {
        GlobalTransactionImpl gti = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
        gti.begin();
        DatabaseView dbv = (DatabaseView)gti.getDatabase(name, Database.RW);
        gti.commit();
        return dbv.getDatabaseImpl();
    }

    /**
     * Internal method to return a database implementation object for a database look up and return the named root implementation object
     * 
     * @param qualifiedRootName the root name, qualified by the database name
     */
    public RootImpl getRootImpl(String qualifiedRootName) throws XDBException
    {
        RootView rv = null;
        try
        {
            GlobalTransactionImpl gti = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
            gti.begin();
            rv = (RootView)gti.getRoot(QName.getPrefix(qualifiedRootName), QName.getBaseName(qualifiedRootName));
            gti.commit();
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }
        return rv.getRootImpl();
    }
    /**
     * Fill a flexstring with the content of the databases as a flat XML text string 
     * represented in a StringBuffer object. The result must be used while it is still in focus. 
     * 
     * @param fbuf buffer that receives the list of databases as flat XML.
     */
    public void getInfoXML(FlexStringBuffer fbuf) throws XDBException
    {
        GlobalTransactionImpl tran = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
        tran.begin();
        fbuf.setLength(0);
        fbuf.append("<dbs>");
	    for(int i=0; i<m_srvDBInfos.size(); i++)
	    {
	        SrvDatabaseInfo srvDBInfo= (SrvDatabaseInfo)m_srvDBInfos.elementAt(i);
	        saveHead(srvDBInfo, fbuf);
	        DatabaseView dbv = (DatabaseView)tran.getDatabase(srvDBInfo.m_name, Database.RW);
	        fbuf.append(">"); // close the head and add the inner
	        dbv.getRootInfoXML(fbuf);
	        fbuf.append("</db>"); // close the inner and add the tail
	    }
	    fbuf.append("</dbs>");
        tran.commit();
    }

    /**
     * Create and save a database object from a database specification. This method creates and
     * saves the database object in the system.
     * 
     * @param dbName the database name
     * @param overwrite flag indicating whether the creation of the database should overwrite one of the same name
     */
    public void createDatabase(String dbName, boolean overwrite) throws XDBException
    {
        try
        {
            if(dbName.indexOf('/') >= 0 || dbName.indexOf('\\') >= 0)
                throw new IllegalArgumentException("invalid database name: " + dbName);
            String relDbLocation = dbName+".xd"; 
            String dbLocation = DistInfo.appendPathPart(DistInfo.getServerDataDir(), relDbLocation);

            // create the database through an administrative session
            DBSession adminSession = m_configMgrImpl.getSesMgrImpl().createDBSession();
            try
            {
                File dbLocationFile = new File(dbLocation);
                adminSession.createDatabase(dbLocationFile, overwrite, Database.RW_EX);
				long creationTime = System.currentTimeMillis();
                if(findDBByName(dbName) < 0)
                {
                    SrvDatabaseInfo dbInfo = new SrvDatabaseInfo(dbName, relDbLocation, String.valueOf(creationTime));
                    m_srvDBInfos.addElement(dbInfo);
                }
                m_configMgrImpl.saveConfig();
            }
            catch (IncompatibleModeException ime)
            {
                FailUtil.assertCondition(false, "unexpected exception");
            }
            finally
            {
                adminSession.close() ;
            }
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }
    }
    
    /**
     * Delete the database from the server with the specified name. This method deletes the database
     * object from the database system and removes it from the server configuration.
     * 
     * @param dbName The name of the database to delete.
     */
    public void dropDatabase(String dbName) throws XDBException 
    {
        try
        {
            ServerSystemManager.closeDBSessionsForName(dbName);
            GlobalTransactionImpl tran = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
            tran.begin();
            int i = findDBByName(dbName);
            if(i < 0)
                throw new XDBException(XDBException.EC_NotFound, ErrMsg.MID_NotFound_1, "Database");
            Database database = tran.getDatabase(dbName, Database.RW_EX);
            tran.commit() ;
            database.delete();
            try
            {
                String textIdxDir = DistInfo.appendPathPart(DistInfo.getFullTextIdxDir(), dbName);
                File idxDir = new File(textIdxDir);
                if(idxDir.exists())
                    FileUtil.removeDir(idxDir);
            }
            catch(Exception thr)
            {
            }
            m_srvDBInfos.remove(i);
            m_configMgrImpl.saveConfig();
            // get rid of sessions that still relate to the database
            ServerSystemManager.closeDBSessionsForName(dbName);
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }

    }

    /**
     * Alter a root object with the specified schema of an existing root in an existing database.
     * 
     * @param dbName the name of the database to alter the root
     * @param rootName the name of the root
     * @param schemaName the name of the schema to apply to the root
     */ 
    public void alterRoot(String dbName, String rootName, String schemaName) throws XDBException
    {
        if(schemaName == null)
            schemaName = "";

        try
        {
            GlobalTransactionImpl tran = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
            tran.begin();
            RootView root = (RootView)tran.getRoot(dbName, rootName);
            tran.commit();
            
            root.setSchema(schemaName);
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }
    }
    /**
     * Create a root object with the specified schema in an existing database.
     * 
     * @param dbName the name of the database to create the root (closes any active session to the database affected)
     * @param rootName the name of the root
     * @param schemaName the name of the schema to apply to the root
     */ 
    public void createRoot(String dbName, String rootName, String schemaName) throws XDBException
    {
        if(schemaName == null)
            schemaName = "";
        try
        {
            ServerSystemManager.closeDBSessionsForName(dbName);
            GlobalTransactionImpl tran = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
            tran.begin();
            Database database = tran.getDatabase(dbName, Database.RW);
            tran.commit();
            RootView root = (RootView)(database.createRoot(rootName));
            root.setSchema(schemaName);
            ServerSystemManager.closeDBSessionsForName(dbName);
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }
    }
    
    /**
     * Delete the root. Note: the data in this root will be deleted!
     * 
     * @param dbName the name of the database to search for the root
     * @param rootName the name of the root to delete
     */
    public void dropRoot(String dbName, String rootName) throws XDBException
    {
        try
        {
            ServerSystemManager.closeDBSessionsForName(dbName);
            GlobalTransactionImpl tran = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
            tran.begin();
            Database database = tran.getDatabase(dbName, Database.RW_EX);
            Root root = database.getRoot(rootName);
            tran.commit();
            root.delete();
            ServerSystemManager.closeDBSessionsForName(dbName);
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }
    }

    /**
     * Create an index.
     * 
     * @param idxName the name of the index
     * @param dbName the name of the database to search for the root
     * @param rootName the name of the root to create the index for
     * @param path path string of the index elements
     * @param allowDuplicates flag indicating whether duplicate keys are allowed
     */
    public void createIndex(String idxName, String dbName, String rootName, String path, boolean allowDuplicates) throws XDBException
    {
        try
        {
            ServerSystemManager.closeDBSessionsForName(dbName);
            GlobalTransactionImpl tran = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
            tran.begin();
            Database database = tran.getDatabase(dbName, Database.RW_EX);
            Root root = database.getRoot(rootName);
            tran.commit();
            try
            {
                root.createValueIndex(idxName, 50, path, allowDuplicates);
            }
            finally
            {
                root.close();
            }
            ServerSystemManager.closeDBSessionsForName(dbName);
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }
    }

    /**
     * Create a full text index with the specified name on the specified root in the named database
     * 
     * @param idxName the name of the index
     * @param dbName the name of the database to search for the root
     * @param rootName the name of the root to create the index for
     */
    public void createIndexFullText(String idxName, String dbName, String rootName) throws XDBException
    {
        try
        {
            ServerSystemManager.closeDBSessionsForName(dbName);
            GlobalTransactionImpl tran = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
            tran.begin();
            Database database = tran.getDatabase(dbName, Database.RW_EX);
            Root root = database.getRoot(rootName);
            tran.commit();
            
            try
            {
                root.createFullTextIndex(idxName);
            }
            finally
            {
                root.close();
            }
            ServerSystemManager.closeDBSessionsForName(dbName);
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }
    }

    /**
     * Drop the named index. The full text index is dropped if its name matches, otherwise the value index of that name.
     * 
     * @param idxName the name of the index
     * @param dbName the name of the database to search for the root
     * @param rootName the name of the root to drop the index from
     */
    public void dropIndex(String idxName, String dbName, String rootName) throws XDBException
    {
        try
        {
            boolean done = false;
            ServerSystemManager.closeDBSessionsForName(dbName);
            GlobalTransactionImpl tran = (GlobalTransactionImpl)m_configMgrImpl.getConfigTran();
            tran.begin();
            Database database = tran.getDatabase(dbName, Database.RW_EX);
            Root root = database.getRoot(rootName);
            tran.commit();
            FullTextIndex idx = root.getFullTextIndex();
            if(idx!=null)
            {
                if(idx.getName().compareToIgnoreCase(idxName) == 0)
                {
                    idx.destroy();
                    done = true;
                }
            }
            if(!done)
                root.getIndex(idxName).delete();
            root.close();
            ServerSystemManager.closeDBSessionsForName(dbName);
        }
        catch(Throwable thr)
        {
            ECMap.throwXDBEx(thr);
        }
    }
    
    /**
     * Save the config file content of database management on the server
     * 
     * @param bw The writer to use to generate the content
     */
    public void saveConfig(BufferedWriter bw) throws XDBException
    {
        try
        {
            bw.write("<dbs>");
            bw.newLine();
            FlexStringBuffer fbuf = new FlexStringBuffer();
    	    for(int i=0; i<m_srvDBInfos.size(); i++)
    	    {
    	        SrvDatabaseInfo srvDBInfo= (SrvDatabaseInfo)m_srvDBInfos.elementAt(i);
    	        saveHead(srvDBInfo, fbuf);
    	        fbuf.append("/>"); // close the open tag of zero data
    	        bw.write(fbuf.toString());
    	        fbuf.setLength(0);
    	        bw.newLine();
    	    }
    	    bw.write("</dbs>");
    	    bw.newLine();
        }
        catch(IOException ioex)
        {
            // write errors are reported to the caller
            ECMap.throwXDBEx(ioex);
        }
    }
}
