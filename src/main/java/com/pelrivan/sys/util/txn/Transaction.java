package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.ByteVector;
import com.pelrivan.sys.util.DeadLockRollBackException;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.IntegerWrap;
import com.pelrivan.sys.util.LockTimeOutException;
import com.pelrivan.sys.util.LongVector;

import java.io.IOException;
import java.util.Vector;

/**
 * The Transaction class is responsible for any operations on a transaction.
 * This includes operation such as begin, commit, rollback, prepare, and so
 * forth.
 */
public class Transaction
	implements LockingTxn
{
	/**
	 * Construct a transaction object
	 * 
	 * @param txnMgr
	 *            the transaction manager of this transaction
	 * @param assocObject
	 *            the associated object
	 */
	public Transaction(TransactionManager txnMgr, Object assocObject)
	{
		// There is one LongVector and ByteVector pair per resource manager registered so far,
		// indexed by RM id. Managers registered later are added through addResTable.
		m_assocObject = assocObject;
		m_txnMgr = txnMgr;
		for(int i = 0; i < m_txnMgr.getResourceManagerCount();i++)
		{
			// The two tables are parallel: entry i of the lock held table is the lock code held on
			// resource i of the id table.
			m_resIdTables.addElement(new LongVector(20));
			m_lockHeldTables.addElement(new ByteVector(20));
		}
	}
	/**
	 * set the isolation level of this transaction. The transaction must be active.
	 * 
	 * @param level the new isolation level
	 */
	public void setIsolationLevel(int level)
	{
		FailUtil.assertCondition(
			m_state != INACTIVE,
			"Error: Transaction must be inactive active for setIsolationLevel.");
		m_isolationLevel = level;
	}
	/**
	 * get the data member of the isolation level.
	 *
	 * @return the isolation level, can be the following values:<br>
	 *         ISOLATION_LEVEL_2 repeatable read, while allow phantom<br>
	 *        ISOLATION_LEVEL_3 repeatable read plus no phantom<br>
	 */
	public int getIsolationLevel()
	{
		return m_isolationLevel;
	}
	/**
	 * add one resource manager to the transaction. This method is called by the
	 * transaction manager.
	 * 
	 * @param rmId
	 *            the id of the added resource manager
	 */
	void addResTable(byte rmId)
	{
		// The pair is appended, so it lands at index rmId only because registerResourceManager
		// hands out ids in the same order.
		m_resIdTables.addElement(new LongVector(20));
		m_lockHeldTables.addElement(new ByteVector(20));
	}
	/**
	 * get the resource id table which contains all resource id's locked by the
	 * transaction belonging to the specified RM
	 * 
	 * @param rmId the id of the resource manager
	 * @return the resource id table
	 */
	LongVector getResIdTable(int rmId)
	{
		FailUtil.internalAssert(rmId < m_txnMgr
			.getResourceManagerCount());
		Object unusedObject = null;
		return (LongVector) m_resIdTables.elementAt(rmId);
	}
	/**
	 * get the lock held table which contains all locks held on resources locked
	 * by the transaction belonging to the specified RM
	 * 
	 * @param rmId the id of the resource manager
	 * @return the lock held table
	 */
	ByteVector getLockHeldTable(int rmId)
	{
		FailUtil.internalAssert(rmId < m_txnMgr
			.getResourceManagerCount());
		Object unusedObject = null;
		return (ByteVector) m_lockHeldTables.elementAt(rmId);
	}
	/**
	 * get the activation id of the transaction
	 * 
	 * @return the activation id of the transaction
	 */
	 public long getActivationId()
	{
		return m_tranActivationId;
	}

	/**
	 * begin the transaction. Before this call, the transaction must be in
	 * inactive state
	 */
	public void begin()
	{
		// the transaction can be only started when it has no activation id
		FailUtil.assertCondition(
			m_tranActivationId == INVALID_TRANID,
			"Error: Transaction must be in-active to begin().");
		try
		{
			// cm_systemXLock is static, so every transaction in the process serializes through
			// this one lock.
			cm_systemXLock.getXLock();
			// Taking the id while holding cm_systemXLock keeps two concurrent begin calls from
			// getting the same counter value.
			m_tranActivationId = m_txnMgr.getNextTranActivationId();
			m_state = FIRST_PHASE;
			// Tables are cleared here rather than at commit or rollback, because the resource
			// managers receive them at commit and rollback.
			for (int i = 0; i < m_txnMgr.getResourceManagerCount(); i++)
			{
				((LongVector) m_resIdTables.elementAt(i)).removeAllElements();
				((ByteVector) m_lockHeldTables.elementAt(i)).removeAllElements();
			}
		}
		finally
		{
			cm_systemXLock.releaseLock();
		}
	}
	/**
	 * prepare the transaction. Before this call, the transaction must be in
	 * first phase state
	 */
	public void prepare() throws IOException
	{
		// the transaction can only start from first phase
		FailUtil.assertCondition(
			m_state == FIRST_PHASE,
			"Error: Transaction must be in first phase to prepare.");
		// This blocks until no other transaction holds the preparing lock. On success this
		// transaction keeps it until commit or rollback; an IOException releases it in
		// setPrepareError.
		m_txnMgr.setPrepareStart(this);
		try
		{
			cm_systemXLock.getXLock();
			for (byte i = 0; i < m_resIdTables.size(); i++)
			{
				LongVector resIds = getResIdTable(i);
				ByteVector locksHeld = getLockHeldTable(i);
				m_txnMgr.getResourceManager(i).prepare(
					resIds,
					locksHeld);
			}
			// Reached only if every resource manager prepared; a failure leaves the state at
			// FIRST_PHASE.
			m_state = SECOND_PHASE;
			m_txnMgr.setPrepareEnd(this);
		}
		catch (IOException e)
		{
			m_txnMgr.setPrepareError(this);
			throw e;
		}
		finally
		{
			cm_systemXLock.releaseLock();
		}
	}

	/**
	 * commit the transaction
	 */
	public void commit() throws IOException
	{
		// shouldn't be called on a transaction which isn't active.
		FailUtil.assertCondition(
			m_state != INACTIVE,
			"Error: Transaction must be active for commit.");
		// This waits only if another transaction is between prepare and deactivation. A
		// transaction that prepared itself already holds the preparing lock.
		m_txnMgr.setDeactivateStart(this);
		try
		{
			cm_systemXLock.getXLock();
			for (byte i = 0; i < m_resIdTables.size(); i++)
			{
				LongVector resIds = getResIdTable(i);
				ByteVector locksHeld = getLockHeldTable(i);
				// The flag tells each resource manager whether a successful prepare came first.
				m_txnMgr.getResourceManager(i).commit(
					m_state == SECOND_PHASE,
					resIds,
					locksHeld);
			}
			// If a resource manager throws, the id and state are kept, so the transaction still
			// counts as active.
			m_tranActivationId = INVALID_TRANID;
			m_state = INACTIVE;
		}
		finally
		{
			// Runs even on failure, so the preparing lock is not left held.
			m_txnMgr.setDeactivateEnd(this);
			cm_systemXLock.releaseLock();
		}
	}

	/**
	 * rollback the transaction
	 */
	public void rollback() throws IOException
	{
		FailUtil.assertCondition(
			m_state != INACTIVE,
			"Error: Transaction must be active to be rolled back.");
		m_txnMgr.setDeactivateStart(this);
		try
		{
			cm_systemXLock.getXLock();
			for (byte i = 0; i < m_resIdTables.size(); i++)
			{
				LongVector resIds = getResIdTable(i);
				ByteVector locksHeld = getLockHeldTable(i);
				m_txnMgr.getResourceManager(i).rollback(
					m_state == SECOND_PHASE,
					resIds,
					locksHeld);
			}
			m_tranActivationId = INVALID_TRANID;
			m_state = INACTIVE;
		}
		finally
		{
			m_txnMgr.setDeactivateEnd(this);
			cm_systemXLock.releaseLock();
		}
	}

	/**
	 * check whether the transaction is active
	 * 
	 * @return true, if the transaction is active.
	 */
	public boolean isActive()
	{
		return m_state != INACTIVE;
	}
	/**
	 * check whether the specified resource exists.
	 * @return whether the specified resource exists.
	 * @param resId the resource id
	 * @todo Implement this trans.LockingTxn method
	 */
	public boolean isExist(long resId)
	{
		return true; 
	}
	/**
	 * check whether the specified resource is locked by this transaction
	 * 
	 * @param rmId --
	 *            the id of the resource manager
	 * @param resId --
	 *            the specified resource id
	 * @param iwIndex --
	 *            return the index in the Lockheld table of the resource
	 * @return 0 if there is no lock set for the specified resource, else the
	 *         existing lock code applied to the resource
	 */
	public byte getSelfLock(byte rmId, long resId, IntegerWrap iwIndex)
	{
		LongVector resIds = getResIdTable(rmId);
		ByteVector locksHeld = getLockHeldTable(rmId);
		for (int i = 0; i < resIds.size(); i++)
		{
			if (resIds.elementAt(i) == resId)
			{
				if (iwIndex != null)
				{
					iwIndex.i = i;
				}
				return locksHeld.elementAt(i);
			}
		}
		// 0 doubles as "not found", so 0 can never be a held lock code; iwIndex is left untouched
		// in that case.
		return LockType.NONE;
	}

	private void checkForDeadLock() throws DeadLockRollBackException
	{
		// the whole set of waiting transactions is walked to detect a cycle;
		// if there is a deadlock, this transaction is the one rolled back.
		throwOnDeadLock(this);
	}

	/**
	 * test whether this transaction is dead locked
	 */
	private void throwOnDeadLock(Transaction transaction) throws DeadLockRollBackException
	{
		// getConflictingWaitingTxns appends to this vector, so it is emptied first.
		m_vWaitForTxns.setSize(0);
		m_txnMgr.getConflictingWaitingTxns(
			m_waitingForResIdRMID,
			this,
			m_waitingForResId,
			m_waitingForLock);
		// This is a depth-first walk over wait-for edges; reaching the starting transaction again
		// means a cycle. Each visited transaction refills its own vector from its own waiting
		// fields.
		for (int i = 0; i < m_vWaitForTxns.size(); i++)
		{
			Transaction waitedForTxn = (Transaction) m_vWaitForTxns.elementAt(i);
			if (waitedForTxn == transaction)
			{
				throw new DeadLockRollBackException();
			}
			waitedForTxn.throwOnDeadLock(transaction);
		}
	}
	/**
	 * check whether the specified resource is being hold by this transaction
	 * 
	 * @param rmId
	 *            the id of the resource manager
	 * @param resId
	 *            the specified resource id
	 */
	public boolean doesContainResource(byte rmId, long resId)
	{
		FailUtil.assertCondition(
			m_state != INACTIVE,
			"Error: Transaction must be active.");
		LongVector resIds = getResIdTable(rmId);
		ByteVector locksHeld = getLockHeldTable(rmId);
		for (int i = 0; i < resIds.size(); i++)
		{
			// included but lock isn't acquired successfully
			if (resId == resIds.elementAt(i)
				&& locksHeld.elementAt(i) != 1)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * set the lock on one resource by this transaction
	 * 
	 * @param rmId --
	 *            the id of the resource manager
	 * @param resId --
	 *            the resource id
	 * @param lock --
	 *            the current lock code of the resource
	 * @param lockToGet --
	 *            the lock to obtain
	 * @param timeout --
	 *            in milli seconds, the method gives up if it is tried for
	 *            more than timeout milli seconds. TIMEOUT_FOREVER means try
	 *            for ever.
	 * @return a lock code which indicates the previous lock code or
	 *         0 if it is a new lock.
	 * @throws LockTimeOutException
	 *             if the lock cannot be obtained within the timeout
	 */
	public byte setLock(
		byte rmId,
		long resId,
		short lock,
		byte lockToGet,
		int timeout)
		throws LockTimeOutException, DeadLockRollBackException, IOException
	{
		FailUtil.assertCondition(
			m_state != INACTIVE,
			"Error: Transaction must be active to have a lock set.");
		int retrySleepTime = 0;
		boolean timeoutForever = false;
		short toGetCode = lock;
		try
		{
			cm_systemXLock.getXLock();
			// TIMEOUT_FOREVER becomes Integer.MAX_VALUE so the min calls below still work, and the
			// flag keeps the loop and the timeout check from ending the wait.
			if (timeout == TIMEOUT_FOREVER)
			{
				timeoutForever = true;
				timeout = Integer.MAX_VALUE;
			}
			// Also leaves the index of the found entry in m_selfLockIndex, which the upgrade branch uses.
			byte oldLockHeld = getSelfLock(rmId, resId, m_selfLockIndex);
			// convert lock, then convert lock "back" for each failed try
			retrySleepTime = Math.min(FIRST_RETRY_TIME_MS, timeout);
			int totalWaitingTime = 0;
			boolean retryLock = true;
			for (short toRetry = 0;
				(totalWaitingTime <= timeout || timeoutForever) && retryLock;
				toRetry++)
			{
				retryLock = false;
				// Takes this transaction's own lock out of the current code so a request never
				// conflicts with itself.
				if (oldLockHeld != LockType.NONE)
					toGetCode = LockCode.releaseLock(toGetCode, oldLockHeld);
				if( LockCode.doesConflict(toGetCode, lockToGet ) )	//normal conflict case needs to retry.
					retryLock = true;
				if (retryLock)
				{
					try
					{
						// These fields publish what this transaction waits for; the deadlock walk
						// of other transactions reads them.
						m_waitingForResId = resId;
						m_waitingForLock = lockToGet;
						m_waitingForResIdRMID = rmId;
						checkForDeadLock();
					}
					catch (DeadLockRollBackException e)
					{
						// rollback takes cm_systemXLock again, which works because XLock is
						// reentrant for the holding thread.
						rollback();
						throw e;
					}
					if (totalWaitingTime >= timeout && !timeoutForever)
					{
						throw new LockTimeOutException();
					}
					try
					{	
						// The system lock is dropped while sleeping so other transactions can
						// commit, roll back or release locks.
						cm_systemXLock.releaseLock();
						try
						{
							Thread.currentThread().sleep(retrySleepTime);
						}
						finally
						{
							cm_systemXLock.getXLock();
						}
						totalWaitingTime += retrySleepTime;
						retrySleepTime *= 2;
						if (!timeoutForever)
						{
							retrySleepTime =
								Math.min(timeout - totalWaitingTime, retrySleepTime);
						}
					}
					catch (Exception e)
					{
						FailUtil.assertCondition(false, "unexpected exception when sleeping thread in lock timeout.");
					}
					// update retryCode, as it may have been changed by other threads.
					toGetCode = m_txnMgr.getResourceManager(m_waitingForResIdRMID).getCurrentLockCode(m_waitingForResId);
				}
			}
			
			// no conflict remains
			LongVector resIds = getResIdTable(rmId);
			ByteVector locksHeld = getLockHeldTable(rmId);
			// At ISOLATION_LEVEL_2, a READ lock is granted without being recorded here or set in
			// the resource manager, so it is not held to the end of the transaction.
			if (m_isolationLevel  == ISOLATION_LEVEL_2 &&
				lockToGet == LockType.READ)
			{
				return oldLockHeld;
			}
			if (oldLockHeld != LockType.NONE)
			{
				// upgradeLock and return
				if(lockToGet>oldLockHeld)
				{
					// Only a higher lock code replaces the held one; an equal or weaker request
					// keeps the existing lock.
					m_txnMgr.getResourceManager(rmId)
						.upgradeLock(resId, oldLockHeld,
						lockToGet);
					// m_selfLockIndex.i holds the index getSelfLock found before the loop.
					locksHeld.setElementAt(lockToGet, m_selfLockIndex.i);
				}
				return oldLockHeld;
			}
			// requests it and adds it to the Resource Tables
			m_txnMgr.getResourceManager(rmId).setLock(
				resId,
				lockToGet);
			// Both tables grow together to keep their indices paired.
			resIds.addElement(resId);
			locksHeld.addElement(lockToGet);
			return oldLockHeld;
		}
		finally
		{
				// Cleared on every exit so this transaction no longer shows up as waiting in
				// getConflictingWaitingTxns.
				m_waitingForResId = -1;
				m_waitingForResIdRMID = -1;
				m_waitingForLock = LockType.NONE;
			cm_systemXLock.releaseLock();
		}
	}
	/**
	 * set the associated object for this transaction.
	 * 
	 * @param obj the associated object
	 */
	public void setAssociatedObject(Object obj)
	{
		m_assocObject = obj;
	}

	/**
	 * get the associated object of this transaction
	 * 
	 * @return Object
	 */
	public Object getAssociatedObject()
	{
		return m_assocObject;
	}

	private Vector m_resIdTables = new Vector(2, 2);
	private Vector m_lockHeldTables = new Vector(2, 2);
	private long m_tranActivationId = INVALID_TRANID;
	TransactionManager m_txnMgr = null;
	public static final int INVALID_TRANID = -1;
	private byte m_state = INACTIVE;
	long m_waitingForResId = -1;
	byte m_waitingForLock = LockType.NONE;
	byte m_waitingForResIdRMID = -1;
	// waiting transactions holding conflicting locks on the resource this
	// transaction is waiting for
	Vector m_vWaitForTxns = new Vector(2, 2);
	public static final byte INACTIVE = 0;
	public static final byte FIRST_PHASE = 1;
	public static final byte SECOND_PHASE = 2;
	public static final int FIRST_RETRY_TIME_MS = 100;
	public static XLock cm_systemXLock = new XLock();
	public final int TIMEOUT_FOREVER = -1;
	private Object m_assocObject = null;

	/**
	 * The codes for Phantom Resistance Level of isolation for a transaction.
	 * RR = repeatable read
	 */
	public static final int ISOLATION_LEVEL_2 = 2;//weak RR
	public static final int ISOLATION_LEVEL_3 = 3;//strong RR
	private IntegerWrap m_selfLockIndex = new IntegerWrap();
	private int m_isolationLevel = ISOLATION_LEVEL_3;
}
