package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.streamstore.StreamStore;
import com.pelrivan.streamstore.StreamTable;
import com.pelrivan.sys.util.AlreadyOpenException;
import com.pelrivan.sys.util.CompileException;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.EmptyException;
import com.pelrivan.sys.util.EndReachedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.util.NotEmptyException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.xml.util.XMLFormatter;
import com.pelrivan.sys.xml.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RootView implements Root
{

    //------------------
    // IMPLEMENTS Root
    //------------------

    private final int EMPTY_TIMEOUT = 100;
    private final int DEFAULT_TIMEOUT = 0;
    private String     m_dbname = null;  // Cache the database name

    /**
    * Constructor.
    *
    * @param param dbview
    * @param param rootImpl
    * @param param create
    * @exception DuplicateFoundException, MaxReachedException, NotFoundException
    */
    RootView(
        DatabaseView dbview,
        RootImpl rootImpl,
        boolean create
    )
    throws DuplicateFoundException,
           MaxReachedException,
           NotFoundException
    {
        StreamStore                 store;
        String                      tableName;

        m_databaseView = dbview;
        m_isOpen = false;
        m_rootImpl = rootImpl;

        store = m_databaseView.getStore();
        tableName = m_rootImpl.getName();

        m_hDocumentViews = new Hashtable();
        m_vIndexViews = new Vector();

        if(create)
        {
            try
            {
                m_stab = store.createStreamTable(tableName);
                m_stab.close();

            }
            catch(IOException e)
            {
                FailUtil.assertCondition(false, "Error creating StreamTable.");
            }
        }
        else
        {
            m_stab = store.getStreamTable(tableName);
        }
    }

   /**
    * Returns the name this root.
    *
    * @return Returns the name this root.
    */
    public String getName()
   {
      return m_stab.getName();
   }

   /**
    * Returns the name of the database containing this root.
    *
    * @return Returns the database name that contains this root.
    */
    public String getDatabaseName()
   {
      if(m_dbname == null)
         m_dbname = m_databaseView.getDatabaseName();
      return m_dbname;
   }

   /**
    * Opens this root.
    * @exception AlreadyOpenException IOException
    * @exception IOException
    */
    public void setOpen()
    throws AlreadyOpenException, IOException
    {
        Enumeration en;
        IndexView   indexView;
        IndexImpl   indexImpl;

        FailUtil.internalAssert(
            m_isOpen == m_stab.isOpen(),
            "RootView and StreamTable don't have the same open status.");
        if(m_isOpen)
            throw new AlreadyOpenException();

        m_isOpen = true;

        /// Open underlying stream table.
        try
        {
            m_databaseView.getStore().openStreamTable(m_rootImpl.getName());

        }
        catch(NotFoundException e)
        {
            FailUtil.internalAssert(false,
                "NotFound exception occured in setOpen.");
        }

        // Open index views attached to this root.
        en = m_rootImpl.getAllIndexImpls();
        while(en.hasMoreElements())
        {
            indexImpl = (IndexImpl)en.nextElement();
            indexView = new IndexView(this, indexImpl);
            try
            {
                indexView.initOpen();
            }
            catch(Exception e)
            {
                FailUtil.internalAssert(false, "Error opening index from TableView.setOpen.");
            }
            m_vIndexViews.addElement(indexView);
        }
    }

   /**
    * Closes all open DocumentViews of this root and clears the table
    * of open documents.
    *
    */
    void commit() throws IOException
    {
        DocumentView docView;
        Enumeration  en = m_hDocumentViews.elements();

        while(en.hasMoreElements())
        {
            docView = (DocumentView)en.nextElement();
            docView.actualClose(false,false);
        }
        m_hDocumentViews.clear();
        FailUtil.internalAssert(m_hDocumentViews.isEmpty(),"Hash Table must be empty");
    }

   /**
    * Performs the rollback transaction work. Discards all open DocumentViews
    * without closing them.
    *
    */
    void rollback() throws IOException
    {
        m_hDocumentViews.clear();
    }

   /**
    * Returns true if the root is open, otherwise returns false.
    *
    * @return Returns true if this root is open, otherwise returns false.
    */
    public boolean isOpen()
   {
        FailUtil.internalAssert(
            m_isOpen == m_stab.isOpen(),
            "RootView and StreamTable don't have the same open status.");
        return m_isOpen;
   }

   /**
    * Returns containing database.
    *
    * @return Returns Database that contains this root.
    */
    public Database getDatabase()
    {
       return m_databaseView;
    }


   /**
    * Existence indexes are not supported.
    *
    * @param param name
    * @param param keyType
    * @param param location
    * @exception DuplicateFoundException, IOException, MaxReachedException, IncompatibleModeException
    * @return Always returns null.
    */
     public Index createExistenceIndex(java.lang.String name, int keyType, java.lang.String location)
          throws DuplicateFoundException, IOException, MaxReachedException, IncompatibleModeException
    {
        return null;
     }


   /**
    * Creates an index for this root.  The index must not already exist.
    *
    * @param param name
    * @param param maxDegree
    * @param param xpath
    * @param param allowDuplicates
    * @exception DuplicateFoundException, IOException, MaxReachedException, IncompatibleModeException
    * @return Returns created Index.
    */
    public Index createValueIndex(String name, int maxDegree, String xpath, boolean allowDuplicates)
    throws DuplicateFoundException,
           IOException,
           MaxReachedException,
           IncompatibleModeException,
           NotEmptyException,
           CompileException
   {

    DatabaseView databaseView;
    IndexImpl    indexImpl;
    IndexView    indexView;
    Vector       vIndexView;

    FailUtil.assertCondition(m_isOpen, "Table must be open.");
    if(!XmlUtil.isValidStepName(name))
        throw new IOException("Invalid Index Name.");

    databaseView = (DatabaseView)getDatabase();

    FailUtil.assertCondition(
        !databaseView.getDBSession().isTransactionActive(),
        "Indexes must be created outside a transaction.");
    if(!databaseView.isDatabaseInRWEXMode())
        throw new IncompatibleModeException(
            "Indexes may only be created in exclusive read-write mode.");

    indexImpl = m_rootImpl.createIndexImpl(name, xpath);
    indexView = new IndexView(this, indexImpl);
    indexView.initNew(maxDegree);
    indexView.allowDuplicates(allowDuplicates);
    m_vIndexViews.addElement(indexView);

    // Populate new index.
    vIndexView = new Vector();
    vIndexView.addElement(indexView);
    populateIndexes(vIndexView, null);

    return indexView;
   }




    /**
    * Creates a full text index for this root.The index must not already exist.
    *
    * @param param name
    * @exception XDBException
    * @return Returns created FullTextIndex.
    */
    public FTIndex createFullTextIndex(String name)
    throws XDBException
    {
        DatabaseView   databaseView;
        FullTextIndex  index;
        FullTextIndexView indexView;

        FailUtil.assertCondition(m_isOpen, "Table must be open.");
        if(!XmlUtil.isValidStepName(name))
            throw new XDBException(13, "Invalid Index Name.");

        databaseView = (DatabaseView)getDatabase();

        FailUtil.assertCondition(
                !databaseView.getDBSession().isTransactionActive(),
                "Indexes must be created outside a transaction.");
        if(!databaseView.isDatabaseInRWEXMode())
           throw new XDBException(XDBException.EC_IncompatibleMode,
                                  "Indexes may only be created in exclusive read-write mode.");

        index = m_rootImpl.createFullTextIndex(databaseView.getDatabaseName(), m_rootImpl.getName(), name);

        index.open(false);
        indexView = new FullTextIndexView(this, index);

        // Populate the new full text index only.
        try
        {
            populateIndexes(null, indexView);
        }
        finally
        {
            index.close();
        }

        return indexView;
    }

   /**
    * Returns the full text index for this root.
    *
    */
    public FullTextIndex getFullTextIndex()
    {
       if (m_fullTextIndexView == null) {
          FullTextIndex fullTextIndex = m_rootImpl.getFullTextIndex();
          m_fullTextIndexView = new FullTextIndexView(this, fullTextIndex);
       }
       return m_fullTextIndexView.getFullTextIndex();
    }

   /**
    * Returns the full text index view of this root, or null if none
    * has been set up.
    *
    */
    public FTIndex getFTIndex()
    {
       return m_fullTextIndexView;
    }

   /**
    * Builds keys for every document of this root into the given value
    * indexes and/or full text index. The work is committed periodically.
    *
    * @param param vIndexViews
    * @param param ftiView
    */
    private void populateIndexes(Vector vIndexViews, FullTextIndexView ftiView)
    {
        DBSession    dbses;
        RootCursor   rootCursor;
        DocumentView docView;
        IndexView    indexView;
        Object       obj = null;
        boolean      isEndReached = false;
        int          count = 0;

        dbses = ((DatabaseView)getDatabase()).getDBSession();
        getDocumentCount();

        try
        {
            rootCursor = createRootCursor();
            dbses.beginTransaction();

            while(!isEndReached)
            {
                try
                {
                    rootCursor.next();
                    indexView = null;
                    try
                    {
                        docView = (DocumentView)rootCursor.getCurrentDocument((byte)1);
                        if(ftiView != null)
                        {
                            String xmlString = docView.readXmlString();
                            try
                            {
                                ftiView.buildNewKeys(docView.getDocumentId(), xmlString);
                            }
                            catch(XDBException xe)
                            {
                                throw new RuntimeException(xe.getMessage());
                            }
                        }
                        if(vIndexViews != null)
                            docView.buildNewKeys(vIndexViews);
                        docView.actualClose(true, true);
                    }
                    catch(NoCurrentException e)
                    {
                        FailUtil.assertCondition(false,
                            "NoCurrentException exception occured while populating index(es).");
                        e.printStackTrace();
                    }
                    catch(DeadLockRollBackException e)
                    {
                        FailUtil.assertCondition(false,
                            "DeadLockRollBack exception occured while populating index(es).");
                        e.printStackTrace();
                    }
                    catch(IOException e)
                    {
                        FailUtil.assertCondition(false,
                            "IOException occured while populating index(es).");
                        e.printStackTrace();
                    }

                    count++;
                    if(count > 100)
                    {
                        dbses.commitTransaction();
                        dbses.beginTransaction();
                        count = 0;
                    }
                }
                catch(EmptyException e)
                {
                    FailUtil.assertCondition(false, "EmptyException exception occured while populating index(es).");
                    e.printStackTrace();
                }
                catch(EndReachedException ere)
                {
                    isEndReached = true;
                }
            }

            if(dbses.isTransactionActive())
                dbses.commitTransaction();
        }
        catch(IOException e)
        {
            FailUtil.assertCondition(false, "IOException occured while populating index(es).");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(dbses.isTransactionActive())
                    dbses.commitTransaction();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }


   /**
    * Word indexes are not supported.
    *
    * @param param name
    * @param param keyType
    * @param param location
    * @exception DuplicateFoundException, IOException, MaxReachedException, IncompatibleModeException
    * @return Always returns null.
    */
    public Index createWordIndex(String name, int keyType,
                                 String location)
    throws DuplicateFoundException,
           IOException,
           MaxReachedException,
           IncompatibleModeException
   {
    return null;
   }


   /**
    * Returns the named index from this root.
    *
    * @param param name
    * @return Returns the named index.
    */
    public Index getIndex(java.lang.String name)
          throws NotFoundException {
        IndexView   indexView = null;

        for(int i = 0; i < m_vIndexViews.size(); i++)
        {
            indexView = (IndexView)m_vIndexViews.elementAt(i);
            if(indexView.getName().equals(name))
                return indexView;
        }
        throw new NotFoundException();
    }

   /**
    * Returns an enumeration of all indexes belonging to this root.
    *
    * @return Returns an enumeration of all indexes belonging to this root.
    */
    public Enumeration getAllIndexes()
   {
      FailUtil.assertCondition(m_isOpen, "Root must be open.");
      return m_vIndexViews.elements();
   }


   /**
    * Returns the number of Documents in this Root.
    *
    * @return Returns a long representing the number of Documents in this Root.
    */
    public long getDocumentCount()
   {
       return m_stab.getCount();
   }

   /**
    * Creates a RootCursor that can be used to navigate throught the Documents
    * in this root.
    *
    * @return Returns a RootCursor.
    */
    public RootCursor createRootCursor()
    throws IOException
    {

        FailUtil.assertCondition(m_isOpen, "Table must be open.");

        return new RootCursorView(this);
    }

   /**
    * Loading a file into the root is not supported.
    *
    * @param param file
    * @param param docType
    * @exception IOException
    * @return Always returns 0.
    */
    public int load(File file,
                    String docType)
          throws IOException {
        return 0;
    }

   /**
    * Loading a stream into the root is not supported.
    *
    * @param param reader
    * @exception IOException
    * @return Always returns 0.
    */
    public int load(Reader reader)
          throws IOException {
        FailUtil.assertCondition(m_isOpen, "Root must be open.");
        return 0;

    }

   /**
    * Dumps the root into a stream.
    *
    * @param param writer
    * @exception IOException, EmptyException
    */
    public void dump(Writer writer)
          throws IOException, EmptyException {
        DBSession   dbses;
        Document    document;
        boolean     isEndReached = false;

        FailUtil.assertCondition(m_isOpen, "Root must be open.");

        dbses = m_databaseView.getDBSession();
        dbses.beginTransaction();
        try {
        RootCursor rootCursor =  createRootCursor();
        int docCount = 0;

        writer.write("<" + getName() + ">");

        while (!isEndReached) {
            try {
                rootCursor.next();
                document = rootCursor.getCurrentDocument((byte)1);
                String xmlString = document.readXmlString();

                //we do this for clean spacing and formatting.
                StringBuffer sb = new StringBuffer();
                XMLFormatter.printXML(xmlString, sb, false);

                writer.write(sb.toString()   );

                docCount++;

                if(docCount % 100 == 0) {
                    dbses.commitTransaction();
                    dbses.beginTransaction();
                }
            } catch (NoCurrentException e) {
                FailUtil.assertCondition(false, "Root error on getCurrentDocument: " +
                                 e.getMessage());

            }
            catch(EndReachedException ere)
            {
                isEndReached = true;
            }

        }

        writer.write("</" + getName() + ">");
        } finally {
            if(dbses.isTransactionActive())
                dbses.commitTransaction();
        }
    }


   /**
    * Deletes all Documents in the root.
    *
    * @exception IOException, EmptyException
    */
    public void empty()
    throws IOException, EmptyException
    {
        RootCursor cur = null;
        FailUtil.assertCondition(m_isOpen, "Root must be open.");

        try{
            cur = createRootCursor();
        }
        catch(IOException e)
        {
            FailUtil.internalAssert(false, "Error creating a RootCursor in RootView.empty.");
        }

        Document                doc;
        try{
            cur.first();
        }
        catch(EmptyException ee){
            return;
        }

        for(;;)
        {
            try{
                doc = cur.getCurrentDocument((byte)3);
                doc.delete();
            }
            catch(NoCurrentException nce) {}
            catch(EmptyException ee) {}

            try{
                cur.next();
            }
            catch(EndReachedException ere){
                break;
            }
        }
    }

   /**
    *
    * Deletes the root.
    *
    * @exception IOException, IncompatibleModeException
    */
   public void delete()
   throws IOException, IncompatibleModeException
   {

      FailUtil.assertCondition(m_isOpen, "Root must be open.");

      if(!m_databaseView.isDatabaseInRWEXMode())
         throw new IncompatibleModeException(
                  "Roots may only be deleted in exclusive read-write mode.");

      synchronized(getSynchObject())
      {
         m_databaseView.deleteRoot(this);
         m_stab.delete();
      }
   }

   /**
    *
    * Closes the root.
    *
    */
    public void close()
    throws IOException
    {
      FailUtil.assertCondition(m_isOpen, "Error closing root " + getName() + ": the root is already closed.");
      FailUtil.assertCondition(
              !m_databaseView.getDBSession().isTransactionActive(),
              "Transaction must be inactive to perform this operation.");

      synchronized(getSynchObject())
      {
        m_isOpen = false;

        m_stab.close();
        for(int i = 0; i < m_vIndexViews.size(); i++)
        {
           ((IndexView)m_vIndexViews.elementAt(i)).close();
        }
        m_vIndexViews.removeAllElements();

        FailUtil.internalAssert(m_hDocumentViews.isEmpty(),"Hash Table must be empty");
      }
    }

   /**
    *
    * Creates a RootDocument, insertable into this root.
    *
    * @return Returns the newly created RootDocument.
    */
    public Document createDocument() throws IOException  {

        FailUtil.assertCondition(m_isOpen, "Root must be open.");

        DocumentView documentView = new DocumentView(this);
        m_hDocumentViews.put(documentView.getDocumentId(),documentView);
        return documentView;
    }


    public void deleteDocument(String docKey) throws IOException {}

    public void updateDocument(String xmlString) throws IOException {}

    void deleteIndex(IndexView indexView, IndexImpl indexImpl)
   {
      m_vIndexViews.removeElement(indexView);
      m_rootImpl.deleteIndexImpl(indexImpl);
   }

   void deleteFullTextIndex(
      FullTextIndexView ftiView,
      FullTextIndex     ftindex)
   {
      m_fullTextIndexView = null; // Kill reference
      ftindex.destroy();
   }

    void removeFromHashtable(Document doc)
    {
        DocumentId docId = doc.getDocumentId();
        if(m_hDocumentViews.remove(docId) == null)
            FailUtil.internalAssert(false, "Could not find documentView in hash table.");
    }

    public Vector getIndexViews() {
        FailUtil.assertCondition(m_isOpen, "Root must be open.");

        return m_vIndexViews;
    }
   
    RootImpl getRootImpl()
    {
        return m_rootImpl;
    }
    
    private boolean m_fReplaceDoc = false;
    
    //------------------------------------------------------
    // MEMBERS
    //------------------------------------------------------
    private RootImpl           m_rootImpl;
    private DatabaseView       m_databaseView;
    private Hashtable          m_hDocumentViews;
    private boolean            m_isOpen;
    private StreamTable        m_stab;
    private Vector             m_vIndexViews;

    private FullTextIndexView m_fullTextIndexView;



    public Document getDocument(DocumentId docId,byte lockMode,boolean replaceDoc)
    throws IOException, DeletedException, DeadLockRollBackException{
        FailUtil.assertCondition(m_isOpen, "Root must be open.");
        this.m_fReplaceDoc = true;

        DocumentView doc = (DocumentView)m_hDocumentViews.get(docId);

        if(doc != null) {
            if(doc.getCurrentLockType() < lockMode)
            doc.upgradeLock(lockMode);
            return doc;
        }
        DocumentView documentView = new DocumentView(this,docId,lockMode,replaceDoc);
        m_hDocumentViews.put(documentView.getDocumentId(),documentView);
        return documentView;
    }

    public DocumentId insertDocument(String xmlString) throws IOException {
        FailUtil.assertCondition(m_isOpen, "Root must be open.");

        DocumentView documentView = new DocumentView(this);
        m_hDocumentViews.put(documentView.getDocumentId(),documentView);

        // Write XML string into RootDocument.
        documentView.writeXmlString(xmlString);
        // Get document Id.
        DocumentId docID = documentView.getDocumentId();
        documentView.close();
        return docID;

    }

    public void deleteDocumentById(DocumentId id) throws IOException, DeletedException, DeadLockRollBackException {
        Document doc = getDocument(id,(byte)3,false);
        if(doc != null)
            doc.delete();
    }

    public void updateDocumentById(DocumentId id,String xmlDoc) throws IOException, DeletedException, DeadLockRollBackException {

        Document doc = getDocument(id,(byte)3,false);
        if(doc != null){
            doc.empty();
            doc.writeXmlString(xmlDoc);
        }

    }

    StreamTable getStreamTable() {
        return m_stab;
    }

    Object getSynchObject() {
        DBSessionImpl dbSessionImpl = m_databaseView.getDBSesImpl();

        // All of the Impl objects have the same synch object
        return dbSessionImpl.getSynchObject();
    }

     RootDocWriter getDocWriter() {
        return m_rootImpl.getDocWriter();
    }

    Object getKeyBinder() {
        return null;
    }

   void getInfoXML(FlexStringBuffer fsb)
   {
      int size;
      IndexView indexView;

      fsb.append("<root");
      fsb.append(" name=\"");
         fsb.append(m_rootImpl.getName());
      fsb.append("\"");

      fsb.append(" ");

      fsb.append("docCnt=\"");
         fsb.append(String.valueOf(getDocumentCount()));
      fsb.append("\"");

      fsb.append(" ");

      fsb.append("schema=\"");
          fsb.append(getSchema());
      fsb.append("\"");
      
      fsb.append(">");
      size = m_vIndexViews.size();
      for (int i = 0; i < size; i++)
      {
         indexView = (IndexView)m_vIndexViews.elementAt(i);
         indexView.getInfoXML(fsb);
      }
      fsb.append("</root>");
   }
   
   /**
    * Ascociate the default schema for all documents in the table
    */
   public void setSchema(String schemaName)
   {
       m_rootImpl.setSchema(schemaName);
   }
   
   public String getSchema()
   {
       return m_rootImpl.getSchema();
   }

 }
