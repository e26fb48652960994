package com.pelrivan.streamstore;

import com.pelrivan.streamstore.pagemanager.GroupId;
import com.pelrivan.streamstore.pagemanager.PageManager;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.ObjectInUseException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A StreamStoreView is a view on a StreamStore file.
 * Each `view' uses a different Session. This means
 * that the concurrency control of Sessions applies.
 * A StreamStore can not be directly instantiated.
 */
@SuppressWarnings({ "unused" })
public class StreamStoreView implements StreamStore
{

    // The view starts closed; createInit, openInit or globalSessionViewInit must run before any
    // method that asserts the store is open.
    StreamStoreView(Session ses, StreamStoreImpl storeImpl)
    {
        m_ses = ses;
        m_storeImpl = storeImpl;
    }

    StreamStoreImpl getStoreImpl()
    {
        FailUtil.internalAssert(m_storeImpl != null);
        return (m_storeImpl);
    }

    /**
     * Allows an instance of a object to be attached to
     * this store view.
     */
    public void setAttachedObject(Object attachedObject)
    {
        m_attachedObject = attachedObject;
    }

    /**
     * Retrieve attached instance of object.
     *
     */
    public Object getAttachedObject()
    {
        return (m_attachedObject);
    }

    /**
     *
     * @return java.io.File
     */
    public File getFile()
    {
        return (m_storeImpl.getFile());
    }

    /**
     * This method returns the store StreamRecord
     */
    public  StreamRecord getStoreStreamRecord(byte lockMode) throws IOException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        StreamRecord ret = null;
        try
        {
            // The store record must exist while the store is open, so a NotFoundException here is
            // treated as an internal error rather than passed on.
            ret = m_storeImpl.getStoreRecSID().getStreamRecord(m_ses, lockMode);
        }
        catch (NotFoundException ne)
        {
            FailUtil.internalAssert(false, "invalid exception");
        }
        return (ret);
    }

    void kill()
    {
        if (m_storeImpl != null)
            m_storeImpl.kill();
    }

    /**
     * Get the session associated with this store.
     */
    public Session getSession() throws IOException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        return m_ses;
    }

   /**
     * Opens all existing B+Trees in the store.
     *
     * @exception IOException If there is an I/O error.
     */
    public void openAllBTrees(int cacheSize) throws IOException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        // Operations are serialized on the session's synch object, so two threads sharing this
        // session cannot interleave B+Tree view changes.
        synchronized (m_ses.getSynchObject())
        {
            m_ses.openAllBTreeViews(cacheSize);
        }
    }

    /**
     * Opens and existing B+tree in a database and allocates internal space and
     * initializes it.
     *
     * @param name The name of the B+Tree to be opened.
     * @param cacheSize The number of nodes the B+Tree cache holds.
     * @return The B+Tree that was opened.
     * @exception IOException If there is an I/O error.
     * @exception NotFoundException If the B+Tree was not found.
     */
    public BTree openBTree(String name, int cacheSize)
        throws IOException, NotFoundException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        synchronized (m_ses.getSynchObject())
        {
            return (m_ses.openBTreeView(name, cacheSize));
        }
    }

    /**
     * Returns the B+Tree with the specified name.
     *
     * @param name The name of the B+Tree to get.
     * @return The B+Tree with the specified name.
     * @exception NotFoundException If the B+Tree does not exist.
     */
    public BTree getBTree(String name)
        throws NotFoundException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        synchronized (m_ses.getSynchObject())
        {
            return (m_ses.getBTreeView(name));
        }
    }

    /**
     * Creates a B+Tree with the specified name and allocates internal space and
     * initializes it. The B+Tree will be open.
     *
     * @param keyContextObjectClassName Class name of the key context object.
     * @param keyContextObject An object to attach to the B+Tree.
     * @param btreeName The name of the B+Tree to be created.
     * @param keyClassName Class name of the keys.
     * @param aObjectClassName Class name of the AObjects.
     * @param maxDegree The maximum number of keys in a node.
     * @param cacheSize The number of nodes the B+Tree cache holds.
     *
     * @exception IOException If there is an I/O error.
     * @exception DuplicateFoundException A B+Tree with the specified name
     * already exists.
     * @exception MaxReachedException Failed to allocate internal space for the
     * B+Tree.
     */
    public BTree createBTree(String keyContextObjectClassName,
                       Object keyContextObject,
                       String btreeName,
                       String keyClassName,
                       String aObjectClassName,
                       int maxDegree,
                       int cacheSize)
        throws IOException, DuplicateFoundException,
        MaxReachedException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");

        synchronized (m_ses.getSynchObject())
        {
            // The backing table and the B+Tree are created inside one global transaction, which is
            // committed once creation completes or throws.
            Session ses = getImpl().beginGlobalTran();
            try
            {
                // The B+Tree's backing table is named from btreeName plus a fixed suffix, so two B+Trees
                // with the same btreeName would ask for the same table name.
                StreamTableView stView = createStreamTableView(ses, btreeName + StreamStoreImpl.BTREE_NAME_SUFFIX);
                BTreeImpl impl = m_storeImpl.createBTreeImpl(keyContextObjectClassName, keyContextObject, ses, stView.getImpl(), m_zeroTabView, btreeName, keyClassName, aObjectClassName, maxDegree, cacheSize);
                // The view is bound to this store view's session, not to the global transaction
                // session used to create it.
                BTreeView view = new BTreeView(m_ses, impl);
                // The view is registered before createInit runs on it.
                Session.addNewBTree(view);
                view.createInit();
                return view;
            }
            finally
            {
                getImpl().commitGlobalTran();
            }
        }
    }

    /**
     * Returns an enumeration of type BTree, one for each of the
     * B+Trees in the store.
     *
     * @return A enumeration containing one BTree for each S+Tree in the
     * store.
     */
    public Enumeration createBTreeEnumeration()
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        
        return (m_ses.createBTreeViewEnumeration());
    }

    /**
     * Opens all existing tables.
     *
     * @exception IOException If there is an I/O error.
     */
    public void openAllTables() throws IOException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        synchronized (m_ses.getSynchObject())
        {
            m_ses.openAllTableViews();
        }
    }

    /**
     * Opens an existing table.  Returns the opened table.
     *
     * @exception IOException If there is an I/O error.
     * @exception NotFoundException If no table with the specified name exists.
     */
    public StreamTable openStreamTable(String name) throws IOException, NotFoundException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        // Throws NotFoundException for an unknown name before the session lock is taken; the
        // returned view is discarded.
        m_ses.getTableView(name);
        synchronized (m_ses.getSynchObject())
        {
            return (m_ses.openTableView(name));
        }
    }

    /**
     * Returns the table with the specified name.
     * Throws NotFoundException if the table does not exist.
     *
     * @exception NotFoundException If the table does not exist.
     */
    public StreamTable getStreamTable(String name)
        throws NotFoundException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        return (m_ses.getTableView(name));
    }

    /**
     * Creates a table with the specified name. Returns the opened table. The
     * table will be open.
     *
     * @exception IOException If there is an I/O error.
     * @exception DuplicateFoundException A table with the specified name
     * already exists.
     * @exception MaxReachedException Failed to allocate internal space for the
     * table.
     */
    public StreamTable createStreamTable(String name)
        throws DuplicateFoundException, IOException, MaxReachedException
    {
        // There is no open assertion here; createStreamTableView asserts it once the name is known
        // to be new.
        synchronized (m_ses.getSynchObject())
        {
            Session ses = getImpl().beginGlobalTran();
            try
            {
                // The existence check runs inside the global transaction. A found name commits the
                // empty transaction and throws DuplicateFoundException; only NotFoundException
                // leads to creation.
                m_ses.getTableView(name);
            }
            catch (NotFoundException ne)
            {
                StreamTableView ret;
                try
                {
                    ret = createStreamTableView(ses, name);
                }
                finally
                {
                    getImpl().commitGlobalTran();
                }
                return ret;
            }
            getImpl().commitGlobalTran();
            throw new DuplicateFoundException();
        }
    }

    // The table is created through the given session, but the view is bound to this store view's
    // session. It is opened before it is registered with Session.
    public StreamTableView createStreamTableView(Session ses, String name) throws DuplicateFoundException, IOException, MaxReachedException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        StreamTableImpl tabImpl = m_storeImpl.createStreamTableImpl(ses, name);
        StreamTableView view = new StreamTableView(m_ses, tabImpl);
        view.open();
        Session.addNewTable(view);
        return (view);
    }

    /**
     * Returns an enumeration of type Table, one for each of the
     * tables in the store.
     *
     * @return A enumeration containing one Table for each table in the
     * store.
     */
    public Enumeration createTableEnumeration()
    {

        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        
        return (m_ses.createTableViewEnumeration());
    }

    /**
     * Returns whether this instance is open.
     */
    public boolean isOpen()
    {
        // A deleted store reports closed even though m_isOpen is not cleared by delete().
        if (m_isDeleted)
            return false;
        return m_isOpen;
    }

    /**
     * Close.
     *
     * @exception IOException If there is an I/O error
     */
    public void close() throws IOException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        synchronized (m_ses.getSynchObject())
        {
            m_ses.storeViewClose();
            m_isOpen = false;
            // The count is read before it is decremented. A count of 2 drops to 1 and the store
            // impl is closed. A count of 3 drops to 2 and triggers the check below.
            if (m_storeImpl.getOpenViewCnt() == 2)
            {
                m_storeImpl.dcrOpenViewCnt();
                m_storeImpl.close();
            }
            else
            {
                // Any other count must be at least 1 before it is decremented.
                FailUtil.internalAssert(m_storeImpl.getOpenViewCnt() >= 1);
                m_storeImpl.dcrOpenViewCnt();
            }
            // This is rechecked after the decrement, so it holds only when the count was 3 when
            // close() began.
            if (m_storeImpl.getOpenViewCnt() == 2)
            {
                // Last open store object is about to be closed.  The BLog table
                // sessions need to be closed.
                Session opsSession = m_storeImpl.getBTreeOpsSession();
                // BLogs are cleared before the BTree-ops session commits, so the clearing is part
                // of that commit; the session is closed only after it.
                m_storeImpl.clearBLogs();
                opsSession.commitInternalTransaction();
                opsSession.close();
            }
        }
    }

    /**
     * Delete the store. The store must not be in use by other views.
     *
     * @exception IOException If there is an I/O error.
     */
    public void delete() throws IOException, ObjectInUseException
    {
        FailUtil.assertCondition(m_isOpen, "Store must be open.");
        // Deletion is allowed only at a count of exactly 3. At that count, close() drops it to 2
        // and shuts the BTree-ops session without closing the store impl.
        if (m_storeImpl.getOpenViewCnt() != 3)
        {
            // Store is in use.
            throw new ObjectInUseException();
        }
        // The view is closed before the store is deleted; m_isDeleted is set last so isOpen()
        // reports false from then on.
        close();
        m_storeImpl.delete();
        m_isDeleted = true;
    }

    /**
     * Initialize the newly created store.
     */
    void createInit(java.io.File file, byte featureFlags, byte openMode) throws IOException
    {
        // Flag 1 is always set; option bit 4 is carried over into the flags.
        byte flags = 0x00;
        flags += StreamStore.RW;
        if ((openMode & StreamStore.OM_NOSYNC) > 0)
            flags += StreamStore.OM_NOSYNC;
        // The open count is incremented before the impl is initialised and before this view is
        // marked open.
        m_storeImpl.incOpenViewCnt();
        m_storeImpl.createInit(file, featureFlags, flags);
        m_isOpen = true;
        // The zero table view is opened last because it needs the zero table impl that createInit
        // has just set up.
        zeroInit(m_storeImpl.getZeroTabImpl());
    }

    /**
     * Opens an existing store.
     */
    void openInit(java.io.File file, byte openMode)
        throws IOException
    {
        FailUtil.assertCondition(m_isOpen == false, "Store already open.");
        m_isOpen = true;
        // Only the first view to open, at count 0, opens the file; later views share the
        // already-open impl.
        if (m_storeImpl.getOpenViewCnt() == 0)
        {
            m_storeImpl.openInit(file, openMode);
        }
        m_storeImpl.incOpenViewCnt();
        zeroInit(m_storeImpl.getZeroTabImpl());
    }

    byte getOpenMode()
    {
        return m_storeImpl.getOpenMode();
    }

    // Unlike openInit, this neither checks m_isOpen nor opens the impl; the impl must already be
    // open.
    void globalSessionViewInit()
    {
        zeroInit(m_storeImpl.getZeroTabImpl());
        m_isOpen = true;
        m_storeImpl.incOpenViewCnt();
    }

    // Each store view gets its own zero table view bound to its own session. An IOException on
    // opening it is treated as an internal error.
    private void zeroInit(StreamTableImpl tImpl)
    {
        m_zeroTabView = new StreamTableView(m_ses, tImpl);
        try
        {
            m_zeroTabView.open();
        }
        catch (IOException e)
        {
            FailUtil.internalAssert(false);
        }
    }

    StreamStoreImpl getImpl()
    {
        return (m_storeImpl);
    }

    StreamTableView getTableView(GroupId groupId)
    {
        return (m_ses.getTableView(groupId));
    }

    StreamTableView getZeroTabView()
    {
        return (m_zeroTabView);
    }

    PageManager getPageManager()
    {
        return m_storeImpl.getPageManager();
    }
    
    /**
     * Get the table or btree count
     */
    public int getTableCount()
    {
        return m_storeImpl.getTableCount();
    }
    public int getBTreeCount()
    {
        return m_storeImpl.getBTreeCount();
    }

    private transient StreamTableView m_zeroTabView = null;
    private transient Session m_ses = null; // StreamStore Session
    private transient StreamStoreImpl m_storeImpl = null;
    private transient Object m_attachedObject;
    private transient boolean m_isOpen = false;
    private transient boolean m_isDeleted = false;
}
