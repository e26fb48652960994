package com.pelrivan.sys.util;

import java.io.IOException;

/**
 * LockTimeOutException class
 */

public class LockTimeOutException extends IOException {

	/** Default constructor */
	public LockTimeOutException() {
		// Subclass of IOException, so callers handling IOException also receive lock timeouts.
		super();
	}
	/** Constructor with a detailed message
	 * @param aDetail the detail message */
	public LockTimeOutException(String aDetail) {
		super(aDetail);
	}
}
