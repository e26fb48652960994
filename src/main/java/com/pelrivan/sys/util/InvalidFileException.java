/*
 * Checked IOException subtype for a bad file, with an optional message.
 */
package com.pelrivan.sys.util;

import java.io.IOException;

public class InvalidFileException extends IOException {
	public InvalidFileException() {
		super();
	}
	public InvalidFileException(String aStr) {
		super(aStr);
	}
}
