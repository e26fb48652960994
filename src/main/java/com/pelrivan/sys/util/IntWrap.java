/*
 * Holds one mutable int in a public field, zero by default.
 */
package com.pelrivan.sys.util;

public class IntWrap {
	public IntWrap(int aInt) {
		i = aInt;
	}
	public IntWrap() {
		i = 0;
	}
	public int i;
}
