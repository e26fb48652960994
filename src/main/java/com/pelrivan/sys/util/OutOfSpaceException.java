/*
 * Checked Exception subtype, built with or without a message.
 */
package com.pelrivan.sys.util;

public class OutOfSpaceException extends Exception {
	public OutOfSpaceException() {
		super();
	}

	public OutOfSpaceException(String s) {
		super(s);
	}
}
