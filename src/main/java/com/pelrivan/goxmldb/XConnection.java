/*
 * Query connection with explicit transactions: begin, then commit or roll back. Statements are
 * created plain or prepared from a query string.
 */
package com.pelrivan.goxmldb;

public interface XConnection
{
	void beginTransaction() throws XDBException;
	void commitTransaction() throws XDBException;
	void rollback() throws XDBException;
	XStatement createStatement() throws XDBException;
	XPreparedStatement prepareStatement(String query) throws XDBException;
	void close() throws XDBException;
	boolean isTransactionActive() throws XDBException;
}
