/*
 * Session ties one caller to at most one open stream store and keeps that caller's page-manager
 * transaction and its own views of the store's b-trees and tables. Static state is shared by all
 * sessions and guarded by cm_synchObject: a registry of live sessions, and a map from a file's
 * absolute path to the StreamStoreImpl that every session on that file shares. Opening or creating
 * a store checks the other sessions' modes, reuses or registers the impl, builds views and creates
 * the transaction. A user commit clears record caches, commits b-tree logs through a commit log or
 * a status log, and then commits the page-manager transaction. Recovery replays those two logs: it
 * undoes the status log and redoes the commit log.
 */
package com.pelrivan.streamstore;

import com.pelrivan.streamstore.pagemanager.GroupId;
import com.pelrivan.streamstore.pagemanager.PMTransaction;
import com.pelrivan.streamstore.pagemanager.PageManager;
import com.pelrivan.sys.util.AlreadyOpenException;
import com.pelrivan.sys.util.CheckSerialNumber;
import com.pelrivan.sys.util.DuplicateFoundException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IncompatibleModeException;
import com.pelrivan.sys.util.InvalidFileException;
import com.pelrivan.sys.util.LicenseHelper;
import com.pelrivan.sys.util.LockType;
import com.pelrivan.sys.util.LockingTxn;
import com.pelrivan.sys.util.MissingCloseException;
import com.pelrivan.sys.util.NotFoundException;
import com.pelrivan.sys.util.ObjectInUseException;
import com.pelrivan.sys.util.PositionOrigin;
import com.pelrivan.sys.util.SerialNumberUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public class Session {
    
    /**
     * Leaves m_storeView and m_pmTran null, so a session from createSession must open or create a
     * store before beginTransaction passes its assertion.
     */
    private Session(){

    }

    /**
     * Binds a new session straight to an existing impl: it builds the view and the transaction,
     * runs the view's session init, marks the session open and registers it. Unlike createSession,
     * it takes no lock and does no serial-number check.
     */
    Session(StreamStoreImpl streamStoreImpl){
        m_storeView = new StreamStoreView(this, streamStoreImpl);
        m_pmTran = streamStoreImpl.getPageManager().createTransaction(); 
        m_storeView.globalSessionViewInit();
        m_isOpen = true;
        cm_vSessions.addElement(this);
    }

    /**
     * Sets the directory containing the license file.
     * @param directoryName is the directory containing the license file.
     */    
    public final static void  setLicenseDirectory(String directoryName) {
        // Only forwards the directory to LicenseHelper; no check is made here.
        LicenseHelper.setLicenseDirectory(directoryName);
    }
    
    /**
     * The serial-number result is passed to SerialNumberUtil.reportError before the lock is taken.
     * The new session is marked open and registered, but it has no store and no transaction yet.
     */
    public final static Session createSession() {
        SerialNumberUtil.reportError(CheckSerialNumber.verify());
        synchronized (cm_synchObject) {
            Session session = new Session();            
            session.m_isOpen = true;
            
            cm_vSessions.addElement(session);
            return session;
        }
    }
    
    /**
     * Closes or kills all the sessions for a particular database or file.
     * The database name is the name of the file that contains
     * the database or open store.
     * @param filename is the file name that contains the stream store.
     * If null is passed in for the filename, all sessions that have not been
     * explicitly killed will be killed.
     */
    public static void killAllSessions(File filename){
        // A null filename kills and deregisters every session. A non-null filename kills only the
        // sessions whose store file has the same absolute path. Both branches run under the shared
        // lock.
        synchronized (cm_synchObject) {
            if(filename == null){
                while(cm_vSessions.size() > 0){
                    ((Session)cm_vSessions.elementAt(0)).kill();
                    // Always removes index 0, because the list shrinks by one on each pass. Note
                    // that the impl map is cleared inside the loop, so when there are no sessions
                    // at all the map is left untouched.
                    cm_vSessions.removeElementAt(0);
                    m_htOpenStoreImpls.clear();
                }
            } else {
                // The index moves on only when nothing is removed, because removeElementAt shifts
                // the later sessions down. Example: with [A on F, B on G, C on F], A is removed at
                // i=0, B is kept and i becomes 1, and C is removed at i=1, leaving [B].
                int i = 0;
                while(i < cm_vSessions.size()) {
                    Session session = (Session)cm_vSessions.elementAt(i);
                    //skip closed stores.
                    if(session.m_storeView == null) { 
                        i++;
                        continue;
                    }
                    if(
                    session.getStreamStore().getFile().getAbsolutePath().equals(
                        filename.getAbsolutePath())){
                        session.kill();
                        cm_vSessions.removeElementAt(i);
                    } else {
                        i++;
                    }
                }
                // The shared impl is dropped by path even when no session matched, so the next
                // open on this file builds a new impl.
                m_htOpenStoreImpls.remove(filename.getAbsolutePath());
            }
        }
    }

    /**
     * Kills only the store view. m_isOpen and the registry entry are left unchanged, so removing
     * the session is up to the caller, as killAllSessions does.
     */
    void kill(){
        if(m_storeView != null){
            ((StreamStoreView)getStreamStore()).kill();
        }
    }

    /**
     * Decides whether this session may open the file in openMode, given the mode of the first
     * other open, non-internal session found on the same absolute path. If no such session exists,
     * any mode is allowed. An internal session always passes.
     */
    private boolean currentOpenModeCompatible(File filename, byte openMode){
        byte currentOpenMode = 0x00;
        boolean bSessionOpen = false;
        if(m_bInternalSes){
            return(true);
        }
        for(int i = 0; i < cm_vSessions.size() && !bSessionOpen; i++) {
            Session otherSession = (Session)cm_vSessions.elementAt(i);
            if(otherSession.m_isOpen){
                if(otherSession.m_storeView != null){
                    if(!otherSession.m_bInternalSes){
                        if(otherSession != this){
                            if(otherSession.getStreamStore().getFile()
                                              .getAbsolutePath().equals(
                                                  filename.getAbsolutePath())){
                                bSessionOpen = true;
                                currentOpenMode = otherSession.m_storeView.
                                                    getOpenMode();
                            }
                        }
                    }
                }
            }
        }
        // The OM_NOSYNC flags must match. After that, a requested RO is allowed over an existing
        // RO or RW, a requested RW only over an existing RW, and an exclusive request never
        // alongside another session. Example: an existing RW with OM_NOSYNC set and a requested
        // plain RO give false at the flag check.
        if(bSessionOpen){
            //the flag in bit 4 must be the same for both opens.
            if((byte)(currentOpenMode & StreamStore.OM_NOSYNC) != (byte)(openMode & StreamStore.OM_NOSYNC)){
                return(false);
            }
            byte currentAccessMode = (byte)(currentOpenMode & ~StreamStore.OM_NOSYNC);
            switch( (byte)(openMode & ~StreamStore.OM_NOSYNC) ) {
                case StreamStore.RO : {
                    if(currentAccessMode != StreamStore.RO && currentAccessMode != StreamStore.RW){
                        return(false);
                    }
                }break;
                case StreamStore.RW : {
                    if(currentAccessMode != StreamStore.RW){
                        return(false);
                    }
                }break;
                case StreamStore.RO_EX : {
                    return(false);
                }
                case StreamStore.RW_EX : {
                    return(false);
                }
                // An access mode outside the four known values trips the internal assertion; false
                // is returned in case the assertion does not throw.
                default: {
                    //this would represent an internal state 
                    //of this instance that should never occur.
                    FailUtil.internalAssert(false);
                    return(false);
                }
            }
        }
        return(true);
    }

    /**
     * Opens a stream store using this session.
     * The session becomes associated with this stream store until it is closed.
     * A session may only be associated with one stream store at a time.
     *
     * @param filename is the file name for the stream store.
     * @param openMode is the open mode for the stream store.
     * @throws MissingCloseException if the database was
     * shutdown w/o a close (StreamStore crashed).
     * @throws AlreadyOpenException if this session
     * already has a DB associated with it.
     * @throws IncompatibleModeException if the open mode is not compatible
     * with the open mode of another session on the same store.
     * @return the stream store instance.
     * @throws InvalidFileException if the store is a
     * directory or not found.
     */
    public StreamStore  openStreamStore(
                 File        filename,
                 byte        openMode) throws 
                               IOException, 
                               MissingCloseException, 
                               AlreadyOpenException,
                               IncompatibleModeException {
        
        // Existence is checked before the lock is taken, so a missing file fails with
        // InvalidFileException before any mode or association check.
        if(!filename.exists()){
            throw new InvalidFileException();
        }
        synchronized (cm_synchObject) {
            StreamStoreImpl streamStoreImpl = null;
            boolean         bNewImpl        = false;
            // The checks run in this order: mode compatibility, then whether this session is
            // already associated, then whether the path is a directory. So an incompatible mode is
            // reported even if this session already holds a store.
            if(!currentOpenModeCompatible(filename,openMode)){
                throw new IncompatibleModeException();
            }
            if(m_storeView != null) {
                throw new AlreadyOpenException();    
            }
            if(filename.isDirectory()){
                throw new InvalidFileException();
            }
            // Every session on the same absolute path shares one impl. bNewImpl records whether
            // this call added the map entry, so the failure paths below remove only an entry this
            // call created.
            streamStoreImpl= (StreamStoreImpl)m_htOpenStoreImpls.get(
                                             filename.getAbsolutePath());
            if(streamStoreImpl == null){
                streamStoreImpl = new StreamStoreImpl();                
                m_htOpenStoreImpls.put(
                    filename.getAbsolutePath(),
                    streamStoreImpl);
                bNewImpl = true;
            }
            // The view is set before openInit so openInit can reach it. For the two failures
            // caught below it is cleared again, which leaves the session unassociated so a later
            // open can succeed.
            m_storeView = new StreamStoreView(this, streamStoreImpl);
            try {
                m_storeView.openInit(filename, openMode);
            } catch(MissingCloseException e){
                m_storeView = null;
                if(bNewImpl){
                    m_htOpenStoreImpls.remove(filename.getAbsolutePath());
                }
                throw e;
            }
            catch(InvalidFileException e){
                m_storeView = null;
                if(bNewImpl){
                    m_htOpenStoreImpls.remove(filename.getAbsolutePath());
                }
                throw e;
            }
    
            // Gives this session its own BTreeView for each b-tree impl of the store. The loop
            // ends when the enumeration throws NoSuchElementException, not through
            // hasMoreElements.
            Enumeration eBTreeImpls = m_storeView.getImpl().
                                              createBTreeImplEnumeration();
            boolean bEOV = false;
            while(!bEOV){        
                try {
                    BTreeImpl btreeImpl = (BTreeImpl)eBTreeImpls.nextElement();
                    BTreeView btreeView = new BTreeView(this, btreeImpl);
                    m_vBTreeViews.addElement(btreeView);        
                } catch(NoSuchElementException e){
                    bEOV = true;
                }
            }
    
            // Builds this session's StreamTableView for each table impl the store enumerates, in
            // the same way as the b-tree loop above.
            Enumeration eTableImpls = m_storeView.getImpl().
                              createAllTableImplEnumeration();
            bEOV = false;
            while(!bEOV){        
                try {
                    StreamTableImpl tableImpl = 
                            (StreamTableImpl)eTableImpls.nextElement();
                    StreamTableView tableView = new StreamTableView(this, tableImpl);
                    m_vTableViews.addElement(tableView);        
                } catch(NoSuchElementException e){
                    bEOV = true;
                }
            }
    
            // The transaction comes from the shared impl's page manager, so every session on one
            // file works through the same page manager.
            m_pmTran = streamStoreImpl.getPageManager().createTransaction();
    
            // When the impl reports exactly two open views, it sets up its b-tree ops session, and
            // this call opens that session on the same file and mode and begins its transaction.
            // The nested openStreamStore re-enters the same monitor, which Java permits.
            if(m_storeView.getImpl().getOpenViewCnt() == 2){
                //open the first transaction for internal ops!
                m_storeView.getImpl().createBTreeOpsSession();
                Session opsSession = 
                        m_storeView.getImpl().getBTreeOpsSession();
                opsSession.openStreamStore(filename, openMode);
                opsSession.beginTransaction();
            }
        }
        return(m_storeView);
    }

    /**
     * Creates a stream store using this session.
     * The session becomes associated with this stream store until it is closed.
     * A session may only be associated with one stream store at a time.
     * @param filename is the filename of the stream store.
     * @param bOverwrite allows you to create the database if you want to overwrite.
     * the current file and create a new one.
     * @param openMode is the open mode for the store.
     * @param initialMode is the mode in which the store is initialized.
     * @throws DuplicateFoundException if a store of that name exists.
     * @throws AlreadyOpenException if this session
     * already has a DB associated with it or another session holds the file.
     * @throws IncompatibleModeException if open mode between
     * current sessions may not exist (i.e. one session is single and the other is
     * readOnly).
     * @return the StreamStore instance.
     */
    @SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"})
    public StreamStore        createStreamStore(
                           File        filename, 
                           boolean     bOverwrite,
                           byte        openMode,
                           byte        initialMode) throws 
                           IOException, 
                           DuplicateFoundException,
                           AlreadyOpenException,
                           IncompatibleModeException {
        // Open mode RO fails the assertion before any other check.
        FailUtil.assertCondition(openMode != StreamStore.RO,"Read only open mode invalid on create.");
        // Everything from the holder check to starting the ops transaction runs under the shared
        // lock, so no other session can open the file partway through a create.
        synchronized (cm_synchObject) {
            // Rejects the create if any other open, non-internal session is on this path, even
            // when bOverwrite is set.
            if(doesOtherSessionHoldFile(filename)){
                throw new AlreadyOpenException();
            }
            if(m_storeView != null) {
                throw new AlreadyOpenException();    
            }
            if(filename.exists() && !bOverwrite){
                throw new DuplicateFoundException();    
            }        
            if(filename.isDirectory()){
                throw new InvalidFileException();    
            }
            // A map entry can remain after the sessions have gone, for example when a store closed
            // without calling removeClosingStoreImpl; create refuses to replace it.
            if(m_htOpenStoreImpls.get(filename.getAbsolutePath()) != null){
                throw new ObjectInUseException();
            }
            
            StreamStoreImpl streamStoreImpl = new StreamStoreImpl();
            m_storeView = new StreamStoreView(this, streamStoreImpl);
            // The impl is registered only after createInit returns, so a create that fails inside
            // createInit leaves no map entry behind.
            m_storeView.createInit(filename, initialMode, openMode);
            m_htOpenStoreImpls.put(
                           filename.getAbsolutePath(), 
                           streamStoreImpl);
            // Unlike open, create always sets up the ops session and starts its transaction,
            // whatever the count of views.
            m_pmTran = streamStoreImpl.getPageManager().createTransaction();
    
            //open the first transaction for internal ops!
            m_storeView.getImpl().createBTreeOpsSession();
            Session opsSession = m_storeView.getImpl().getBTreeOpsSession();
            // On create, the ops session always opens RW, whatever openMode is.
            opsSession.openStreamStore(filename, StreamStore.RW);
            opsSession.beginTransaction();    
        }
        return(m_storeView);
    }        

    /**
     * Recovery steps after the page-manager recovery, in order: open the store RW, open every
     * b-tree with 500 cache buffers, begin a transaction, undo the status log, redo the commit
     * log, commit with the recovery flag, flush the b-tree caches, commit and restart the ops
     * transaction, and close.
     */
    void recoverAllBTrees(File filename) throws IOException {

        StreamStore streamStore = null;
        try {
            streamStore = openStreamStore(filename, StreamStore.RW);
        } catch(AlreadyOpenException e){
            FailUtil.internalAssert(false);
        }catch(IncompatibleModeException e){
            FailUtil.internalAssert(false);
        }
        //open all b-Trees.
        streamStore.openAllBTrees(500);
        beginTransaction();
        //roll back the uncommitted b-tree changes.
        rollbackStatusRecord(streamStore);
        //roll forward the committed sets.
        rollforwardCommitSets(streamStore);
        // Passing true skips commitBTrees, because the logs were just applied and the log records
        // were reset directly.
        commitUserTransaction(true);
        //and flush all b-tree caches
        flushBCaches();
        //and commit the bTrees.
        m_storeView.getImpl().commitBTreeOpsTran();
        //and begin another ops transaction.
        m_storeView.getImpl().beginBTreeOpsTran();
        //close the store.
        streamStore.close();
    }

    @SuppressWarnings("BC_UNCONFIRMED_CAST")
    void rollbackStatusRecord(StreamStore streamStore) throws IOException {
        StreamRecord sr = null;
        sr = m_storeView.getImpl().getBSLRecord(getBOpsSes(), LockType.WRITE);
        sr.seek(PositionOrigin.START, 0);
        byte endOfLog = sr.readByte();
        int cntCommitted = sr.readShort();
        // State 2 is written only by finalizeBTreeCommit. In that state the first cntCommitted
        // entries are read and dropped, so only the uncommitted entries after them are undone. In
        // any other state every entry falls through to the undo loop. Example: with state 2 and
        // count 3, three logs are skipped; with state 1, those three are undone too.
        if(endOfLog == 2 ){
            for(int i = 0; i < cntCommitted; i++){
                BTree btree;
                try {
                    btree = getBTreeView(sr.readUTF());
                    BTreeLog bTreeLog = new BTreeLog((BTreeView)btree);
                    bTreeLog.load(sr);
                } catch(NotFoundException e){
                    // no tree of that name any more: step over its log by its byte length
                    sr.seek(PositionOrigin.CURRENT, sr.readInt());
                }
            }
        }
        int cntBTreesRecovered = 0;
        // Each remaining entry is appended to its tree's current log, and the whole combined log
        // is undone and then emptied. Entries run until the end of the record.
        while(sr.getCurrentPosition() <  sr.size()){
            cntBTreesRecovered++;
            try {
                BTree btree = getBTreeView(sr.readUTF());
                BTreeLog bTreeLog = new BTreeLog((BTreeView)btree);
                bTreeLog.load(sr);
                //concatenate the current b-log with the empty cur b-log
                //(B space for B-logs).
                ((BTreeView)btree).concatenateLog(bTreeLog);
                //now undo the changes.
                BTreeLog curBLog = ((BTreeView)btree).getLog();
                curBLog.undo();
                curBLog.empty();
            } catch(NotFoundException e){
                // no tree of that name any more: step over its log by its byte length
                sr.seek(PositionOrigin.CURRENT, sr.readInt());
            }
        }
        // The status record is reset through the impl, so a later recovery does not undo these
        // entries again.
        m_storeView.getImpl().initBSLRec(sr);
        sr.flush();
        sr.close();
    }

    /**
     * The impl's b-tree ops session; the recovery log records are locked through it.
     */
    private Session getBOpsSes() {
        return m_storeView.getImpl().getBTreeOpsSession();
    }

    @SuppressWarnings(value = {"BC_UNCONFIRMED_CAST"})
    void rollforwardCommitSets(StreamStore streamStore) throws IOException {
        StreamRecord sr = null;
        sr = m_storeView.getImpl().getBCLRecord(getBOpsSes(), LockType.WRITE);
        sr.seek(PositionOrigin.START, 0);
        int maxSize = sr.readInt() + 4; //4 because we already got the size.
        while(sr.getCurrentPosition() < maxSize){
            try {
                BTree btree = getBTreeView(sr.readUTF());
                BTreeLog bTreeLog = new BTreeLog((BTreeView)btree);
                bTreeLog.load(sr);
                //concatenate the current b-log with the empty cur b-log(b-space)
                ((BTreeView)btree).concatenateLog(bTreeLog);
                //now copy the changes--remember they are already committed...
                BTreeLog curBLog = ((BTreeView)btree).getLog();
                curBLog.redo();
                curBLog.empty();
            } catch(NotFoundException e){
                // no tree of that name any more: step over its log by its byte length
                sr.seek(PositionOrigin.CURRENT, sr.readInt());
            }
        }
        sr.setSize(0);
        m_storeView.getImpl().updateBCLRecSizes(sr, 0);
        sr.flush();
        sr.close();
    }

    
    /**
     * Counts every registered session whose store has this absolute path, whether or not it is
     * internal or open; sessions without a store are not counted.
     */
    int getSessionCountForDB(File filename){
        int cnt = 0;
        for(int i = 0; i < cm_vSessions.size(); i++) {
            Session session = (Session)cm_vSessions.elementAt(i);
            if(session.m_storeView != null){
                if(
                session.getStreamStore().getFile().getAbsolutePath().equals(
                    filename.getAbsolutePath())){
                    cnt++;
                }
            }
        }
        return(cnt);
    }

    /**
     * This API performs database recovery.  This is the only way to call 
     * recovery.
     * You <b>must</b> make sure no other sessions are open for the
     * WhiteCross DB or recovery is not performed, and an exception is thrown.
     * <b>Make sure ALL (i.e., all sessions) WhiteCross sessions have terminated 
     * before calling this API; otherwise recovery might be unsuccessful.</b> 
     * @param filename is the file name for the stream store.
     * @throws IOException If a catastrophic error occurs (e.g a disk scrub). 
     */
    public void recoverStreamStore(File filename) throws IOException {
        // The assertion requires that no registered session has this store. Page-level recovery
        // runs first, and then the b-tree logs are replayed on the recovered pages.
        synchronized (cm_synchObject) {
            FailUtil.assertCondition(getSessionCountForDB(filename) == 0,"you must close all sessions for this store.");
            PageManager.recover_T(filename);
            //open all b-Trees.
            recoverAllBTrees(filename);
        }
    }

    /**
     * Requires a transaction, which exists only after a store was opened or created, or when the
     * session was built from an impl.
     */
    public void beginTransaction() throws IOException{
        FailUtil.assertCondition(
            m_pmTran != null,
            "Must have StreamStore associated with Session.");    
        synchronized (cm_synchObject) {
            m_pmTran.begin();
        }
    }

    public void commitTransaction() throws IOException{
        FailUtil.assertCondition(m_isOpen,"Session must be open.");
        synchronized (cm_synchObject) {
            commitUserTransaction(false);
        }
    }

    /**
     * Record caches are cleared before the b-tree logs and the page-manager commit run. The
     * recovery flag skips only the b-tree step.
     */
    void commitUserTransaction(boolean bCommitRecovery) throws IOException {
        FailUtil.assertCondition(m_isOpen,"Session must be open.");
        clearRecordCaches();
        if(!bCommitRecovery){
            commitBTrees();
        }
        m_pmTran.commit();    
    }

    /**
     * Commits pages without touching the b-tree logs, unlike commitUserTransaction.
     */
    void commitInternalTransaction() throws IOException {
        FailUtil.assertCondition(m_isOpen,"Session must be open.");
        clearRecordCaches();
        m_pmTran.commit();    
    }
    
    /**
     * Rolls back pages and clears record caches but leaves the b-tree logs as they are, and,
     * unlike the user rollback, does not assert that the session is open.
     */
    void rollbackInternalTransaction() throws IOException {
        clearRecordCaches();
        m_pmTran.rollback();    
    }

    /**
     * Passes a null txn, which lockAllBTrees and unlockAllBTrees receive unchanged.
     */
    public void rollbackTransaction() throws IOException{
        synchronized (cm_synchObject) {
            internalRollbackTransaction(null);
        }
    }

    void internalRollbackTransaction(LockingTxn txn) throws IOException{
        FailUtil.assertCondition(m_isOpen,"Session must be open.");
        synchronized (cm_synchObject) {
            //the b-tree rollback comes before the page manager
            //transaction rollback.
            rollbackAllOpenBTrees(txn);
            clearRecordCaches();
            m_pmTran.rollback();
        }
    }
    
    /**
     * Drops each table view's cached records so that none outlive a commit or rollback of the
     * pages beneath them.
     */
    void clearRecordCaches() throws IOException {
        for(int i = 0; i < m_vTableViews.size(); i++) {
            ((StreamTableView)m_vTableViews.elementAt(i)).clearRecordCache();
        }
    }

    /**
     * Uses m_pmTran, which stays null until a store is opened or created.
     */
    public boolean isTransactionActive(){
        return(m_pmTran.isTransactionActive());    
    }

    StreamStore  getStore(){
        return(m_storeView);
    }

    StreamStoreView getStoreView(){
        return(m_storeView);
    }

    /**
     * Opens each view not yet open with the same cache-buffer request; views already open keep
     * their settings.
     */
    void  openAllBTreeViews(int requestedCacheBuffers) throws IOException{
        BTreeView btreeView = null;
        for(int i = 0 ; i <  m_vBTreeViews.size(); i++) {
            btreeView = (BTreeView)m_vBTreeViews.elementAt(i);
            if(!btreeView.isOpen()){
                btreeView.open(requestedCacheBuffers);
            }                
        }
    }

    /**
     * Throws NotFoundException for an unknown name; an open view fails the assertion instead of
     * being returned.
     */
    BTree openBTreeView(String name, int requestedCacheBuffers) throws IOException, NotFoundException {
        BTreeView btreeView = findBTreeView(name);
        if(btreeView == null){
            throw new NotFoundException();
        }
        FailUtil.assertCondition(!btreeView.isOpen(),"BTree already open.");
        btreeView.open(requestedCacheBuffers);
        return(btreeView);
    }

    /**
     * Linear search by exact name, with compareTo equal to zero; returns null when no view
     * matches.
     */
    BTreeView findBTreeView(String name){
        BTreeView btreeView = null;
        for(int i = 0 ; i <  m_vBTreeViews.size(); i++) {
            btreeView = (BTreeView)m_vBTreeViews.elementAt(i);
            if(name.compareTo(btreeView.getName()) == 0){
                return(btreeView);
            }
        }
        return(null);
    }

    BTree getBTreeView(String name) throws NotFoundException {
        BTreeView btreeView = findBTreeView(name);
        if(btreeView == null){
            throw new NotFoundException();
        }
        return(btreeView);
    }

    /**
     * Enumerates the live view list, so views added or removed during the walk change what it
     * yields.
     */
    Enumeration createBTreeViewEnumeration(){
        return m_vBTreeViews.elements();
    }

    /**
     * Returns how many open trees reported that they wrote a commit; internalBTreeCommit stores
     * this count as a short in the status header.
     */
    short commitAllOpenBTrees(StreamRecord bCLRec) throws IOException {
        BTreeView btreeView = null;
        short returnValue = 0;
        for(int i = 0 ; i <  m_vBTreeViews.size(); i++) {
            btreeView = (BTreeView)m_vBTreeViews.elementAt(i);
            if(btreeView.isOpen()){
                if(btreeView.commit(bCLRec)){
                    returnValue++;
                }
            }                
        }
        return(returnValue);
    }

    void  emptyAllBTreeLogs() throws IOException {
        BTreeView btreeView = null;
        for(int i = 0 ; i <  m_vBTreeViews.size(); i++) {
            btreeView = (BTreeView)m_vBTreeViews.elementAt(i);
            if(btreeView.isOpen()){
                btreeView.emptyLog();
            }                
        }
    }

    /**
     * Appends each open tree's uncommitted log to the status record, after the committed entries.
     */
    void  writeUncommittedBLogs(StreamRecord BSLRec) throws IOException {
        BTreeView btreeView = null;
        for(int i = 0 ; i <  m_vBTreeViews.size(); i++) {
            btreeView = (BTreeView)m_vBTreeViews.elementAt(i);
            if(btreeView.isOpen()){
                btreeView.writeUncommittedLog(BSLRec);
            }
        }
    }

    void flushBCaches() throws IOException {
        BTreeView btreeView = null;
        for(int i = 0 ; i <  m_vBTreeViews.size(); i++) {
            btreeView = (BTreeView)m_vBTreeViews.elementAt(i);
            if(btreeView.isOpen()){
                btreeView.flushCache();
            }                
        }
    }

    /**
     * Collects uncommitted logs from every open session on this store, not just this one. The
     * stores' File objects are compared with File.equals, which compares pathnames without
     * resolving them.
     */
    void writeAllUncommittedBLogs(StreamRecord BSLRec) throws IOException{
        
        Vector sessions = cm_vSessions;
        //now walk all sessions.
        File thisFile = getStreamStore().getFile();
        for(int i = 0; i < sessions.size(); i++) {
            Session session = (Session)sessions.elementAt(i);
            if(session.m_isOpen && session.m_storeView != null){
                if(session.getStreamStore().getFile().equals(thisFile)){
                    session.writeUncommittedBLogs(BSLRec);
                }
            }
        }
    }
    
    /**
     * Without the SSF_BTREE_RECOVERY feature, logs are simply emptied. Once the ops transaction
     * holds more than 50 locks, caches are flushed and that transaction is committed and
     * restarted. With the feature, all trees are locked. A commit record of at most 4043 used
     * bytes with no immediate-commit request takes the fast append path. Otherwise the two-phase
     * path runs and the immediate-commit flag is cleared.
     */
    void commitBTrees() throws IOException{
        if((m_storeView.getImpl().getSSFeatureFlags() & StreamStore.SSF_BTREE_RECOVERY) == 0){
            emptyAllBTreeLogs();
            if(m_storeView.getImpl().getBTreeOpsSession().m_pmTran.getLockCnt() > 50){
                try {
                    m_storeView.getImpl().lockAllBTrees(null);
                    flushBCaches();
                    m_storeView.getImpl().commitBTreeOpsTran();
                    m_storeView.getImpl().beginBTreeOpsTran();                    
                } finally {
                    m_storeView.getImpl().unlockAllBTrees(null);
                }
            }
        } else {
            m_storeView.getImpl().lockAllBTrees(null);
            try {
                 if((m_storeView.getImpl().getBCLRecUsedSize() <= 4043) && 
                    !m_storeView.getImpl().isImmediateICommit()){
                       fastBTreeCommit();
                 } else {
                    internalBTreeCommit();
                    finalizeBTreeCommit();
                    m_storeView.getImpl().setImmediateICommitOff();
                }
            } finally {
                m_storeView.getImpl().unlockAllBTrees(null);
            }
        }
    }

    /**
     * Appends after the used bytes: the seek to usedSize+4 skips the size header. Example: with
     * 100 used bytes, writing starts at 104; if it ends at 180, the new used size is 176. The size
     * is updated and flushed only when at least one tree wrote a commit.
     */
    void fastBTreeCommit() throws IOException{
    
        StreamRecord BCLRec = m_storeView.getImpl().getBCLRecord(this, LockType.WRITE);
        BCLRec.seek(PositionOrigin.START, m_storeView.getImpl().getBCLRecUsedSize() + 4);
        int len = commitAllOpenBTrees(BCLRec);
        if(len > 0){
            m_storeView.getImpl().updateBCLRecSizes(BCLRec, BCLRec.getCurrentPosition() - 4);
            BCLRec.flush();
        }
        BCLRec.close();
    }

    /**
     * The status header is first written as state 0 with count 0. The committed logs of this
     * session follow, then the uncommitted logs of every session on the store. Only then is the
     * header rewritten as state 1 with the real count. The commit record is cleared, and the ops
     * transaction commits and restarts; unlocking happens in the finally block.
     */
    void internalBTreeCommit() throws IOException{
        
        try {
            m_storeView.getImpl().lockAllBTrees(null);
            StreamRecord BSLRec = m_storeView.getImpl().getBSLRecord(m_storeView.getImpl().getBTreeOpsSession(), LockType.WRITE);
            BSLRec.setSize(0);
            BSLRec.seek(PositionOrigin.START,0);
            BSLRec.writeByte(0);
            BSLRec.writeShort(0);
            short len = commitAllOpenBTrees(BSLRec);
            writeAllUncommittedBLogs(BSLRec);
            BSLRec.seek(PositionOrigin.START,0);
            BSLRec.writeByte(1);
            BSLRec.writeShort(len);
            BSLRec.flush();
            BSLRec.close();
            StreamRecord BCLRec = m_storeView.getImpl().getBCLRecord(m_storeView.getImpl().getBTreeOpsSession(), LockType.WRITE);
            BCLRec.setSize(0);
            m_storeView.getImpl().updateBCLRecSizes(BCLRec,0);
            BCLRec.flush();
            BCLRec.close();
            m_storeView.getImpl().commitBTreeOpsTran();
            m_storeView.getImpl().beginBTreeOpsTran();
        } finally {
            m_storeView.getImpl().unlockAllBTrees(null);
        }
    }

    /**
     * Marks the status record as state 2. Recovery then skips its committed entries and undoes
     * only the uncommitted ones. This write goes through this session, not the ops session.
     */
    void finalizeBTreeCommit() throws IOException{
        StreamRecord BSLRec = m_storeView.getImpl().getBSLRecord(this, LockType.WRITE);
        BSLRec.seek(PositionOrigin.START,0);
        BSLRec.writeByte(2);
        BSLRec.flush();
        BSLRec.close();
    }
       
    /**
     * Locks all trees with the given txn, rolls back each open tree, and always unlocks in the
     * finally block, even when a rollback throws.
     */
    void  rollbackAllOpenBTrees(LockingTxn txn) throws IOException {
        m_storeView.getImpl().lockAllBTrees(txn);
        BTreeView btreeView = null;
        try {
            for(int i = 0 ; i <  m_vBTreeViews.size(); i++) {
                btreeView = (BTreeView)m_vBTreeViews.elementAt(i);
                if(btreeView.isOpen()){
                    btreeView.btreeRollback();
                }
            }
        } finally {
            m_storeView.getImpl().unlockAllBTrees(txn);
        }
    }

    void openAllTableViews() throws IOException {
        StreamTableView tableView = null;
        for(int i = 0 ; i <  m_vTableViews.size(); i++) {
            tableView = (StreamTableView)m_vTableViews.elementAt(i);
            if(!tableView.isOpen()){
                tableView.open();
            }
        }
    }

    /**
     * A name with no view makes tableView null, so this relies on the caller having found the view
     * first.
     */
    StreamTableView openTableView(String tableName) throws IOException, NotFoundException {
        StreamTableView tableView = findTableView(tableName);
        //this should absolutely be an assert because 
        //we call openTableView from StreamTableView.openTable() after 
        //the table view is found.
        FailUtil.assertCondition(!tableView.isOpen(),"Table " + tableName + " already open.");
        tableView.open();
        return(tableView);
    }

    /**
     * The zero name maps to the store view's zero table view, which is not kept in m_vTableViews.
     */
    StreamTableView findTableView(String tableName){
        StreamTableView tableView = null;
        if(tableName.compareTo(StreamTableImpl.ZERO_NAME) == 0){
            //table 0--or the b-tree os special.
            return(getStoreView().getZeroTabView());
        }
        for(int i = 0 ; i <  m_vTableViews.size(); i++) {
            tableView = (StreamTableView)m_vTableViews.elementAt(i);
            if(tableName.compareTo(tableView.getName()) == 0){
                return(tableView);
            }
        }
        return(null);
    }

    /**
     * Same lookup as findTableView, including the zero-name case, but a missing name throws
     * instead of returning null.
     */
    StreamTableView getTableView(String name) throws NotFoundException{
        StreamTableView tableView = findTableView(name);
        if(tableView == null){
            throw new NotFoundException();
        }
        return(tableView);
    }

    //enumerates the table views, skipping the internal b-tree tables.
    final class TabImplEnumeration implements Enumeration {
        
        TabImplEnumeration(Vector refvTables){
            m_refvTables = refvTables;
        }

        public Object nextElement() throws NoSuchElementException {
            StreamTableView stv = null;
            boolean    bDataFound = false;
            int        localCur = 0;
            for(int i = m_curPos + 1; i < m_refvTables.size() && !bDataFound ; i++) {
                stv = (StreamTableView)m_refvTables.elementAt(i);
                if(stv.getName().indexOf(StreamStoreImpl.BTREE_NAME_SUFFIX) == -1){
                    bDataFound = true;
                    localCur = i;
                }
            }
            if(bDataFound){
                m_curPos = localCur;
                return(stv);
            }
            throw new NoSuchElementException();
        }

        /**
         * Looks ahead by calling nextElement and then restores m_curPos, so asking leaves the
         * position unchanged.
         */
        public boolean hasMoreElements() {
            int oldPos = m_curPos;
            try {
                @SuppressWarnings(value = {"RV_RETURN_VALUE_IGNORED_BAD_PRACTICE"})
                Object ret = nextElement();
                m_curPos = oldPos;
                return(true);
            } catch(NoSuchElementException e){
                m_curPos = oldPos;
                return(false);
            }
        }

        int m_curPos = -1;
        Vector m_refvTables = null;
    }

    Enumeration createTableViewEnumeration(){
        return(new TabImplEnumeration(m_vTableViews));
    }

    /**
     * Group 0 means the zero table view. Otherwise the view whose impl has an equal group id is
     * returned, and no match trips the internal assertion and returns null.
     */
    StreamTableView getTableView(GroupId groupId){
        StreamTableView sTabView = null;
        if(groupId.getNum() == 0){
            return(getStoreView().getZeroTabView());
        }
        for(int i = 0; i < m_vTableViews.size(); i++) {
            sTabView = (StreamTableView)m_vTableViews.elementAt(i);
            if(sTabView.getImpl().getGroupId().compareTo(groupId) == 0){
                return(sTabView);
            }
        }
        FailUtil.internalAssert(false);
        //this can't happen...
        return(null);
    }

    /**
     * Closes the open b-tree views before the open table views, then always closes the zero table
     * view. The view lists are emptied and m_storeView is cleared so that this session can open
     * another store.
     */
    void storeViewClose() throws IOException {
        //close all open b-trees and tables.
        for(int i = 0 ; i <  m_vBTreeViews.size(); i++) {
            BTreeView btreeView = (BTreeView)m_vBTreeViews.elementAt(i);
            if(btreeView.isOpen()){
                btreeView.close();
            }            
        }            
        for(int i = 0 ; i <  m_vTableViews.size(); i++) {
            StreamTableView tableView = (StreamTableView)m_vTableViews.elementAt(i);
            if(tableView.isOpen()){
                tableView.close();
            }
        }
        m_storeView.getZeroTabView().close();
        removeAllTableViews();
        removeAllBTreeViews();
        m_storeView = null;
    }
    
    /**
     * m_bInsideClose is held true while the store closes, so removeBTree and removeTable leave
     * this session's lists alone during that time. The session is then marked closed and its
     * registry entry is removed by identity.
     */
    public void close() throws IOException  {

        FailUtil.assertCondition(m_isOpen,"Session must be open.");
        synchronized (cm_synchObject) {
            m_bInsideClose = true;
            if(m_storeView != null){
                if(m_storeView.isOpen()){
                    m_storeView.close();
                }
            }
            
            m_isOpen = false;
            boolean bDone = false;
            for(int i = 0 ; i < cm_vSessions.size() && !bDone ; i++) {
                if(this == (Session)cm_vSessions.elementAt(i)){
                    cm_vSessions.removeElementAt(i);
                    bDone = true;
                }
            }
            m_bInsideClose = false;
        }
    }

    /**
     * Removes, from each open session not inside close, every view that shares the given view's
     * impl; views are matched by impl identity, not by name.
     */
    static void removeBTree(BTreeView btreeView){
        Vector sessions = cm_vSessions;
        for(int i = 0; i < sessions.size(); i++) {
            Session session = (Session)sessions.elementAt(i);
            if(session.m_isOpen && !session.m_bInsideClose){
                for(int x = 0; x < session.m_vBTreeViews.size() ; x++) {
                    BTreeView curBTreeView = 
                          (BTreeView)session.m_vBTreeViews.elementAt(x);
                    if(curBTreeView.getImpl() == btreeView.getImpl()){
                        session.m_vBTreeViews.removeElementAt(x);
                    }
                }
            }
        }
    }

    /**
     * The creating session gets the given view itself. Each other open session on the same store
     * file gets a new view of the same impl, so every session can reach the new table.
     */
    static void addNewTable(StreamTableView newStreamTableView){
        
        File thisFile = newStreamTableView.getSession().getStreamStore().getFile();
        Vector sessions = cm_vSessions;
        for(int i = 0; i < sessions.size() ; i++) {
            Session session = (Session)sessions.elementAt(i);
            if(session.m_isOpen){
                if(session == newStreamTableView.getSession()){
                    session.m_vTableViews.addElement(newStreamTableView);
                } else {
                    if(session.m_storeView != null){
                        if(session.getStreamStore().
                        getFile().equals(thisFile)){
                            StreamTableView dupTableView = 
                                new StreamTableView(
                                    session, 
                                    newStreamTableView.getImpl());
                            session.m_vTableViews.addElement(
                                                 dupTableView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes each view whose impl is the given view's impl from every open session that is not
     * inside close.
     */
    static void removeTable(StreamTableView tableView){

        tableView.getSession().getStreamStore().getFile();
        Vector sessions = cm_vSessions;
        for(int i = 0; i < sessions.size() ; i++) {
            Session session = (Session)sessions.elementAt(i);
            if(session.m_isOpen && !session.m_bInsideClose){
                for(int x = 0; x < session.m_vTableViews.size() ; x++) {
                    StreamTableView curTable = 
                              (StreamTableView)session.m_vTableViews.
                              elementAt(x);
                    if(curTable.getImpl() == tableView.getImpl()){
                        //remove the table.
                        session.m_vTableViews.removeElementAt(x);
                    }
                }
            }
        }
    }

    /**
     * Mirrors addNewTable for b-trees: the creator keeps the given view and the other sessions on
     * the same store get their own view of the impl.
     */
    static void addNewBTree(BTreeView newBTreeView){
        
        File thisFile = newBTreeView.getSession().getStreamStore().getFile();
        Vector sessions = cm_vSessions;
        for(int i = 0; i < sessions.size() ; i++) {
            Session session = (Session)sessions.elementAt(i);
            if(session.m_isOpen){
                if(session == newBTreeView.getSession()){
                    session.m_vBTreeViews.addElement(newBTreeView);
                } else {
                    if(session.m_storeView != null){
                        if(session.getStreamStore().getFile().equals(thisFile)){
                            BTreeView dupTreeView = new BTreeView(
                                                       session, 
                                                       newBTreeView.getImpl());
                            session.m_vBTreeViews.addElement(dupTreeView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for tranId -1. Otherwise it finds the open session on the same store file whose
     * page-manager transaction id equals tranId and returns that session's view of the named tree,
     * which is null if it has none.
     */
    static BTreeView getBTreeViewFromTranId(
                  StreamStoreImpl storeImpl, 
                  int tranId, 
                  String btreeName){
        
        if(tranId == -1){
            return(null);
        }
        File thisFile = storeImpl.getFile();
        Vector sessions = cm_vSessions;
        for(int i = 0; i < sessions.size() ; i++) {
            Session session = (Session)sessions.elementAt(i);
            if(session.m_isOpen){
                if(session.getStreamStore() != null){
                    if(session.getStreamStore().
                    getFile().equals(thisFile)){
                        if(session.getTranId() == tranId){
                            return(session.findBTreeView(btreeName));
                        }
                    }
                }
            }
        }
        return(null);
    }

    int getTranId(){
        return(m_pmTran.getTranId());
    }

    PMTransaction getPMTran(){
        return(m_pmTran);
    }
    
    private void removeAllTableViews(){
        m_vTableViews.removeAllElements();
    }

    private void removeAllBTreeViews(){
        m_vBTreeViews.removeAllElements();
    }

    /**
     * Dropping the path means the next open of this file builds a new impl instead of reusing the
     * old one.
     */
    static void removeClosingStoreImpl(File filename){
        m_htOpenStoreImpls.remove(filename.getAbsolutePath());
    }

    /**
     * The same filter as the mode check, without the modes: true when any other open, non-internal
     * session is on this absolute path.
     */
    private boolean doesOtherSessionHoldFile(File filename){
        boolean bSessionOpen = false;
        for(int i = 0; i < cm_vSessions.size() && !bSessionOpen; i++) {
            Session session = (Session)cm_vSessions.elementAt(i);
            if(session.m_isOpen){
                if(session.m_storeView != null){
                    if(!session.m_bInternalSes){
                        if(session != this){
                            if(session.getStreamStore().getFile().
                               getAbsolutePath().equals(
                               filename.getAbsolutePath())){
                                bSessionOpen = true;
                            }
                        }
                    }
                }
            }
        }
        return(bSessionOpen);
    }

    public StreamStore getStreamStore(){
        return(m_storeView);
    }

    /**
     * Returns the lock shared by every session, so code that synchronizes on it is serialized with
     * these methods.
     */
    String getSynchObject(){
        return(cm_synchObject);
    }

    /**
     * Counts every registered session, including those that have no store.
     */
    static int getSessionCount(){
        return(cm_vSessions.size());
    }
    
    /**
     * Page-manager transaction of this session; null until a store is opened or created.
     */
    private transient PMTransaction m_pmTran = null;
    /**
     * Null whenever the session has no store. Most store-related methods dereference it without a
     * check.
     */
    private transient StreamStoreView       m_storeView = null;
    private transient boolean       m_isOpen = false; 
    /**
     * True only while close runs, so that the static remove helpers skip this session.
     */
    private transient boolean        m_bInsideClose = false; 
    private transient Vector        m_vBTreeViews = new Vector();
    private transient Vector        m_vTableViews = new Vector();
    
    /**
     * Maps a file's absolute path to the impl shared by the sessions on that file.
     */
    private static Hashtable  m_htOpenStoreImpls = new Hashtable(15,.75f);
    /**
     * Registry of every live session, including those without a store and internal ones.
     */
    private static Vector            cm_vSessions = new Vector();
    /**
     * new String() makes a distinct object, not the interned empty literal, so no unrelated code
     * that locks a literal shares this monitor.
     */
    private static String    cm_synchObject = new String();    

    /**
     * When true, the session passes the mode check and is ignored by other sessions' mode and
     * holder checks.
     */
    boolean m_bInternalSes = false;
    
}
