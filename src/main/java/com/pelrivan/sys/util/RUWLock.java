package com.pelrivan.sys.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * Read locks are non-exclusive; a write lock (exclusive-read exclusive-write)
 * and an update lock (non-exclusive read, exclusive write) are each held by
 * at most one transaction.
 *
 * Upgrading of lock (read to update, update to write, read to write) is permitted.
 * Downgrading of lock is not allowed.
 */
public class RUWLock {

	/**
	 * A transaction sits in at most one of these three places. Granting update or write removes
	 * its read entry, and the read list holds no duplicates.
	 */
	private Vector m_vReadLockTxns = new Vector();
	private LockingTxn m_updateLockTxn = null;
	private LockingTxn m_writeLockTxn = null;
	private int m_waitingTxnCnt = 0;

	private boolean m_isValid = true;
	private static boolean cm_bTraceOn = false;
	private static boolean cm_bDebugOn = false;

	/**
	 * Return true iff lock is currently held by at least one transaction
	 * or waiting pending granting to at least one transaction.
	 */
	public synchronized boolean isLockActive() {
		boolean isActive;
		// m_waitingTxnCnt is nonzero only while some caller is blocked inside wait().
		if (getWaitingTxnCnt() > 0) {
			isActive = true;
		} else if (getLockCount() > 0) {
			isActive = true;
		} else {
			isActive = false;
		}
		return isActive;
	}

	/**
	 * Return true iff lock is currently held only by self and no transaction is waiting
	 * pending granting of a lock.
	 */
	public synchronized boolean isSelfOnlyActive(LockingTxn txn) {

		boolean isSelfOnlyActive;
		// txn is never compared. The result relies on the caller already holding a lock.
		if (getWaitingTxnCnt() > 0) {
			isSelfOnlyActive = false;
		} else {
			int lockCnt = getLockCount();
			if (lockCnt == 0) {
				isSelfOnlyActive = false;
				FailUtil.assertCondition(false, "self is expected to hold a lock");
			} else if (lockCnt == 1) {
				// self is expected to hold a lock, so the single lock is self's
				isSelfOnlyActive = true;
			} else {
				isSelfOnlyActive = false;
			}
		}
		return isSelfOnlyActive;
	}

	/**
	 * Return the number of locks currently held.
	 */
	public synchronized int getLockCount() {
		int lockCnt = 0;

		if (m_writeLockTxn != null) {
			lockCnt++;
		}
		if (m_updateLockTxn != null) {
			lockCnt++;
		}
		lockCnt += m_vReadLockTxns.size();
		return lockCnt;
	}

	/**
	 * Return the number of transactions currently waiting pending the granting of a lock.
	 */
	public synchronized int getWaitingTxnCnt() {
		return m_waitingTxnCnt;
	}

	/**
	 * Upgrade an existing lock
	 * @param usedLockType
	 * @param txn
	 */
	public synchronized void upgradeLock(byte usedLockType, LockingTxn txn)
		throws DeadLockRollBackException, DeletedException, RetryOperationException {
		// Transactions that skip locking bypass every check. Otherwise the txn must already hold
		// some mode before asking for a stronger one.
		if (txn.skipLocking()) {
			return;
		}

		final IntegerWrap idxHolder = new IntegerWrap();
		byte grantedMode = findLockGranted(txn, idxHolder);
		FailUtil.internalAssert(grantedMode != LockType.NONE, "lock cannot be NONE");
		getLock(usedLockType, txn);
	}

	/** get the requested lock  */
	public synchronized void getLock(byte lockModeRequired, LockingTxn txn)
		throws DeadLockRollBackException, DeletedException, RetryOperationException {

		FailUtil.internalAssert(txn != null, "cannot be null");
		//test if already have a lock acceptable. (the simple case).
		boolean currentLockAcceptable = false;

		// Relies on LockType values ordering weaker modes lower. A writer or update holder asking
		// for any weaker mode other than NONE returns here without releasing.
		if (txn == m_writeLockTxn && lockModeRequired <= LockType.WRITE) {
			// write lock acceptable to requested state:
			currentLockAcceptable = true;
		} else if (txn == m_updateLockTxn && lockModeRequired <= LockType.UPDATE) {
			currentLockAcceptable = true;
		}

		if (currentLockAcceptable && lockModeRequired != LockType.NONE) {
			return;
		}

		// Placed after the holder test, so a skip-locking txn returns without the
		// active-transaction assertion.
		if (txn.skipLocking()) {
			return;
		}
		FailUtil.assertCondition(txn.isActive(), "Transaction must be active to perform operation.");

		try {
			switch (lockModeRequired) {
				case LockType.NONE :
					releaseLock(txn);//if holding any
					break;
				case LockType.READ :
					getReadLock(txn);
					break;
				case LockType.UPDATE :
					getUpdateLock(txn);
					break;
				case LockType.WRITE :
					getWriteLock(txn);
					break;
				default :
					FailUtil.internalAssert(false, "Invalid locktype");
					break;
			}
		} catch (DeadLockRollBackException ex) {

			// The txn is rolled back before the deadlock exception is rethrown. A rollback I/O
			// failure becomes an assertion failure.
			try {
				txn.rollback();
			} catch (IOException e) {
				FailUtil.assertCondition(false, "IOException during DeadlockRollBack.");
			}
			throw ex;
		}
	}

