package com.pelrivan.sys.util;

import java.io.IOException;

/**
 * Lock Conflict Exception class
 */

public class LockConflictException extends IOException {

	/** Default constructor */
	public LockConflictException() {
		// Subclass of IOException, so callers handling IOException also receive lock conflicts.
		super();
	}
	/** Constructor with a detailed message
	 * @param aDetail the detail message */
	public LockConflictException(String aDetail) {
		super(aDetail);
	}
}
