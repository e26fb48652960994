/*
 * Extends Key with a nil flag that can be read and set.
 */
package com.pelrivan.sys.util;

public interface NilableKey extends Key {
	boolean isNil();
	void setNil(boolean copyNil);
}
