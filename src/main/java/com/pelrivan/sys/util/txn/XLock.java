package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.FailUtil;

public class XLock
{
	public XLock()
	{
	}
	/**
	 * acquire the lock for the current thread; the lock is reentrant and
	 * the call blocks while another thread holds it.
	 */
	public synchronized void getXLock()
	{
		boolean success = false;
		Thread currThread = Thread.currentThread();
		// Rechecked after every wake-up, because notifyAll wakes all waiters and only one can take
		// the lock.
		while (!success)
		{
			// The holding thread only bumps the count, so each getXLock needs a matching
			// releaseLock.
			if (m_lockingThread == null || currThread == m_lockingThread)
			{
				m_lockingThread = currThread;
				m_lockCnt++;
				success = true;
			}
			else
			{
				try
				{
					m_waitingTxnCnt++;
					wait();
					m_waitingTxnCnt--;
				}
				catch (InterruptedException e)
				{
					// cannot use "throw new Exception", then tell callers to
					// handle this exception. it is too many cases.
					FailUtil.unexpectedEx();
				}
			}
		}
	}
	public synchronized void releaseLock()
	{
		FailUtil.internalAssert(
			Thread.currentThread() == m_lockingThread,
			"must be the same");
		m_lockCnt--;
		if (m_lockCnt == 0)
		{
			m_lockingThread = null;
			if (m_waitingTxnCnt > 0)
			{
				notifyAll();
			}
		}
	}
	private int m_waitingTxnCnt = 0;
	private Thread m_lockingThread = null;
	private int m_lockCnt = 0;
}
