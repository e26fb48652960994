/*
 * Manages one named root of a database: its list of value indexes, an optional full-text index and
 * a schema string, kept in a record of the stream table named after the root. Each of
 * createIndexImpl, deleteIndexImpl, createFullTextIndex, deleteFullTextIndex and setSchema writes
 * the whole state back through save(), which runs inside its own internal-session transaction.
 * load() reads the fields in the same order that save() writes them. Index XPaths are registered
 * with the document writer's key binder as they are loaded or created. Permission requests go to
 * the server user manager, which is fetched on the first request.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.DistInfo;
import com.pelrivan.streamstore.Session;
import com.pelrivan.streamstore.StreamRecord;
import com.pelrivan.streamstore.StreamStore;
import com.pelrivan.streamstore.StreamTable;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.PositionOrigin;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class RootImpl implements Permittable
{
    /**
     * The writer gets a back-reference to this root, and its key binder is updated whenever the
     * index list changes.
     */
    private RootDocWriter m_rootDocWriter = new RootDocWriter(this);
    private DatabaseImpl m_dbImpl;
    private String m_name;
    /**
     * Holds IndexImpl objects; the order here is the order in which they are saved and reloaded.
     */
    private Vector m_vIndexImpls;
    private FullTextIndex m_fti;
    private String m_ftiPath;
    /**
     * Cached on the first permission request and reused afterwards.
     */
    private SrvUserMgrImpl m_userMgrImpl = null;
    private String m_ftiRoot = null;
    private String m_schema = "";
    /**
     * Written as the last field of the saved record and read back and discarded on load, so both
     * sides keep the same layout.
     */
    private int m_dummyInt = 0;
    private long m_docCount = 0;

    public RootImpl(DatabaseImpl dbImpl, String name) 
    {
        m_vIndexImpls = new Vector();
        m_dbImpl = dbImpl;
        m_name = name;
    }

    private RootImpl() {}

    void init(Vector indexDefns) 
    {
        try 
        {
            // The full-text root directory is needed later by createFullTextIndex to build the
            // index path.
            m_ftiRoot = DistInfo.getFullTextIdxDir();
        }
        catch (Exception e) 
        {
            FailUtil.assertCondition(false, "text search directory problem");
        }
    }
    
    /**
     * Drops the references without saving, unlike close(), so any unsaved changes are lost.
     */
    void delete() 
    {
        m_dbImpl = null;
        m_name = null;
        m_vIndexImpls = null;
    }
   
    void close() 
    {
        // Saving must happen before m_dbImpl and m_name are cleared, because save() needs both to
        // reach the stream table.
        save();
        m_dbImpl = null;
        m_name = null;
        m_vIndexImpls = null;
    }

    void save() 
    {
        try
        {
            Session tempSession = m_dbImpl.getInternalSession();
            tempSession.beginTransaction();
            try
            {
                StreamStore streamStore = tempSession.getStreamStore();
                StreamTable streamTable = streamStore.getStreamTable(m_name);
                // The table is opened on demand so that the record can be fetched even if nothing
                // has opened it yet.
                if(!streamTable.isOpen())
                    streamStore.openStreamTable(m_name);

                StreamRecord sr = streamTable.getTableStreamRecord(
                    (byte) 3);

                // Truncating first means a shorter state, such as one with fewer indexes, leaves
                // no stale bytes from an earlier larger write.
                sr.setSize(0);
                // Save fullText index info
                if (m_fti != null)
                {
                    // A leading flag tells load() whether full-text index data follows.
                    sr.writeBoolean(true);
                    m_fti.save(sr);
                }
                else
                    sr.writeBoolean(false);

                // Save indices
                sr.writeInt(m_vIndexImpls.size());
                for (int i=0; i<m_vIndexImpls.size(); i++)
                {
                    IndexImpl indexImpl = (IndexImpl)m_vIndexImpls.elementAt(i);
                    indexImpl.save(sr);
                }

                // Save schema
                sr.writeUTF(m_schema);

                // Write dummy int and flush stream
                sr.writeInt(m_dummyInt);
                sr.flush();
                sr.close();
            }
             catch (Exception ex) 
            {
                System.out.println(ex.toString());
                ex.printStackTrace();   
                FailUtil.internalAssert(false, "can't save Root");
            }

            // The commit runs after the inner try, so a caught write failure still ends the
            // transaction.
            tempSession.commitTransaction();
        }
        catch(Exception ex) 
        {
            FailUtil.internalAssert(false, 
                "Error inside temporary session in RootImpl.save()");
        }
    }

    void load() 
    {
        try
        {
            Session tempSession = m_dbImpl.getInternalSession();
            tempSession.beginTransaction();

            try
            {
                StreamStore streamStore = tempSession.getStreamStore();
                StreamTable streamTable = streamStore.getStreamTable(m_name);
                if(!streamTable.isOpen())
                    streamStore.openStreamTable(m_name);

                // Rewinds to the start because the fields are read in the exact sequence save()
                // wrote them: flag, optional full-text data, index count, each index, schema,
                // trailing int.
                StreamRecord sr = streamTable.getTableStreamRecord((byte) 1);
                sr.seek(PositionOrigin.START, 0);                    

                // Load fullText index info
                boolean hasFullTextIndex = sr.readBoolean();
                if (hasFullTextIndex)
                {
                    // The index is built empty, and its load(sr) call fills it from the stream.
                    m_fti = new FullTextIndex(null, null, null);
                    m_fti.load(sr);
                }

                // The document count comes from the table row count unless the LicenseLevel
                // property equals "3", in which case it stays at its current value.
                if (!PropertyManager.getProperty("LicenseLevel").equals("3"))
                                m_docCount = streamTable.getCount();

                // Load indices
                int numIndices = sr.readInt();

                for (int i=0; i<numIndices; i++)
                {
                    IndexImpl indexImpl = new IndexImpl(this);
                    indexImpl.load(sr);
                    // Appends without clearing the list, so each call to load() adds the stored
                    // indexes again.
                    m_vIndexImpls.addElement(indexImpl);
                    m_rootDocWriter.m_keyBinder.defBind(indexImpl.getXPath());
                }

                // Load schema
                m_schema = sr.readUTF();

                // Read dummy int
                sr.readInt();
                sr.close();
            }
            catch(Exception ex) 
            {
                FailUtil.internalAssert(false, "Can't load Root");
            }

            tempSession.commitTransaction();
        }
        catch(Exception ex) 
        {
            FailUtil.internalAssert(false, 
                "Error inside temporary session in RootImpl.load()");
        }
    }
        
    DatabaseImpl getDBImpl() 
    {
        return m_dbImpl;
    }

    String getName() 
    {
        // Returns a copy, so callers never share the field's String instance.
        return new String(m_name);
    }

    public long getDocumentCount() 
    {
        return m_docCount;
    }

    IndexImpl createIndexImpl(String name, String xPath) 
    throws DuplicateFoundException, CompileException 
    {
        // check for conflicts
        checkForConflicts(xPath, name);

        // create index
        IndexImpl index = new IndexImpl(this, name, xPath);

        m_vIndexImpls.addElement(index);
        // Persists the list including the new index before its XPath is bound, so the stored
        // record already reflects it.
        save(); 

        m_rootDocWriter.m_keyBinder.defBind(index.getXPath());

        return index;
    }

    FullTextIndex createFullTextIndex(String dbName, 
        String rootName, String indexName)
        throws XDBException
    {
        // Only one full-text index per root is allowed; a second request fails before any
        // directory is touched.
        if (m_fti != null)
        {
            throw new XDBException(XDBException.EC_DuplicateAObjectFound, 
                "FullText index already exists on root: " + m_name);
        }

        // mkdir makes one level only, so each parent directory (m_ftiRoot, then the database's,
        // then this root's) is created before its child.
        File ftiDir = new File(m_ftiRoot);
        if (!ftiDir.exists())
        {
            ftiDir.mkdir();
        }

        String ftiDefDir = DistInfo.appendPathPart(m_ftiRoot, dbName);
        File ftiDefDirFile = new File(ftiDefDir);
        if (!ftiDefDirFile.exists())
        {
            ftiDefDirFile.mkdir();
        }

        String ftiRootDir = DistInfo.appendPathPart(ftiDefDir, rootName);
        File ftiRootDirFile = new File(ftiRootDir);
        if (!ftiRootDirFile.exists())
        {
            ftiRootDirFile.mkdir();
        }

        // The index lives at m_ftiRoot/dbName/rootName, for example root "fti", db "sales", root
        // "orders" gives fti/sales/orders.
        m_ftiPath = ftiRootDir;

        FullTextIndex fti = new FullTextIndex(this, indexName, m_ftiPath);
        // The index is created on disk first, and assigned to m_fti only after that succeeds, so
        // save() records only a created index.
        fti.create();            // create on disk
        m_fti = fti;             // save in RootImpl

        save();

        return m_fti;
    }

    /**
     * Names and XPaths are compared case-insensitively, so "Title" clashes with an existing
     * "title"; within each entry the name is checked before the XPath.
     */
    private void checkForConflicts(String xPath, String name) 
    throws DuplicateFoundException 
    {
        IndexImpl oldImpl = null;
        for (int i = 0; i < m_vIndexImpls.size(); i++) 
        {
            oldImpl = (IndexImpl)m_vIndexImpls.elementAt(i);
            if (oldImpl.getName().equalsIgnoreCase(name)) 
            {
                throw new DuplicateFoundException(
                    "An index named " + oldImpl.getName() + 
                    " is already defined.");
            }
            
            if (oldImpl.getXPath().equalsIgnoreCase(xPath)) 
            {
                throw new DuplicateFoundException(
                   "Attempting to define a new index on the same expression" + 
                   " as the old index " + oldImpl.getName());
            }
        }
    }
    
    void deleteIndexImpl(IndexImpl index) 
    {
        // removeElement removes the first matching element, and the save and rebinding afterwards
        // reflect the shorter list.
        m_vIndexImpls.removeElement(index);
        save(); 
        // Rebuilds all key bindings from scratch rather than removing one, since the binder only
        // gets additions elsewhere.
        m_rootDocWriter.defineBindings();
    }
    
    void deleteFullTextIndex() 
    {
        // Only the in-memory reference is dropped here; the on-disk index directory is left as it
        // is.
        m_fti = null;
        save(); 
    }
    
    Enumeration getAllIndexImpls() 
    {
        // The enumeration is live over the internal Vector, so it reflects later additions or
        // removals.
        return m_vIndexImpls.elements();
    }

    FullTextIndex getFullTextIndex()
    {
        return m_fti;
    }

    RootDocWriter getDocWriter() 
    {
        return m_rootDocWriter;
    }

    // Interface Methods 
    public boolean requestPermission(ServerAuthInfo authInfo, byte resourceId, 
    byte permissionId) throws XDBException 
    {   
        if (m_userMgrImpl == null) 
        {
            // The manager is resolved through the first caller's authInfo and then shared by all
            // later requests on this root.
            m_userMgrImpl = (SrvUserMgrImpl)
                ServerSystemManager.getServerConfigMgr(authInfo).getUserMgr();
        }
        return m_userMgrImpl.requestPermission(authInfo, resourceId, permissionId); 
    }

    public boolean setPermission(ServerAuthInfo authInfo, int userId, 
    byte resourceId, byte permissionId) throws XDBException 
    {
        return true;   
    }
    
    public boolean clearPermission(ServerAuthInfo authInfo, int userId) 
    throws XDBException 
    {
        return true;
    }

    public Vector getResourcePath() throws XDBException 
    {
        return null;
    }

    public Vector getPermissions(ServerAuthInfo authInfo) 
    throws XDBException 
    {
        return null;
    }

    public void setSchema(String schema)
    {
        m_schema = schema;
        // Saving writes the full record, so setting the schema also persists the current index
        // list and full-text state.
        save(); 
    }

    public String getSchema() 
    {
        return m_schema;
    }
}
