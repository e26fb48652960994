/*
 * Defines byte codes for four lock levels, NONE through WRITE in increasing value, and converts
 * between code and name; an instance holds one code, NONE by default.
 */
package com.pelrivan.sys.util;

//==================================================================================
public class LockType {
//==================================================================================

	public static final byte NONE = 0;
	public static final byte READ = 1;
	public static final byte UPDATE = 2;
	public static final byte WRITE = 3;

	public static String name(byte lockType) {
		String lckName = "";

		// Any code outside 0 to 3 comes back as "unexisting".
		switch (lockType) {
			case LockType.NONE:
				lckName = "NONE";
				break;
			case LockType.READ:
				lckName = "READ";
				break;
			case LockType.UPDATE:
				lckName = "UPDATE";
				break;
			case LockType.WRITE:
				lckName = "WRITE";
				break;
			default:
				lckName = "unexisting";
				break;
		}
		return lckName;
	}

	public static byte value(String lckName) {
		// Names must match exactly, including case; anything else returns -1, which no constant
		// uses.
		byte lckType = -1;

		if (lckName.equals("NONE"))
			lckType = LockType.NONE;
		else if (lckName.equals("READ"))
			lckType = LockType.READ;
		else if (lckName.equals("UPDATE"))
			lckType = LockType.UPDATE;
		else if (lckName.equals("WRITE"))
			lckType = LockType.WRITE;

		return lckType;
	}

	public byte m_lockType = LockType.NONE;

}
