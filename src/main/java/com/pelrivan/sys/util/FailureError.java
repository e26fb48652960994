/*
 * Unchecked Error raised by FailUtil.fail; the no-argument constructor supplies an empty message.
 */
package com.pelrivan.sys.util;

public class FailureError extends Error {
	
	public FailureError () {
		super("");
	}
	
	public FailureError (String s) {
		super(s);
	}
}
