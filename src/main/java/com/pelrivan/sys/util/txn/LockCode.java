package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.FailUtil;

public class LockCode {
	/**
	 * High bit flags write, next bit update, low 14 bits count reads; 0x4002 is update plus two
	 * reads.
	 */
	private static final short WRITE = (short)0x8000;
	private static final short UPDATE = (short)0x4000;
	private static final short READ_LOCK_MASK = (short)0x3FFF;
	public static final short NONE = (short)0;
	
	private static final short NULL = (short)0x8001;
		
	public static String name(short lockCode)
	{
		StringBuffer buffer = new StringBuffer();
		// is a write lock held?
		if ((lockCode & WRITE) == WRITE)
		{
			return "WRITE";
		}
		if (lockCode == NONE)
		{
			return "NONE";
		}
		
		if ((lockCode & UPDATE) == UPDATE)
		{
			buffer.append("UPDATE ");
		}
		// is there a read lock count
		if ((lockCode & READ_LOCK_MASK) != 0)
		{
			buffer.append(" READ ");
		}
		
		return buffer.toString();
	}
	
	public static short getReadLockCount(short lockCode)
	{
		return (short)(lockCode & READ_LOCK_MASK);
	}

	// releases a lock of a particular type.
	public static short releaseLock(short lockCode, byte lockType)
	{
		switch (lockType)
		{
		case LockType.READ:
			if ((lockCode & READ_LOCK_MASK) != 0)
			{
				// A non-zero count means subtracting 1 never borrows into the flag bits.
				return (short)(lockCode - 1);
			}
			FailUtil.internalAssert(false, "no read locks present.");
			
		case LockType.UPDATE:
			if ((lockCode & UPDATE) == UPDATE)
			{
				return (short)(lockCode & (~UPDATE));
			}
			FailUtil.internalAssert(false, "no update lock present.");
			
		case LockType.WRITE:
			if ((lockCode & WRITE) == WRITE)
			{
				return (short)(lockCode & (~WRITE));
			}
			FailUtil.internalAssert(false, "no write lock present.");
			
		}
		throw new Error("Error: no such lock code");
	}
	
	public static short upgradeLock(short lockCode, byte fromType, byte toType)
	{
		// Releasing first keeps the old lock out of addLock's check: one read, 0x0001, goes to 0
		// then 0x8000.
		short code = releaseLock(lockCode, fromType);
		return addLock(code, toType);
	}
	
	// returns true if a conflict will occur, false if not
	public static boolean doesConflict(short lockCode, byte lockType)
	{
		// any lock added to a write lock would be a conflict
		if ((getMostRestrictiveLockType(lockCode) + lockType) >= 4)
		{
			return true;
		}
		return false;
	}

	// adds a lock of a particular type.
	public static short addLock(short lockCode, byte lockType)
	{
		// Uses LockType numbering: held plus requested of 4 or more conflicts, so READ+UPDATE=3
		// passes but UPDATE+UPDATE=4 fails.
		if ((getMostRestrictiveLockType(lockCode) + lockType) >= 4)
		{
			FailUtil.internalAssert(false, "Lock conflict on add");
		}
		if (lockType == LockType.WRITE)
		{
			return (short)(lockCode | WRITE);
		}
		if (lockType == LockType.UPDATE)
		{
			return (short)(lockCode | UPDATE);
		}
		if (lockType == LockType.READ)
		{
			// The read count must stay below 0x3FFF; one more carries into the UPDATE bit.
			return (short) (lockCode + 1);
		}
		// it's some other kind?
		return lockCode;
	}

	// return the most restrictive lock type for a lock code
	public static byte getMostRestrictiveLockType(short lockCode)
	{
		if ((lockCode & WRITE) == WRITE)
		{
			return LockType.WRITE;
		}
		if ((lockCode & UPDATE) == UPDATE)
		{
			return LockType.UPDATE;
		}
		if ((lockCode & READ_LOCK_MASK) != 0)
		{
			return LockType.READ;
		}
		return LockType.NONE;
	}
	
}
