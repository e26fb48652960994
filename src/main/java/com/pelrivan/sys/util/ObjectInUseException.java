/*
 * Checked IOException subtype, built with or without a message.
 */
package com.pelrivan.sys.util;

import java.io.IOException;

public class ObjectInUseException extends IOException {

	public ObjectInUseException() {
		super();
	};

	public ObjectInUseException(String msg) {
		super(msg);
	};
}
