package com.pelrivan.sys.util;

/**
 * A utility class to represent an exclusive lock. (XLock)
 *
 * When a thread requests this lock, we keep a count of how many times it
 * requested it.
 */
public class XLock
{
    /**
     * the number of threads that are waiting. Used only to decide if it
     * makes sense to wake someone up (we never wake up just one person
     * in xlock)
     */
    private int m_waitingTxnCnt = 0;


    //who owns the exclusive lock.
    private Thread m_lockingThread = null;

    /**
     * how many times the locking thread currently holds the lock
     */
    private int  m_lockCnt = 0;

    /**
     * default contructor
     */
    public XLock()
    {
    }

    /**
     * get a count of how many times the lock is held; asserts if the
     * caller is not the locking thread
     */
    public synchronized int getXLockCnt ()
    {
        Thread callingThread = Thread.currentThread();

        //if there is an owning thread, it should be this one or... assert
        if (m_lockingThread == null)
        {
            // With no owner, the count must be zero.
            FailUtil.assertCondition(m_lockCnt == 0, "LockCnt should be zero if there is no locker");
        }
        else
        if (callingThread != m_lockingThread)
        {
            FailUtil.assertCondition(false, "caller must be the currently locking thread" ); 
        }
        return m_lockCnt;
    }

    /**
     * exclusive lock this. If the lock is alread owned by someone, we wait .
     * If the lock is not owned, we gain control of it, return and add 1 to the count
     */
    public  synchronized void getXLock(boolean addInc)
    {
        getXLock(addInc,1);
    }
    /**
     * The lock is reentrant: the owner may call again, and each call adds incrementAmt. The lock
     * is freed only when releases bring the count back to zero, e.g. two getXLock(true) calls need
     * two releaseXLock(false) calls or one releaseXLock(true).
     */
    public  synchronized void getXLock(boolean addInc, int incrementAmt)
    {
        boolean done = false;
        //get a reference to the current thread object. If not locking_thread, we
        //will make it so. If it is already locking, then it must also be the calling thread...
        Thread callingThread = Thread.currentThread();

        while (! done)
        {
            // The check is repeated after every wake-up because notifyAll wakes all waiters and
            // only one can take the lock.
            if (m_lockingThread != null && callingThread != m_lockingThread)
            {
            //someone locked it and it aint you, so wait and check again
            try
            {
                // The counter brackets wait() so releaseXLock can tell whether anyone needs
                // waking.
                m_waitingTxnCnt++;

                wait();

                m_waitingTxnCnt--;
            }
            catch (InterruptedException ie)
            {
                FailUtil.unexpectedEx();
            }
            continue;
            }

            //got the lock, set the count
            m_lockingThread = callingThread;
            m_lockCnt  = m_lockCnt + incrementAmt ;
            done = true;
        }//end while
    }


    /**
     * Release XLock count by 1 or all of them.
     * If changeCounterToZero is true, set lockCnt to zero;
     * if not, decrement by 1
     */
    public synchronized void releaseXLock(boolean changeCounterToZero )
    {

        Thread callingThread = Thread.currentThread();

        // Releasing requires a positive count and the calling thread to be the owner.
        if (! (m_lockCnt > 0))
        {
            FailUtil.internalAssert(false,"Lock Count must be > 0 - it is " + m_lockCnt);
        }
        if (callingThread != m_lockingThread)
        {
            FailUtil.internalAssert(false,"must be the same");
        }

        // true drops all nested holds at once.
        if (changeCounterToZero)
        {
            m_lockCnt = 0;
        }
        else
        {
            m_lockCnt--;
        }

        //if zero, then null out the locking thread and send an all notify if
        //anyone is waiting
        if (m_lockCnt == 0)
        {
            m_lockingThread = null;

            // No notify is sent when no thread is waiting.
            if (m_waitingTxnCnt > 0 )
            {
                notifyAll();
            }
        }
    }
}
