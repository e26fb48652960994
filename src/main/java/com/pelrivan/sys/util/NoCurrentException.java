package com.pelrivan.sys.util;

/**
 *
 * The exception thrown when there is no current object for an opertion that
 * requires one.
 * 
 */
public class NoCurrentException extends NotFoundException {
/**
 * NoCurrentException constructor comment.
 */
public NoCurrentException() {
	// Extends NotFoundException, so handlers for not-found cases also catch this. Without a
	// message, getMessage returns null.
	super();
}
/**
 * NoCurrentException constructor comment.
 * @param s java.lang.String
 */
public NoCurrentException(String s) {
	super(s);
}
}
