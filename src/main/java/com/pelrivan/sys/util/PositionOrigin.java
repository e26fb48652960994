/*
 * Holds a seek origin code (start, end or current), defaulting to start.
 */
package com.pelrivan.sys.util;

public class PositionOrigin {
	public static final byte START = 1;
	public static final byte END = 2;
	public static final byte CURRENT = 3;
	public byte origin = START;

	PositionOrigin() {
	}
}
