/*
 * Defines the public page-manager API: groups of page streams, stream controllers tied to a
 * transaction, traversal, snapshots, recovery and shutdown. The static openFile, createFile and
 * recover_T methods hand the work to PageManagerImpl, so callers get a concrete manager only
 * through these factories. Stream access needs a PMTransaction from createTransaction, which is
 * passed with a GroupId to the controller, traversal and count methods. The class also holds mode
 * and debug settings shared across the whole JVM.
 */
package com.pelrivan.streamstore.pagemanager;

import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.MaxReachedException;
import com.pelrivan.sys.util.NotFoundException;

import java.io.File;
import java.io.IOException;

public abstract class PageManager
    implements Statisticable
{

    public abstract GroupId openGroupZero()
        throws IOException;

    public abstract GroupId createGroupZero()
        throws IOException, MaxReachedException;

    public abstract GroupId createGroup()
        throws IOException, MaxReachedException;

    public abstract void deleteGroup(GroupId groupId)
        throws IOException;

    public abstract PageStreamController_T createPageStreamController_T(PMTransaction transaction, GroupId groupId)
        throws IOException;

    /**
     * Opening an existing stream takes a lock mode and can fail with NotFoundException, or with
     * DeadLockRollBackException when the lock would deadlock.
     */
    public abstract PageStreamController_T getPageStreamController_T(PMTransaction transaction, GroupId groupId, PageStreamId pageStreamId, byte lockMode)
        throws NotFoundException, DeadLockRollBackException, IOException;

    public abstract GroupTraversal getGroupTraversal(PMTransaction transaction, GroupId groupId);

    public abstract long getGroupPageStreamCount(PMTransaction transaction, GroupId groupId);

    public static PageManager openFile(File file, byte openMode)
        throws IOException
    {
        return PageManagerImpl.openFileImpl(file, openMode);
    }

    public static PageManager createFile(File file, boolean noSync)
        throws IOException
    {
        return PageManagerImpl.createFileImpl(file, noSync);
    }

    public static void recover_T(File file)
        throws IOException
    {
        PageManagerImpl.recoverImpl_T(file);
    }

    public abstract void close()
        throws IOException;

    public abstract Object takeASnapShot()
        throws IOException;

    public abstract RecoverInfoReceiver getRecoverInfoReceiver();

    public abstract int getGenId(GroupId groupId, int streamNum);

    public abstract PMTransaction createTransaction();

    public abstract void deleteAllPageStreams(GroupId groupid)
        throws IOException;

    public abstract void kill();

    /**
     * This is static and mutable, so a change here applies to every manager in the JVM.
     */
    public static int m_MODE = Constant.PageManager_NORMAL_MODE;
    /**
     * These are the debug levels; cm_debug starts at 0, the same value as NO_DEBUG.
     */
    public static final int NO_DEBUG = 0;
    public static final int WORKER_REPORT = 1;
    public static final int PSC_FULLVALID = 2;
    public static int cm_debug = 0x0;

}
