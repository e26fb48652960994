package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 * GlobalPreparedStmt encapsulates the interface to a prepared statement.
 * <p>A prepared statement is created from the GlobalTransaction.
 * 
 */
public interface GlobalPreparedStmt
{
    /**
     * cancel() is for canceling (or aborting) the execution of
     * a prepared statement.
     */
    public boolean cancel() throws XDBException;

    /**
     * execute() is for executing a prepared statement, ie
     * prepareStatement().execute()
     * 
     */
    public ServerResultSet execute(short opt) throws XDBException;

    /**
     * fsbSetParam() is for setting the value of an XPath parameter.
     *
     * <p>Parameters have the syntax $<i>name</i>.
     *
     * @param paramName the parameter name as a string,
     *   with a leading '$', eg "$var1"
     * @param value a string value to assign to the parameter
     * @exception com.pelrivan.goxmldb.XDBException
     */
    public void fsbSetParam(String paramName, FlexStringBuffer value) throws
        XDBException;

/**
 * close() is for closing a prepared statement.  After a statement is
 * closed, it can not be executed.
 */
    public void close() throws XDBException;
}
