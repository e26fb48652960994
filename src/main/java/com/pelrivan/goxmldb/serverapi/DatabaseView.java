/*
 * Gives one DBSessionImpl its view of a shared DatabaseImpl: a RootView wraps each RootImpl, and
 * root lookup, creation and deletion go through this view to the shared implementation. A root
 * view opens lazily on its first getRoot, and that first open checks the database's document count
 * against the LicenseLevel property. close and delete both end by telling the owning session its
 * view is closed, and both leave the root list null, so the view cannot be used again. Calls that
 * change the shared root list lock DBSessionImpl's lock object.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.streamstore.StreamStore;
import com.pelrivan.sys.util.AccessDeniedError;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NoCurrentException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.xml.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class DatabaseView implements Database
{
    /**
     * Same values as the modes in Database; isDatabaseInRWEXMode compares against Database.RW_EX.
     */
    static final byte RO = 0;  // Read Only
    static final byte RW = 1;  // Read/Write & others may read
    static final byte RO_EX = 2;  // Read Only Exclusive
    static final byte RW_EX = 3;  // Read/Write Exclusive


    /**
     * Views built here start unopened (false), unlike the one createRoot makes. An exception
     * leaves the loop, keeping only the views built so far.
     */
    DatabaseView(DBSessionImpl dbSesImpl, StreamStore store, DatabaseImpl databaseImpl)
    {
        m_dbSesImpl = dbSesImpl;
        m_store = store;
        m_databaseImpl = databaseImpl;
        m_vRootViews = new Vector();
        try
        {
            for (Enumeration e = m_databaseImpl.getAllRootImpls(); e.hasMoreElements();)
            {
                RootImpl rootImpl = (RootImpl) e.nextElement();
                RootView rootView = new RootView(this, rootImpl, false);
                m_vRootViews.addElement(rootView);
            }
        }
        catch (DuplicateFoundException e)
        {}
        catch (MaxReachedException e)
        {}
        catch (NotFoundException e)
        {}
    }

    public boolean isOpen()
    {
        return m_store.isOpen();
    }

    /**
     * The name is looked up once by this store's file and cached. A failed lookup returns null and
     * leaves the cache empty, so the next call tries again.
     */
    public String getDatabaseName()
    {
        try
        {
            if (m_dbName == null)
            {
                m_dbName = ServerSystemManager.getServerConfigMgr(null).getDatabaseMgr().getNameForLocation(getFile());
            }
            return m_dbName;
        }
        catch (XDBException xdbe)
        {
        }

        return null;
    }

    public Root getRoot(String rootName) throws NotFoundException, IOException
    {
        for (int i = 0; i < m_vRootViews.size(); i++)
        {
            RootView sti = (RootView) m_vRootViews.elementAt(i);
            // Names match ignoring case.
            if (sti.getName().equalsIgnoreCase(rootName))
            {
                //
                // Enforce the license level restrictions when the root is first opened.
                //
                if (! sti.isOpen())
                {
                    // setOpen may leave the view closed, so the license check runs only when the
                    // open took effect.
                    sti.setOpen();
                    if (sti.isOpen())
                    {
                        // Level "1" allows up to 50000 documents across all roots of the database,
                        // "2" up to 250000, and any other value sets no limit. With level 1 and
                        // 50001 documents, AccessDeniedError is thrown after the view has already
                        // been marked open.
                        String level = PropertyManager.getProperty("LicenseLevel");
                        if (level.equals("1"))
                        { //Test for Developer edition.
                            if (m_databaseImpl.getDocumentCount() > 50000)
                            { // A database may hold at most 50k docs in the developer edition.
                                throw new AccessDeniedError("Exceeds License Level restrictions. Contact Acme Software.");
                            }

                        }
                        else  if (level.equals("2"))
                        { //Test for Standard Edition.
                            if (m_databaseImpl.getDocumentCount() > 250000)
                            { // A database may hold at most 250k docs in the standard edition.
                                throw new AccessDeniedError("Exceeds License Level restrictions.  Contact Acme Software.");
                            }
                        }
                    }
                }



                return sti;
            }
        }

        throw new NotFoundException("Unable to Load root:" + rootName);
    }

    public Enumeration getAllRootNames()
    {
        return m_databaseImpl.getAllRootNames();
    }

    public Root createRoot(String rootName) throws IOException, DuplicateFoundException, MaxReachedException
    {
        // The name is checked as an XML step name before the shared implementation is asked to
        // create anything.
        if (! XmlUtil.isValidStepName(rootName))
        {
            throw new IOException("Invalid Root Name.");
        }
        RootImpl rootImpl = m_databaseImpl.createRootImpl(rootName);
        RootView newView = null;
        try
        {
            // The new view is built as new (true), opened, and saved through its RootImpl before
            // other sessions on this file are told about it.
            newView = new RootView(this, rootImpl, true);
        }
        catch (NotFoundException nfe)
        {
        }

        newView.setOpen();
        rootImpl.save();

        // Sync up sessions for newly created root.
        m_dbSesImpl.getSesMgr().updateAllSessions(getFile(), newView);
        return newView;
    }

    public File getFile()
    {
        return m_store.getFile();
    }

    public DBSession getDBSession()
    {
        return m_dbSesImpl;
    }

    DBSessionImpl getDBSesImpl()
    {
        return m_dbSesImpl;
    }



    public void delete() throws IncompatibleModeException, IOException, NoCurrentException
    {
        // Both checks come before any change: the mode must be RW_EX and the store must be open.
        // Afterwards the view drops its references and its session forgets it.
        if (!isDatabaseInRWEXMode())
        {
            throw new IncompatibleModeException("Database may only be deleted in exclusive read-write mode.");
        }
        if (!isOpen())
        {
            throw new NoCurrentException("The database must be opened in order to delete it.");
        }
        m_databaseImpl.delete();
        m_vRootViews = null;
        m_databaseImpl = null;
        m_dbSesImpl.closeDatabaseView();
    }

    Object getSynchObject()
    {
        return DBSessionImpl.getSynchObject();
    }

    public void close() throws IOException
    {
        // Open root views close first, then the shared implementation drops one use, then the
        // store closes, all under the shared lock.
        synchronized (getSynchObject())
        {
            for (int i = 0; i < m_vRootViews.size(); i++)
            {
                RootView rootView = (RootView) m_vRootViews.elementAt(i);
                if (rootView.isOpen())
                {
                    rootView.close();
                }
            }

            m_databaseImpl.close();

            m_store.close();

            m_vRootViews = null;
            m_dbSesImpl.closeDatabaseView();
        }
    }

    void deleteRoot(RootView rootView) throws IOException
    {
        // The view must be in this view's list; only then is its RootImpl removed from the shared
        // implementation.
        if (!m_vRootViews.removeElement(rootView))
        {
            FailUtil.assertCondition(false, "RootView object not found in root vector of database");
        }
        m_databaseImpl.deleteRootImpl(rootView.getRootImpl());
    }

    void addRootView(RootView rv)
    {
        m_vRootViews.addElement(rv);
    }

    DatabaseImpl getDatabaseImpl()
    {
        return m_databaseImpl;
    }

    void recoverIndexes()
    {
    }

    StreamStore getStore()
    {
        return m_store;
    }

    /**
     * True only for RW_EX (3); every other mode returns false.
     */
    boolean isDatabaseInRWEXMode()
    {
        if (m_databaseImpl.getOpenMode() == Database.RW_EX)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Commits every root view in the list without checking whether it is open; rollbackAllRoots
     * does the same.
     */
    public void commitAllRoots() throws IOException
    {
        for (int i = 0; i < m_vRootViews.size(); i++)
        {
            RootView rootView = (RootView) m_vRootViews.elementAt(i);
            rootView.commit();
        }
    }

    public void rollbackAllRoots() throws IOException
    {
        for (int i = 0; i < m_vRootViews.size(); i++)
        {
            RootView rootView = (RootView) m_vRootViews.elementAt(i);
            rootView.rollback();
        }
    }

    /**
     * Going through getRoot opens each root and applies the license check to it. Since the names
     * come from this same database, NotFoundException goes to the assertion; any other failure
     * becomes an XDBException through ECMap.
     */
    void openAllRoots() throws XDBException
    {
        Enumeration en = getAllRootNames();
        while (en.hasMoreElements())
        {
            String rootName = (String) en.nextElement();
            try
            {
                RootView rootView = (RootView) getRoot(rootName);
            } catch (NotFoundException nfe) {
                FailUtil.assertFailure("unexpected exception");
            } catch (Throwable e) {
                ECMap.throwXDBEx(e);
            }

        }
    }

    void getRootInfoXML(FlexStringBuffer sb) throws XDBException
    {
        // All roots are opened first, so each view can write its info.
        openAllRoots();

        for (int i = 0; i < m_vRootViews.size(); i++)
        {
            RootView rootView = (RootView) m_vRootViews.elementAt(i);
            rootView.getInfoXML(sb);
        }

    }

    public void getPermissionXML(FlexStringBuffer sb)
    {
        // Not implemented.
    }


    private String m_dbName = null;
    private StreamStore m_store;
    private DBSessionImpl m_dbSesImpl;
    private Vector m_vRootViews;
    private DatabaseImpl m_databaseImpl;
} // End DatabaseView