	/**
	 *
	 * @param txn
	 * @return location of transaction in m_vReadLockTxns vector or -1 if not found.
	 */
	public synchronized int findReadLock(LockingTxn txn) {
		int found = -1;
		// Matches by identity (==), not equals().
		for (int idx = 0; idx < m_vReadLockTxns.size() && found < 0; idx++) {
			if ((LockingTxn)m_vReadLockTxns.elementAt(idx) == txn) {
				found = idx;
			}
		}
		return found;
	}

	/** get a READ lock */
	private synchronized void getReadLock(LockingTxn txn)
		throws DeadLockRollBackException, DeletedException, RetryOperationException {

		boolean gotLock = false;

		if (cm_bTraceOn)
			System.out.println("Try ReadLock:" + Thread.currentThread().getName());
		// Retries after every wake, because notifyAll wakes all waiters and the holders may have
		// changed meanwhile.
		while (gotLock == false) {

			boolean conflict = false;

			// Checked on each pass, so a lock marked invalid fails a waiter with DeletedException
			// once it wakes.
			if (m_isValid == false)
				throw new DeletedException();

			if (m_writeLockTxn != null) {
				FailUtil.assertCondition(m_writeLockTxn != txn, "cannot downgrade lock");
				conflict = true;
			}
			if (conflict) {
				txn.setWaitingForLock(LockType.READ, this);
				try {
					// wait() releases this monitor. The counter brackets it so isLockActive and
					// releaseLock can see blocked callers.
					m_waitingTxnCnt++;
					wait();
					m_waitingTxnCnt--;
				} catch (InterruptedException e) {
					FailUtil.internalAssert(false);
				}
				txn.setWaitingForLock(LockType.NONE, null);

			} else if (txn == m_updateLockTxn) {
				FailUtil.assertCondition(false, "cannot downgrade lock");
			} else {
				int idx = findReadLock(txn);
				// A txn that already reads is granted again without a second entry.
				if (idx < 0) {
					m_vReadLockTxns.addElement(txn);
				}
				txn.lockGranted(LockType.READ, this);
				gotLock = true;
			}
		}
		if (cm_bTraceOn)
			System.out.println("Got ReadLock:" + Thread.currentThread().getName());
	}

