package com.pelrivan.sys.util;

/**
 * Handlers for NoCurrentException or NotFoundException also catch this.
 */
public class NoCurrentAObjectException extends NoCurrentException {
/**
 * NoCurrentAObjectException constructor comment.
 */
public NoCurrentAObjectException() {
	super();
}
/**
 * NoCurrentAObjectException constructor comment.
 * @param s java.lang.String
 */
public NoCurrentAObjectException(String s) {
	super(s);
}
}
