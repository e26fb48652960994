package com.pelrivan.sys.util.txn;

import com.pelrivan.sys.util.ByteVector;
import com.pelrivan.sys.util.LongVector;

import java.io.IOException;

public interface ResourceManager {
	public void prepare(LongVector txnIds, ByteVector data)
	 throws IOException;
	
	public void commit(boolean isFromTxe, LongVector txnIds, ByteVector data)
	 throws IOException;

	public void rollback(boolean isFromTxe, LongVector txnIds, ByteVector data)
	 throws IOException;
	
	/**
	 * Lock codes are shorts and lock types bytes, the forms LockCode and LockType work with.
	 */
	public short getCurrentLockCode(long objectId);
	
	public void setLock(long txnId, byte lockType);

	public void upgradeLock(long txnId, byte fromType, byte toType);

}
