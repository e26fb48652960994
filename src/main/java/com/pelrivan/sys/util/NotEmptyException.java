package com.pelrivan.sys.util;

/**
 * A checked exception, so callers must catch it or declare it. It carries only an optional
 * message.
 */
public class NotEmptyException extends java.lang.Exception {
/**
 * NotEmptyException constructor comment.
 */
public NotEmptyException() {
	super();
}
/**
 * NotEmptyException constructor comment.
 * @param s java.lang.String
 */
public NotEmptyException(String s) {
	super(s);
}
}
