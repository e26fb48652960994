/*
 * DeletedException subtype for a deleted key, with an optional message.
 */
package com.pelrivan.sys.util;

public class KeyDeletedException extends DeletedException {

	public KeyDeletedException() {
		super();
	}

	public KeyDeletedException(String aStr) {
		super(aStr);
	}

}
