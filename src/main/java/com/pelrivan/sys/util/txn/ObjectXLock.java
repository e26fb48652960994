package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.FailUtil;

/**
 * Exclusive lock that serializes access among locking objects.
 * Only one locking object may hold the lock at a time; the holder
 * may acquire it again without blocking, while any other object
 * waits until the lock is released.
 */

public class ObjectXLock {

    public synchronized void getXLock(Object lockingObject)
    {
        boolean blocked = true;
        while (blocked)
        {
            // Rechecked after each wake-up, since notifyAll wakes every waiter and only one takes
            // the lock.
            if (m_lockingObject != null && lockingObject != m_lockingObject)
            {
                try
                {
                    m_waitingTxnCnt ++;
                    wait();
                    m_waitingTxnCnt --;
                }
                catch (InterruptedException e)
                {
                    FailUtil.unexpectedEx();
                }
            }
            else
            {
                // The holder passes straight through here, so a repeat acquire does not block.
                m_lockingObject = lockingObject;
                m_lockCnt ++;
                blocked = false;
            }
        }
    }

    public synchronized void releaseXLock(Object lockingObject)
    {
        FailUtil.internalAssert(lockingObject == m_lockingObject, "must be the same");
        m_lockCnt --;
        if (m_lockCnt == 0)
        {
            m_lockingObject = null;
            if (m_waitingTxnCnt > 0)
             notifyAll();
        }
    }

    public synchronized Object getLockingObject()
    {
        return m_lockingObject;
    }

    /**
     * Counts threads parked in wait(), so release notifies only when someone waits.
     */
    private int m_waitingTxnCnt = 0;
    private Object m_lockingObject = null;
    private int m_lockCnt = 0;
}
