/*
 * Holds one mutable int in a public field, zero by default.
 */
package com.pelrivan.sys.util;

public class IntegerWrap {
	public IntegerWrap(int aInt) {
		i = aInt;
	}
	public IntegerWrap() {
		i = 0;
	}
	public int i;
}
