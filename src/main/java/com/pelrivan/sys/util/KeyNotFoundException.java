/*
 * NotFoundException subtype for a missing key, with an optional message.
 */
package com.pelrivan.sys.util;

public class KeyNotFoundException extends NotFoundException {

	public KeyNotFoundException() {
		super();
	}

	public KeyNotFoundException(String aStr) {
		super(aStr);
	}

}
