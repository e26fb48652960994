package com.pelrivan.sys.util;

/**
 * Declared by RUWLock.getLock and upgradeLock, so their callers must handle it.
 */
public class RetryOperationException extends Exception {

	public RetryOperationException() {
		super();
	}

	public RetryOperationException(String msg) {
		super(msg);
	}
}
