/*
 * Unchecked Error for a load failure, with an optional message.
 */
package com.pelrivan.sys.util;

public class LoadError
		extends Error {
	public LoadError() {
		super();
	}

	public LoadError(String aStr) {
		super(aStr);
	}
}
