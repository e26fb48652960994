package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.FailUtil;

public class LockType {
	/**
	 * The order NONE < READ < UPDATE < WRITE is relied on by sum and <= comparisons.
	 */
	public static final byte NONE = 0;
	public static final byte READ = 1;
	public static final byte UPDATE = 2;
	public static final byte WRITE = 3;
	
	static public String name(byte lockType)
	{
		String str = null;
		
		switch (lockType)
		{
		case NONE:
			str = "NONE";
			break;
		case READ:
			str = "READ";
			break;
		case UPDATE:
			str = "UPDATE";
			break;
		case WRITE:
			str = "WRITE";
			break;
		default:
			FailUtil.internalAssert(false, "no such type");
		}
		return str;
	}
	
	public static byte value(String string)
	{
		if (string.equals("NONE"))
		{
			return NONE;
		} 
		if (string.equals("READ"))
		{
			return READ;
		} 
		if (string.equals("UPDATE"))
		{
			return UPDATE;
		} 
		if (string.equals("WRITE"))
		{
			return WRITE;
		}
		FailUtil.internalAssert(false);
		return NONE;
	}

	// returns true if 2 lockTypes conflict
	static public boolean isLockConflict(byte lockType1, byte lockType2)
	{
		// A sum of 4 or more conflicts: READ with UPDATE (3) and NONE with WRITE (3) pass, UPDATE with UPDATE (4) conflicts;
		// LockCode.doesConflict uses 4.
		if ((lockType1 + lockType2) >= (LockType.WRITE + LockType.READ))
		{
			return true;
		}
		return false;
	}
	
}
