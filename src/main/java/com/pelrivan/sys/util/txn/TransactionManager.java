package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.ByteVector;
import com.pelrivan.sys.util.FailUtil;
import com.pelrivan.sys.util.LongVector;

import java.util.List;
import java.util.Vector;

/**
 * The Transaction Manager is responsible for maintaining all the active
 * transactions and providing information about all of those transactions to the
 * resource managers in the system.
 */
public class TransactionManager
{
	public TransactionManager()
	{
		m_nextTranActivationId = 0;
	}

	/**
	 * set the next transaction activation id. The default activation id is 0.
	 */
	public void setNextTranActivationId(int nextId)
	{
		m_nextTranActivationId = nextId;
	}

	/**
	 * Register a resource manager with the transaction manager. New
	 * transactions will be able to get locks from the new resource manager once
	 * constructed. Old transactions will be updated right away.
	 * 
	 * @return byte -- the registered id of the resource manager.
	 */
	public synchronized byte registerResourceManager(ResourceManager resourceMgr)
	{
		// The id is the manager's position in m_vResourceManagers, because the vector and
		// m_nextRMID advance together here. getResourceManager relies on that.
		m_vResourceManagers.addElement(resourceMgr);
		byte resourceMgrId = m_nextRMID;
		m_nextRMID++;
		// Existing transactions get a table pair for the new id, so their tables stay indexable by
		// every registered id.
		for (int i = 0; i < m_vTrans.size(); i++)
		{
			((Transaction) m_vTrans.elementAt(i)).addResTable(resourceMgrId);
		}
		return resourceMgrId;
	}

	/**
	 * create a new transaction
	 * 
	 * @param assocObject
	 *            the associated object
	 * @return Transaction the created transaction
	 */
	public synchronized Transaction createTransaction(Object assocObject)
	{
		Object transactionObject = null;
		Transaction tran = new Transaction(this, assocObject);
		m_vTrans.addElement(tran);
		return tran;
	}

	/**
	 * gets all currently minted transactions.
	 * 
	 * @todo This api needs to be rethought.
	 */
	public List getTransactions()
	{
		// This is a shallow copy: changing the list does not change the manager's set, but the
		// Transaction objects are shared.
		return (List) m_vTrans.clone();
	}

	/**
	 * get the next transaction activation id
	 * 
	 * @return next transaction activation id
	 */
	long getNextTranActivationId()
	{
		// Post-increment returns the current value, so after setNextTranActivationId(5) the next
		// begin gets 5 and the one after gets 6.
		return m_nextTranActivationId++;
	}

	/**
	 * get one resource manager by its internal id
	 * 
	 * @param resourceMgrId
	 * @return ResourceManager
	 */
	ResourceManager getResourceManager(byte resourceMgrId)
	{
		return (ResourceManager) m_vResourceManagers.elementAt(resourceMgrId);
	}

	/**
	 * close the transaction manager. Currently nothing is released.
	 */
	public void close()
	{
	}

	void incrementWaitingCount()
	{
		m_waitingCount++;
	}

	void decrementWaitingCount()
	{
		FailUtil.internalAssert(m_waitingCount > 0);
		m_waitingCount--;
	}
	void removeTransaction(Transaction txn)
	{
		m_vTrans.removeElement(txn);
	}
	byte getResourceManagerCount()
	{
		return m_nextRMID;
	}
	/**
	 * Determine the waiting transactions which hold locks conflicting with the
	 * specified lock on the specified resource. They are added to the
	 * m_vWaitForTxns data member of the waiting transaction.
	 * 
	 * @param rmId
	 *            the resource manager id
	 * @param waitingTxn
	 *            the transaction which tries to get the lock
	 * @param resId
	 *            the resource id
	 * @param lockToGet
	 *            the to-get lock code
	 */
	void getConflictingWaitingTxns(
		byte rmId,
		Transaction waitingTxn,
		long resId,
		byte lockToGet)
	{
		for (int i = 0; i < m_vTrans.size(); i++)
		{
			Transaction otherTxn = (Transaction) m_vTrans.elementAt(i);
			// Only transactions that are themselves waiting can be part of a cycle, and the
			// requester is skipped.
			if (otherTxn.m_waitingForResId != -1 && otherTxn != waitingTxn)
			{
				LongVector resIds = otherTxn.getResIdTable(rmId);
				ByteVector lockHelds = otherTxn.getLockHeldTable(rmId);
				for (int j = 0; j < resIds.size(); j++)
				{
					if (resIds.elementAt(j) == resId
						&& LockType.isLockConflict(
							lockHelds.elementAt(j),
							lockToGet))
					{
						// Appends without clearing; the caller empties the vector first.
						waitingTxn.m_vWaitForTxns.addElement(otherTxn);
					}
				}
			}
		}
	}
	/**
	 * let the prepare start.
	 */
	void setPrepareStart(Transaction tran)
	{
		// Blocks while another transaction holds the preparing lock, so at most one transaction is
		// between prepare and deactivation.
		m_preparingXLock.getXLock(tran);
	}
	void setPrepareEnd(Transaction tran)
	{
	}
	void setPrepareError(Transaction tran)
	{
		m_preparingXLock.releaseXLock(tran);
	}
	void setDeactivateStart(Transaction tran)
	{
		Transaction preparingTxn = null;
		preparingTxn = (Transaction) m_preparingXLock.getLockingObject();
		// A transaction that holds the preparing lock itself, or finds it free, proceeds without
		// taking it.
		if (preparingTxn != null && preparingTxn != tran)
		{
			m_preparingXLock.getXLock(tran);
		}
	}
	
	void setDeactivateEnd(Transaction tran)
	{
		Transaction preparingTxn = null;
		preparingTxn = (Transaction) m_preparingXLock.getLockingObject();
		if (preparingTxn != null)
		{
			m_preparingXLock.releaseXLock(tran);
		}
	}

	private Vector m_vTrans = new Vector(2, 2);
	private long m_nextTranActivationId = 0;
	private Vector m_vResourceManagers = new Vector(2, 0);
	private byte m_nextRMID = 0;
	private int m_waitingCount = 0; 
	private ObjectXLock m_preparingXLock = new ObjectXLock();
	public static final int TIMEOUT_FOREVER = -1;
	public static final int TIMEOUT_NO_CONFLICT = -2;
}
