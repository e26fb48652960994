/*
 * Declares what a transaction calls on a resource manager: prepare, commit or rollback over
 * resource ids with their held lock bytes, and per-resource lock queries, setting and upgrading.
 */
package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.ByteVector;
import com.pelrivan.sys.util.LongVector;

import java.io.IOException;

public interface ResourceManager {
	public void prepare(LongVector resIds, ByteVector locksHeld)
	 throws IOException;
	
	public void commit(boolean wasPrepared, LongVector resIds, ByteVector locksHeld)
	 throws IOException;

	public void rollback(boolean wasPrepared, LongVector resIds, ByteVector locksHeld)
	 throws IOException;
	
	public short getCurrentLockCode(long resId);
	
	public void setLock(long resId, byte lockType);

	public void upgradeLock(long resId, byte fromType, byte toType);

}
