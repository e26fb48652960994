package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.DeletedException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IntegerWrap;

import java.util.Vector;

/*
 * SimpleLock grants READ, UPDATE and WRITE locks to LockingTxn holders.
 * Any number of txns may hold read locks; one txn may hold the update
 * lock; a write lock excludes every other txn. A txn holding a weaker
 * lock may upgrade it to a stronger one.
 * 
 * A lock is labeled 'active' if a txn holds it, or is waiting to get it.
 * Once the lock has been marked invalid, requests for a lock throw
 * DeletedException.
 */
public class SimpleLock
{
	/**
	 * A txn that is waiting but holds no lock still makes the lock active.
	 */
	public synchronized boolean isLockActive()
	{
		if (getWaitingTxnCnt() > 0)
		{
			return true;
		}
		if (getLockCount() > 0)
		{
			return true;
		}
		return false;
	}

	// this method checks is the transaction is the only one locking the resource.
	// if there are currently waiting transactions for a lock, then this will return false
	public synchronized boolean isSelfOnlyActive(LockingTxn txn)
	{
		// if any transactions are waiting on a lock then self is clearly not the only one
		if (getWaitingTxnCnt() > 0)
		{
			return false;
		}
		
		// check to see if this transaction is the only one locking
		int lockCount = getLockCount();
		if (lockCount == 0)
		{
			FailUtil.assertCondition(false, "self is expected to hold a lock");
			return false;
		}
		// Only holders are counted, not who they are: the caller must hold a lock, so a count of 1
		// is taken to be its own.
		if (lockCount == 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Each txn fills at most one slot, since taking update or write removes its read entry and
	 * write clears its update, so this counts holding txns.
	 */
	public synchronized int getLockCount()
	{
		int lockCount = 0;
		// get all the lock count
		if (m_writeLockTxn != null) lockCount++;
		if (m_updateLockTxn != null) lockCount++;
		lockCount += m_vReadLockTxns.size();
		return lockCount;
	}

	public synchronized int getWaitingTxnCnt()
	{
		return m_waitingTxnCnt;
	}

	/**
	 * The txn must already hold a lock. The nested getLock may wait; wait() releases this monitor
	 * however often it is held, so other txns can release meanwhile.
	 */
	public synchronized void upgradeLock(byte lockType, LockingTxn txn)
			throws DeletedException
	{
		// first make sure we already have a lock
		IntegerWrap iWrap = new IntegerWrap();
		byte currentLockType = findLockGranted(txn, iWrap);
		FailUtil.internalAssert(currentLockType != LockType.NONE, "lock cannot be NONE");

		// issue a getLock (blocking) call to do this
		getLock(lockType, txn);
	}
	
	public synchronized void getLock(byte lockType, LockingTxn txn)
			throws DeletedException
	{
		FailUtil.internalAssert(txn != null, "cannot be null");
		// nothing to do if this txn already holds a lock at least as strong
		if (txn == m_writeLockTxn && lockType <= LockType.WRITE && lockType != LockType.NONE)
		{
			return;
		}
		if (txn == m_updateLockTxn && lockType <= LockType.UPDATE && lockType != LockType.NONE)
		{
			return;
		}

		// if not, try to get the lock type
		switch (lockType)
		{
		case LockType.NONE:
			releaseLock(txn);
			break;

		case LockType.READ:
			getReadLock(txn);
			break;

		case LockType.UPDATE:
			getUpdateLock(txn);
			break;

		case LockType.WRITE:
			getWriteLock(txn);
			break;

		default:
			FailUtil.internalAssert(false, "Invalid locktype");
			break;
		}
	}

	public synchronized int findReadLock(LockingTxn txn)
	{
		// find the index of this txn's read lock
		int readIndex = -1;

		for (int i = 0; i < m_vReadLockTxns.size() && readIndex < 0; i++)
		{
			// did we find it yet
			if (((LockingTxn) m_vReadLockTxns.elementAt(i)) == txn)
			{
				// set the number
				readIndex = i;
			}
		}
		return readIndex;
	}

	private synchronized void getReadLock(LockingTxn txn)
			throws DeletedException
	{
		if (cm_bTraceOn)
		{
			System.out.println("Try ReadLock:"
					+ Thread.currentThread().getName());
		}
		do
		{
			// Validity is checked on every pass, so a txn woken after setValid(false) throws
			// DeletedException instead of taking the lock.
			boolean blocked = false;
			// check tombstone
			if (m_isValid == false)
			{
				// this resource has been deleted
				throw new DeletedException();
			}

			// a readlock is blocked only by a write lock
			if (m_writeLockTxn != null)
			{
				FailUtil.assertCondition(m_writeLockTxn != txn, "cannot downgrade lock");
				blocked = true;
			}

			if (blocked == true)
			{
				try
				{
					m_waitingTxnCnt++;
					// wait until the write lock is released
					wait();
					m_waitingTxnCnt--;
				} catch (InterruptedException e)
				{
					FailUtil.internalAssert(false);
				}
			} else

			// a txn holding the update lock may not downgrade it
			if (txn == m_updateLockTxn)
			{
				FailUtil.assertCondition(false, "cannot downgrade lock");
				continue;
			} else

			// make sure we don't already have a readlock granted
			if (findReadLock(txn) >= 0)
			{
				// this transaction already has a read lock granted, we're done
				break;
			} else
				{
				// otherwise, allocate a new slot in the list
				m_vReadLockTxns.addElement(txn);
				break;
			}
		} while (true);
		if (cm_bTraceOn)
		{
			System.out.println("Got ReadLock:"
					+ Thread.currentThread().getName());
		}
	}

	private synchronized void getUpdateLock(LockingTxn txn)
			throws DeletedException
	{
		if (cm_bTraceOn)
		{
			System.out.println("Try UpdateLock:"
					+ Thread.currentThread().getName());
		}
		do
		{
			boolean blocked = false;
			boolean updateLocked = false;
			// check tombstone
			if (m_isValid == false)
			{
				// this resource has been deleted
				throw new DeletedException();
			}

			// an updateLock is blocked by another txn's write lock
			if (m_writeLockTxn != null)
			{
				// NOT possible to downgrade a lock if this happens
				if (txn == m_writeLockTxn)
				{
					FailUtil.assertCondition(false, "lock downgrade not possible");
				} else
				{
					blocked = true;
				}
			}

			// Read locks of other txns never block an update lock; only another updater or a
			// writer does.
			if (blocked == false)
			{
				// if the updateLock is active, we've gotta wait
				if (m_updateLockTxn != null && m_updateLockTxn != txn)
				{
					updateLocked = true;
				}
			}

			if (blocked == true || updateLocked == true)
			{
				try
				{
					m_waitingTxnCnt++;
					wait();
					m_waitingTxnCnt--;
				} catch (InterruptedException e)
				{
					FailUtil.unexpectedEx();
				}
			} else
			{
				// if we have a lock in the readlock list, get rid of it
				int readLockIndex = findReadLock(txn);
				// Dropping the txn's own read entry keeps one slot per txn.
				if (readLockIndex >= 0)
				{
					m_vReadLockTxns.removeElementAt(readLockIndex);
				}
				// get the lock
				m_updateLockTxn = txn;
				break;
			}
		} while (true);

		if (cm_bTraceOn)
		{
			System.out.println("Got UpdateLock:"
					+ Thread.currentThread().getName());
		}
	}

	private synchronized void getWriteLock(LockingTxn txn)
			throws DeletedException
	{
		if (cm_bTraceOn)
		{
			System.out.println("Try WriteLock:"
					+ Thread.currentThread().getName());
		}
		do
		{
			boolean blocked = false;
			boolean readLocked = false;
			boolean updateLocked = false;

			// check tombstone
			if (m_isValid == false)
			{
				// this resource has been deleted
				throw new DeletedException();
			}

			// a writeLock needs that no other txn holds any lock
			if (m_writeLockTxn != null)
			{
				if (txn != m_writeLockTxn)
				{
					blocked = true;
				}
			}

			if (blocked == false)
			{
				// if the updateLock is active, we're blocked or
				// if need be, we grant a write lock and clear the update lock
				if (m_updateLockTxn != null)
				{
					if (m_updateLockTxn != txn)
					{
						updateLocked = true;
					} else
					{
						// self to self promotion; readers may still block us
						m_updateLockTxn = null;
						// Write is taken before readers are checked, so while this txn waits for
						// other readers to leave, new readers and updaters are already shut out.
						m_writeLockTxn = txn;
					}
				}

				if (blocked == false && updateLocked == false)
				{
					// if we have a read lock against this object
					if (m_vReadLockTxns.size() > 0)
					{
						// if we only have one readLock, and it's this txn,
						// that's okay, we can do a self to self promotion
						if (m_vReadLockTxns.size() == 1)
						{
							LockingTxn readTxn = m_vReadLockTxns
									.elementAt(0);
							// A txn that is one of several readers waits until it is the only
							// reader left.
							if (readTxn == txn)
							{
								// we only need a self to self promotion
								m_vReadLockTxns.removeElementAt(0);
								m_writeLockTxn = txn;
								break;
							} else
							{
								readLocked = true;
							}
						} else
						{
							// readlocks are blocking us
							readLocked = true;
						}
					}
				}
			}

			// notifyAll wakes every waiter, so each pass retests all conditions before taking the
			// lock.
			if (blocked == true || updateLocked == true
					|| readLocked == true)
			{
				// if any of these conflict this txn has to wait
				try
				{
					m_waitingTxnCnt++;
					wait();
					m_waitingTxnCnt--;
				} catch (InterruptedException e)
				{
					FailUtil.unexpectedEx();
				}
			} else
			{
				// looks like we get the write lock
				m_writeLockTxn = txn;
				break;
			}
		} while (true);

		if (cm_bTraceOn)
		{
			System.out.println("Got WriteLock:"
					+ Thread.currentThread().getName());
		}
	}

	public synchronized void releaseLock(LockingTxn txn)
	{
		if (cm_bTraceOn)
		{
			System.out.println("Lock Released: "
					+ Thread.currentThread().getName());
		}
		// Only the strongest kind held is cleared; with one slot per txn that frees the whole
		// lock. A txn holding nothing leaves state unchanged.
		if (m_writeLockTxn == txn)
		{
			// Waiters for any type may now proceed, so all are woken to recheck.
			m_writeLockTxn = null;
			// unblock another txn in case it's waiting for this lock to finish
			notifyAll();

		} else if (m_updateLockTxn == txn)
		{
			m_updateLockTxn = null;
			// unblock another txn in case it's waiting for this lock to finish
			notifyAll();
		} else
		{
			// must be a read lock
			int readIndex = -1;
			for (int i = 0; i < m_vReadLockTxns.size() && readIndex < 0; i++)
			{
				if (((LockingTxn) m_vReadLockTxns.elementAt(i)) == txn)
				{
					// set the number
					readIndex = i;
				}
			}

			if (readIndex >= 0)
			{
				m_vReadLockTxns.removeElementAt(readIndex);
				// we insist on never having more than 1 lock for a txn
				if (cm_bDebugOn)
				{
					int duplicateIndex = findReadLock(txn);
					if (duplicateIndex >= 0)
					{
						FailUtil
								.internalAssert(false,
										"multiple read locks not allowed");
					}
				}
				// Read locks block only writers, so waking is skipped when nobody waits.
				if (getWaitingTxnCnt() > 0)
				{
					// unblock another txn in case it's waiting for this lock to finish
					notifyAll();
				}
			}
		}
	}

	// find the highest locktype granted to this transaction.
	public synchronized byte findLockGranted(LockingTxn txn, IntegerWrap readIndexHolder)
	{
		// readIndexHolder gets the read list index only when READ is returned, otherwise -1.
		if (readIndexHolder != null)
		{
			readIndexHolder.i = -1;
		}
		
		int lockType = LockType.NONE;
		// check locks from the highest first
		if (txn == m_writeLockTxn)
		{
			lockType = LockType.WRITE;
		} else
		{
			if (txn == m_updateLockTxn)
			{
				lockType = LockType.UPDATE;
			}
			else
			{
				int readIndex = findReadLock(txn);
				if (readIndex >= 0)
				{
					lockType = LockType.READ;
					if (readIndexHolder != null)
					{
						readIndexHolder.i = readIndex;
					}
				}
			}
		}
		return (byte) lockType;
	}

	/**
	 * Answers true if some other TXN holds a lock on the resource.
	 *
	 * @param currentTxn The TXN that wants to write on a resource.
	 */
	public synchronized boolean wouldWriteLockConflict(LockingTxn currentTxn)
	{
		// If the wanting TXN is not the write locker of this resource
		// and there is one, the answer is true
		if (m_writeLockTxn != null && currentTxn != m_writeLockTxn) return true;
		
		// If the wanting TXN is not the update locker of this resource
		// and there is one, the answer is true.
		if (m_updateLockTxn != null && currentTxn != m_updateLockTxn) return true;

		// If there are any reader locks that aren't from the wanting TXN
		// the answer is true
		for (int i= 0; i < m_vReadLockTxns.size(); i++)
			if (currentTxn != (LockingTxn) m_vReadLockTxns.elementAt(i)) return true;
		
		return false;
	}


	public synchronized void getConflictingTxns (LockingTxn txn, byte lockType,
	 Vector conflictTxns)
	{
		// Results are appended, so the vector must start empty.
		FailUtil.internalAssert(conflictTxns.isEmpty());
		// READ conflicts only with a writer, UPDATE also with an updater, WRITE with every other
		// holder.
		switch (lockType)
		{
			case LockType.READ:

				if (m_writeLockTxn != null && txn != m_writeLockTxn)
					conflictTxns.addElement (m_writeLockTxn);
				break;

			case LockType.UPDATE:

				if (m_writeLockTxn != null && txn != m_writeLockTxn)
					conflictTxns.addElement (m_writeLockTxn);
				if (m_updateLockTxn != null && txn != m_updateLockTxn)
					conflictTxns.addElement (m_updateLockTxn);
				break;

			case LockType.WRITE:

				if (m_writeLockTxn != null && txn != m_writeLockTxn)
					conflictTxns.addElement (m_writeLockTxn);
				if (m_updateLockTxn != null && txn != m_updateLockTxn)
					conflictTxns.addElement (m_updateLockTxn);
				// Should the list shrink between size() and elementAt(), a vanished index is
				// skipped by the catch.
				for (int i= 0; i < m_vReadLockTxns.size(); i++)
					try {
						LockingTxn readLocker= m_vReadLockTxns.elementAt(i);
						if (txn != readLocker) conflictTxns.addElement (readLocker);
					}
					catch (ArrayIndexOutOfBoundsException e) {}
				break;
			default:
				FailUtil.internalAssert(false);
		}
	}

	
	// marks the locked resource as valid or deleted
	public synchronized void setValid(boolean isValid)
	{
		// Waiting txns are not woken here; they see the new state on their next wake-up.
		m_isValid = isValid;
	}

	static void setLockTrace(boolean bTrace)
	{
		// Static, so tracing switches for every SimpleLock at once.
		SimpleLock.cm_bTraceOn = bTrace;
	}

	/**
	 * Holds each reading txn once; getReadLock skips duplicates.
	 */
	private Vector<LockingTxn> m_vReadLockTxns = new Vector<LockingTxn>();
	private LockingTxn m_updateLockTxn = null;
	private LockingTxn m_writeLockTxn = null;
	/**
	 * Counts threads inside wait(); isLockActive and read releases depend on it.
	 */
	private int m_waitingTxnCnt = 0;
	private boolean m_isValid = true;
	private static boolean cm_bTraceOn = false;
	private static boolean cm_bDebugOn = false;
}
