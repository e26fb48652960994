package com.pelrivan.sys.util;

/**
 * looks up a locking transaction by its id
 */
public interface TxnManager
{
    /**
     * Returns the locking transaction registered under the given id.
     */
    public LockingTxn getTxnFromId(int id);
}
