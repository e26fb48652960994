package com.pelrivan.sys.util;

/**
 * A checked exception, so callers must catch it or declare it. It carries only an optional
 * message.
 */
public class MaxReachedException extends java.lang.Exception {
/**
 * MaxReachedException constructor comment.
 */
public MaxReachedException() {
	super();
}
/**
 * MaxReachedException constructor comment.
 * @param s java.lang.String
 */
public MaxReachedException(String s) {
	super(s);
}
}