	/** get an UPDATE lock */
	private synchronized void getUpdateLock(LockingTxn txn)
		throws DeadLockRollBackException, DeletedException, RetryOperationException {

		boolean gotLock = false;
		if (cm_bTraceOn)
			System.out.println("Try UpdateLock:" + Thread.currentThread().getName());

		while (gotLock == false) {

			boolean conflict_U = false;
			boolean conflict_W = false;

			if (m_isValid == false)
				throw new DeletedException();

			if (m_writeLockTxn != null) {
				//must be different transaction and application should not be allowed
				//to get here.
				if (txn == m_writeLockTxn) {
					FailUtil.assertCondition(false, "lock downgrade not possible");
				} else {
					conflict_W = true;
				}
			}
			// Update conflicts are only checked when no other writer exists.
			if (!conflict_W) {
				if (m_updateLockTxn != null && m_updateLockTxn != txn) {
					conflict_U = true;
				}
			}

			if (conflict_W || conflict_U) {
				txn.setWaitingForLock(LockType.UPDATE, this);
				try {
					m_waitingTxnCnt++;
					wait();
					m_waitingTxnCnt--;
				} catch (InterruptedException e) {
					FailUtil.unexpectedEx();
				}
				txn.setWaitingForLock(LockType.NONE, null);
			} else {
				//upgrade a read lock held by txn to the update lock.
				int idx = findReadLock(txn);
				// The read entry is dropped because update mode already permits reading, so
				// getLockCount counts this txn once.
				if (idx >= 0) {
					m_vReadLockTxns.removeElementAt(idx);
				}
				m_updateLockTxn = txn;
				txn.lockGranted(LockType.UPDATE, this);
				gotLock = true;
			}
		}
		if (cm_bTraceOn)
			System.out.println("Got UpdateLock:" + Thread.currentThread().getName());
	}
	/** get a WRITE lock */
	private synchronized void getWriteLock(LockingTxn txn)
		throws DeadLockRollBackException, DeletedException, RetryOperationException {

		boolean gotLock = false;
		if (cm_bTraceOn)
			System.out.println("Try WriteLock:" + Thread.currentThread().getName());

		while (gotLock == false) {

			boolean conflict_W = false;
			boolean conflict_U = false;
			boolean conflict_R = false;
			if (m_isValid == false)
				throw new DeletedException();

			if (m_writeLockTxn != null && txn != m_writeLockTxn) {
				conflict_W = true;
			}
			if (!conflict_W) {
				if (m_updateLockTxn != null) {
					if (m_updateLockTxn == txn) {
						m_updateLockTxn = null; //upgrade update to hold write
						m_writeLockTxn = txn;
					} else {
						conflict_U = true;
					}
				}
			}
			if (!conflict_W && !conflict_U) {
				// Readers block a write unless the only reader is txn itself.
				if (m_vReadLockTxns.size() > 0) {
					if (m_vReadLockTxns.size() == 1) {
						if ((LockingTxn)m_vReadLockTxns.elementAt(0) == txn) {
							//upgrade Read
							m_vReadLockTxns.removeElementAt(0);
							m_writeLockTxn = txn;
						} else {
							conflict_R = true;
						}
					} else {
						conflict_R = true;
					}
				}
			}
			if (conflict_W || conflict_U || conflict_R) {
				txn.setWaitingForLock(LockType.WRITE, this);
				try {
					m_waitingTxnCnt++;
					wait();
					m_waitingTxnCnt--;
				} catch (InterruptedException e) {
					FailUtil.unexpectedEx();
				}
				txn.setWaitingForLock(LockType.NONE, null);
			} else {
				//grant the write lock
				m_writeLockTxn = txn;
				txn.lockGranted(LockType.WRITE, this);
				gotLock = true;
			}
		}
		if (cm_bTraceOn)
			System.out.println("Got WriteLock:" + Thread.currentThread().getName());
	}

	/**
	 * Release the lock held by this transaction
	 */
	public synchronized void releaseLock(LockingTxn txn) {

		if (txn.skipLocking()) {
			return;
		}
		if (cm_bTraceOn)
			System.out.println("Lock Released: " + Thread.currentThread().getName());
		// A txn holds at most one mode, so releasing the strongest one releases everything it
		// holds.
		if (m_writeLockTxn == txn) {
			m_writeLockTxn = null;
			// notifyAll rather than notify, because waiters want different modes. One notify could
			// wake a still-blocked waiter while a grantable one sleeps.
			notifyAll();
		} else if (m_updateLockTxn == txn) {
			m_updateLockTxn = null;
			notifyAll();
		} else {
			int idx = -1;
			for (int i = 0; i < m_vReadLockTxns.size() && idx < 0; i++) {
				if ((LockingTxn)m_vReadLockTxns.elementAt(i) == txn) {
					idx = i;
				}
			}
			if (idx >= 0) {
				m_vReadLockTxns.removeElementAt(idx);
				// Debug re-scan confirms no second read entry for txn remained.
				if (cm_bDebugOn) {
					idx = findReadLock(txn);
					if (idx >= 0) {
						FailUtil.internalAssert(false, "multiple read locks not allowed");
					}
				}
				// Read releases notify only when someone is waiting. Write and update releases
				// always notify.
				if (getWaitingTxnCnt() > 0)
					notifyAll();
			}
		}
	}

	/**
	 * @param txn transaction atempting lookup
	 * @param idxHolder a return value, meaning the index in the vector of read locks.
	 * @return LockType.NONE, READ, UPDATE or WRITE
	 */
	public synchronized byte findLockGranted(LockingTxn txn, IntegerWrap idxHolder) {

		// idxHolder may be null. Otherwise it stays -1 unless a read lock is found.
		if (idxHolder != null)
			idxHolder.i = -1;
		int idx = -1;
		byte grantedMode = LockType.NONE;
		if (txn == m_writeLockTxn) {
			grantedMode = LockType.WRITE;
		} else {
			if (txn == m_updateLockTxn) {
				grantedMode = LockType.UPDATE;
			} else {
				idx = findReadLock(txn);
				if (idx >= 0) {
					grantedMode = LockType.READ;
					if (idxHolder != null)
						idxHolder.i = idx;
				}
			}
		}
		return grantedMode;
	}

