package com.pelrivan.sys.util;

/**
 * Error throw when an operation is not implemented.
 */

public class NotImplementedError extends Error {
/**
 * NotImplementedError constructor comment.
 */
public NotImplementedError() {
	// An Error, so it need not be declared and is not caught by catch (Exception) blocks.
	super();
}
/**
 * NotImplementedError constructor comment.
 * @param s java.lang.String
 */
public NotImplementedError(String s) {
	super(s);
}
}
