package com.pelrivan.sys.util;

import java.io.IOException;
import java.util.Vector;

/**
 * (Re)locker for transient and non-volatilized objects. This object will behave
 * standard locking model.
 * 
 */
public class LockingTxn {
    /**
     * The lock this transaction is waiting for, or null when it waits for none. throwOnDeadLock
     * follows this link from one transaction to the next.
     */
    protected RUWLock m_waitingForLock = null;

    /**
     * The mode in which this transaction waits for m_waitingForLock.
     */
    private byte m_waitingLockMode;

    public LockingTxn() {
        super();
    }

    /**
     * The base class always reports itself as active.
     */
    public boolean isActive() {
        return true;
    }

    /**
     * The method is called as notification, that a requested lock has been
     * successfully acquired. Often the default behavior is expected and
     * therefore this method of the base class doesn't do anything
     */
    public void lockGranted(byte i_lockMode, RUWLock i_lock) throws RetryOperationException {
        if (cm_bTraceOn)
            System.out.println("LockingTxn lockGranted call.");
    }

    /**
     * The base class asserts before it returns INVALID_TRANID, so any subclass that uses ids must
     * override this.
     */
    public int getTranId() {
        FailUtil.internalAssert(false);
        return INVALID_TRANID;
    }

    /**
     * Rollback a transaction. The base class only traces the call.
     */
    public void rollback() throws IOException {
        if (cm_bTraceOn)
            System.out.println("######### LockingTxn Rollback");
    }

    static public final int INVALID_TRANID = -1;

    /**
     * Records the lock this transaction is about to wait for, then checks the wait-for graph.
     * Everything runs under the shared m_WFGSynch monitor, so only one transaction at a time
     * changes or walks the graph.
     */
    public void setWaitingForLock(byte lockMode, com.pelrivan.sys.util.RUWLock i_waitingForLock)
            throws DeadLockRollBackException {
        synchronized (m_WFGSynch) {
            if (cm_bTraceOn)
                System.out.println("LockingTxn.setWaitingForLock (" + lockMode + ", " + i_waitingForLock
                        + "): starts and presets the lock.");
            // This must be set before the check, because the walk starts from this object's
            // m_waitingForLock. With null it would return at once.
            m_waitingForLock = i_waitingForLock;
            m_waitingLockMode = lockMode;
            try {
                throwOnDeadLock(lockMode, this);
            } catch (DeadLockRollBackException e) {
                if (cm_bTraceOn)
                    System.out
                            .println("LockingTxn.setWaitingForLock (" + lockMode + ", " + i_waitingForLock
                                            + "): cought DeadLockRollBackException and set m_waitingForLock to null.");
                // On deadlock the wait is withdrawn before rethrowing, so later walks do not see
                // this transaction as waiting.
                m_waitingForLock = null;
                throw e;
            }
            if (cm_bTraceOn)
                System.out
                        .println("LockingTxn.setWaitingForLock (" + lockMode + ", " + i_waitingForLock
                                        + "): returns.");
        }
    }

    // Walks the wait-for graph and throws if it leads back to i_curLockingTxn.
    private void throwOnDeadLock(byte i_lockMode, LockingTxn i_curLockingTxn) throws DeadLockRollBackException {
        if (cm_bTraceOn)
            System.out.println("LockingTxn.throwOnDeadLock (" + i_lockMode + ", " + i_curLockingTxn + "): starts");
        // A transaction that waits for no lock ends this branch of the walk.
        if (m_waitingForLock == null) {
            if (cm_bTraceOn)
                System.out.println("LockingTxn.throwOnDeadLock(): return on (m_waitingForLock == null)");
            return;
        }
        Vector oDependentTxns = new Vector();
        if (cm_bTraceOn)
            System.out.println("LockingTxn.throwOnDeadLock(): getting conflicting transactions");
        m_waitingForLock.getConflictingTxns(this, i_lockMode, oDependentTxns);
        if (cm_bTraceOn)
            System.out.println("LockingTxn.throwOnDeadLock(): got " + oDependentTxns.size()
                            + " conflicting transactions");
        for (int i = 0; i < oDependentTxns.size(); i++) {
            LockingTxn oOneTxn = (LockingTxn) oDependentTxns.elementAt(i);
            if (oOneTxn != null) {
                // Reaching the starting transaction again closes a cycle. Any other conflicting
                // transaction is followed with the lock mode it waits in.
                if (oOneTxn.equals(i_curLockingTxn)) {
                    if (cm_bTraceOn)
                        System.out.println("LockingTxn.throwOnDeadLock(): throwing DeadLockRollBackException");
                    throw new DeadLockRollBackException();
                } else {
                    if (cm_bTraceOn)
                        System.out.println("LockingTxn.throwOnDeadLock(): recursive call");
                    oOneTxn.throwOnDeadLock(oOneTxn.m_waitingLockMode, i_curLockingTxn);
                }
            }
        }
    }

    static public boolean cm_bTraceOn = false;
    /**
     * This is static, so one monitor guards the wait-for links of all transactions.
     */
    static String m_WFGSynch = new String("Synch");

	/**
	 * The base class never skips locking.
	 */
	public boolean skipLocking() {

		return false;
	}
}
