package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;

/**
 * GlobalStatement encapsulates the interface to a statement.
 * 
 */
public interface GlobalStatement
{
    /**
     * cancel() is for canceling (or aborting) the execution of
     * a statement.
     */
    public boolean cancel() throws XDBException;

    /**
     * execute() is for executing a statement.
     * 
     */
    public ServerResultSet execute(String queryStr, short opt) throws XDBException;

    /**
     * close() is for closing a statement.
     */
    public void close() throws XDBException;
}
