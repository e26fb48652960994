package com.pelrivan.sys.util;

/**
 * Error thrown when an operation needs to be initialize and it was not.
 */

public class NotInitializedError extends Error {
/**
 * NotInitializedError constructor comment.
 */
public NotInitializedError() {
	// An Error, so it need not be declared and is not caught by catch (Exception) blocks.
	super();
}
/**
 * NotInitializedError constructor comment.
 * @param s java.lang.String
 */
public NotInitializedError(String s) {
	super(s);
}
}
