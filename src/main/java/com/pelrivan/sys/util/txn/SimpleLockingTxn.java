package com.pelrivan.sys.util.txn;

/**
 * Minimal txn implementation for use by users that are using SimpleLock.
 *
 */
public class SimpleLockingTxn implements LockingTxn {
	
}
