/*
 * Unchecked Error for an invalid size, with an optional message.
 */
package com.pelrivan.sys.util;

public class InvalidSizeError extends Error {
	public InvalidSizeError() {
		super();
	}

	public InvalidSizeError(String aStr) {
		super(aStr);
	}
}
