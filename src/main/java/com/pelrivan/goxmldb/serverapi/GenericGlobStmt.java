package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;

/**
 * Statement tied to a GlobalTransaction, which it exposes to callers.
 */
public interface GenericGlobStmt {
	public GlobalTransaction getGlobalTransaction() throws XDBException;
	/**
	 * Cancel the executing statement.
	 * @return true if the statement was able to be cancelled, false if it won't
	 * @throws com.pelrivan.goxmldb.XDBException
	 */
	public boolean cancel() throws XDBException;
	/**
	 * Whether cancel was called since the statement last executed.
	 */
	public boolean isCancelled();
	public void close() throws XDBException;
}