	/**
	 * @param txn
	 * @return true iff another transaction holds a write lock, update lock or
	 * at least one read lock on this structure.
	 */
	public synchronized boolean wouldWriteLockConflict(LockingTxn txn) {
		// A txn's own locks never count as conflicts.
		if (m_writeLockTxn != null && txn != m_writeLockTxn) {
			return true;
		}
		if (m_updateLockTxn != null && txn != m_updateLockTxn) {
			return true;
		}
		for (int idx = 0; idx < m_vReadLockTxns.size(); idx++) {
			LockingTxn rdTxn = (LockingTxn)m_vReadLockTxns.elementAt(idx);
			if (txn != rdTxn) {
				return true;
			}
		}
		return false;
	}

	/** find out what transactions conflict with this txn/lockMode type combination. */
	public void getConflictingTxns(LockingTxn txn, byte lockMode, Vector vConflicts) {

		// Caller must pass an empty vector; conflicts are appended to it.
		FailUtil.internalAssert(vConflicts.isEmpty());
		switch (lockMode) {

			// Reads conflict only with another writer; an update holder still allows reads.
			case LockType.READ :
				if (m_writeLockTxn != null && txn != m_writeLockTxn) {
					vConflicts.addElement(m_writeLockTxn);
				}
				break;
			case LockType.UPDATE :
				if (m_writeLockTxn != null && txn != m_writeLockTxn) {
					vConflicts.addElement(m_writeLockTxn);
				}
				if (m_updateLockTxn != null && txn != m_updateLockTxn) {
					vConflicts.addElement(m_updateLockTxn);
				}
				break;
			case LockType.WRITE :
				if (m_writeLockTxn != null && txn != m_writeLockTxn) {
					vConflicts.addElement(m_writeLockTxn);
				}
				if (m_updateLockTxn != null && txn != m_updateLockTxn) {
					vConflicts.addElement(m_updateLockTxn);
				}
				for (int idx = 0; idx < m_vReadLockTxns.size(); idx++) {
					try {
						LockingTxn rdTxn = (LockingTxn)m_vReadLockTxns.elementAt(idx);
						if (txn != rdTxn) {
							vConflicts.addElement(rdTxn);
						}
					} catch (ArrayIndexOutOfBoundsException ex) {
					}
				}
				break;
			default :
				FailUtil.internalAssert(false);
		}
	}

	public synchronized void setValid(boolean isValid) {
		m_isValid = isValid;
	}

	/**
	 * Save all state information to file.
	 * Write the transaction ID, not the transactionInfo.
	 */
	public synchronized void save(DataOutput out) throws IOException {

		// Layout: writer id or -1, update holder id or -1, read count, then one id per reader.
		// load reads the same order.
		if (m_writeLockTxn == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(m_writeLockTxn.getTranId());
		}
		if (m_updateLockTxn == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(m_updateLockTxn.getTranId());
		}
		out.writeInt(m_vReadLockTxns.size());
		for (int idx = 0; idx < m_vReadLockTxns.size(); idx++) {
			LockingTxn txn = (LockingTxn)m_vReadLockTxns.elementAt(idx);
			out.writeInt(txn.getTranId());
		}
	}

	/**
	 * Load current state information from file.
	 * Fill in the transactionInfo from the transaction ID.
	 */
	public synchronized void load(DataInput in, TxnManager txnMgr) throws IOException {

		int id = in.readInt();
		m_writeLockTxn = txnMgr.getTxnFromId(id);
		// Could be null

		id = in.readInt();
		m_updateLockTxn = txnMgr.getTxnFromId(id);
		// Could be null

		int readTxnCnt = in.readInt();
		// Ids that resolve to null are skipped, so the list may be shorter than the saved count.
		// Entries are appended to the existing list without clearing it.
		for (int i = 0; i < readTxnCnt; i++) {
			id = in.readInt();
			LockingTxn readTxn = txnMgr.getTxnFromId(id);
			if (readTxn != null) {
				m_vReadLockTxns.addElement(readTxn);
			}
		}

	}

	/**
	 * Static flag, so tracing applies to every RUWLock instance.
	 */
	static void setLockTrace(boolean bOn) {
		RUWLock.cm_bTraceOn = bOn;
	}
}
