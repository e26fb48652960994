package com.pelrivan.sys.util.txn;

/*
 * Marker for a transaction that can hold locks, e.g. in SimpleLock.
 */


public interface LockingTxn {
	
}
