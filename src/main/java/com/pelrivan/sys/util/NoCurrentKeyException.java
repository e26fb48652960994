package com.pelrivan.sys.util;

/**
 *
 * The exception thrown when no current key could be computed so that an
 * operation can be performed.
 * 
 */
public class NoCurrentKeyException extends NoCurrentException {
/**
 * NoCurrentKeyException constructor comment.
 */
public NoCurrentKeyException() {
	// Handlers for NoCurrentException or NotFoundException also catch this.
	super();
}
/**
 * NoCurrentKeyException constructor comment.
 * @param s java.lang.String
 */
public NoCurrentKeyException(String s) {
	super(s);
}
}
