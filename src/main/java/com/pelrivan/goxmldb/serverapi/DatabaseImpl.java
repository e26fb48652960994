/*
 * Holds the state shared by all views of one opened store: a root object per stream table, a
 * string table, a read-only internal session on the same file, and a use count. The constructor
 * opens that session, loads the string table through it, and builds and loads a RootImpl for each
 * table; DatabaseView objects then wrap these roots per session. Changes to the root list and the
 * final close lock DBSessionImpl's lock object. close tears down only when the use count reaches
 * zero, so each incrementUseCount needs a matching close.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.streamstore.Session;
import com.pelrivan.streamstore.StreamRecord;
import com.pelrivan.streamstore.StreamStore;
import com.pelrivan.streamstore.StreamTable;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.StringTable;
import com.pelrivan.sys.util.StringTableImpl;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class DatabaseImpl implements Permittable {
    /**
     * The use count starts at one for the opener. The internal session must be open before
     * loadDBInfo, which reads through it. A failure to open it goes to the assertion rather than
     * to the caller.
     */
    DatabaseImpl(String dbName, StreamStore store, byte openMode) {
        m_vRootImpls = new Vector();
        m_store = store;
        m_openMode = openMode;
        m_useCount = 1;
        try {
            m_internalSession = Session.createSession();
            m_internalSession.openStreamStore(store.getFile(), StreamStore.RO);
        } catch (Exception e) {
            FailUtil.assertCondition(false, "Error creating the internal session.");
        }
        loadDBInfo();
        Enumeration e = store.createTableEnumeration();
        while (e.hasMoreElements()) {
            StreamTable table = (StreamTable) e.nextElement();
            RootImpl rootImpl = null;
            try {
                // Each stream table name becomes a root; createRootImpl fails only for a duplicate
                // name, which the assertion reports.
                rootImpl = createRootImpl(table.getName());
            } catch (Exception exception) {
                FailUtil.assertCondition(false, "Invalid exception:  " + exception.getMessage());
            }
            rootImpl.load();
        }
    }

    /**
     * Root names are unique ignoring case, so creating "Orders" when "orders" exists throws
     * DuplicateFoundException. A new root is initialized with null before it joins the list.
     */
    RootImpl createRootImpl(String rootName) throws DuplicateFoundException {
        synchronized (DBSessionImpl.getSynchObject()) {
            for (int i = 0; i < m_vRootImpls.size(); i++) {
                RootImpl rootImpl = (RootImpl) m_vRootImpls.elementAt(i);
                if (rootName.compareToIgnoreCase(rootImpl.getName()) == 0) {
                    throw new DuplicateFoundException();
                }
            }

            RootImpl newRootImpl = new RootImpl(this, rootName);
            newRootImpl.init(null);
            m_vRootImpls.addElement(newRootImpl);
            return newRootImpl;
        }
    }

    void deleteRootImpl(RootImpl rootImpl) {
        synchronized (DBSessionImpl.getSynchObject()) {
            // The root must be in this database's list; it is removed before its own delete runs.
            if (!m_vRootImpls.removeElement(rootImpl))
                FailUtil.assertCondition(false, "RootImpl object not found in table vector of database");
            rootImpl.delete();
        }
    }

    public long getDocumentCount() {
        long docCount = 0;

        /*
         * Deliberately not synchronized.
         */
        for (int i = 0; i < m_vRootImpls.size(); i++) {
            RootImpl rootImpl = (RootImpl) m_vRootImpls.elementAt(i);
            docCount += rootImpl.getDocumentCount();
        }
        return docCount;
    }

    Enumeration getAllRootImpls() {
        synchronized (DBSessionImpl.getSynchObject()) {
            // Vector.elements walks the live vector, so later additions or removals can show
            // through a running enumeration; the lock covers only its creation.
            return m_vRootImpls.elements();
        }
    }

    void commitDatabase() {
        synchronized (DBSessionImpl.getSynchObject()) {
            saveDBInfo();
        }

    }

    void close() {
        synchronized (DBSessionImpl.getSynchObject()) {
            // With two users, the first close only lowers the count to one; the second closes
            // every root and the internal session.
            m_useCount--;
            if (m_useCount == 0) {
                for (int i = 0; i < m_vRootImpls.size(); i++) {
                    RootImpl rootImpl = (RootImpl) m_vRootImpls.elementAt(i);
                    rootImpl.close();
                }

                try {
                    m_internalSession.close();
                } catch (IOException ioe) {
                    FailUtil.assertCondition(false, "Error while closing the internal session.");
                }
            }
        }
    }

    void delete() throws IOException {
        // The internal session, opened on the store's file, is closed before the store itself is
        // deleted.
        try {
            m_internalSession.close();
        } catch (IOException ioe) {
            FailUtil.assertCondition(false, "DatabaseImpl: Error closing the internal session.");
        }

        synchronized (DBSessionImpl.getSynchObject()) {
            m_store.delete();
        }
    }

    StreamStore getStore() {
        return m_store;
    }

    Session getInternalSession() {
        return m_internalSession;
    }

    byte getOpenMode() {
        return m_openMode;
    }

    void incrementUseCount() {
        m_useCount++;
    }

    Enumeration getAllRootNames() {
        // The names go into a separate vector, so the returned enumeration does not change when
        // roots are added or removed later.
        Vector rootNamesVector = new Vector();
        for (int i = 0; i < m_vRootImpls.size(); i++) {
            RootImpl rootImpl = (RootImpl) m_vRootImpls.elementAt(i);
            rootNamesVector.add(rootImpl.getName());
        }
        return rootNamesVector.elements();
    }

    StringTable getStringTable() {
        return m_stringTable;
    }

    private void loadDBInfo() {
        StreamRecord record = null;
        try {
            // The string table is read inside one internal-session transaction; any exception,
            // from reaching the record or from parsing it, goes to the assertion with its message.
            m_internalSession.beginTransaction();
            record = m_internalSession.getStreamStore().getStoreStreamRecord((byte) 1);
            m_stringTable.dataLoad(record);
            record.close();
            m_internalSession.commitTransaction();
        } catch (Exception e) {
            FailUtil.assertFailure("DatabaseImpl:  Failed to Load DB Info:  " + e.getMessage());
        }
    }

    private void saveDBInfo() {
        StreamRecord record = null;
        try {
            // The string table is written inside a transaction, and the record is flushed before
            // it is closed and the transaction committed.
            m_internalSession.beginTransaction();
            record = m_internalSession.getStreamStore().getStoreStreamRecord((byte) 3);
            m_stringTable.dataSave(record);
            record.flush();
            record.close();
            m_internalSession.commitTransaction();
        } catch (Exception e) {
            FailUtil.assertFailure("DatabaseImpl:  Failed to Save DB Info:  " + e.getMessage());
        }
    }

    public boolean requestPermission(ServerAuthInfo authInfo, byte resourceId, byte permissionId) throws XDBException {
        return true;
    }

    public boolean setPermission(ServerAuthInfo authInfo, int userOrGroupId, byte resourceId, byte permissionId) throws XDBException {
        return true;
    }

    public boolean clearPermission(ServerAuthInfo authInfo, int userOrGroupId) throws XDBException {
        return true;
    }

    public Vector getResourcePath() throws XDBException {
        return null;
    }

    public Vector getPermissions(ServerAuthInfo sai) throws XDBException {
        return null;
    }

    private Vector m_vRootImpls;
    private StreamStore m_store;
    private Session m_internalSession;
    private int m_useCount;
    private byte m_openMode;
    private StringTable m_stringTable = new StringTableImpl();
    private boolean DEBUG = false;
} // End DatabaseImpl
