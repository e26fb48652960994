/*
 * Unchecked Error subtype, built with or without a message.
 */
package com.pelrivan.sys.util;

public class OutOfBoundsError extends Error {
	public OutOfBoundsError() {
		super();
	}

	public OutOfBoundsError(String s) {
		super(s);
	}
}
