/*
 * Holds a server-side one-shot statement. Each execute compiles the given query text against the
 * owning transaction and the shared namespace registry. It then builds a fresh result set,
 * registers it as the top expression's default document handler, initialises the expression and
 * returns the result set. Nothing carries over between calls, and the opt argument is never read.
 * Open and cancel flags follow the same rules as the prepared statement, with code 1000 for a
 * closed statement and 1001 for an inactive transaction.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.results.ServerResultSetImpl;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.xqsys.XQEP;
import com.pelrivan.xqsys.XQEngine;
import com.pelrivan.xqsys.xqep.XQExpr;

/**
 * GlobalStatementImpl is the server-side implementation of a
 * statement.
 */
public class GlobalStatementImpl implements
    GlobalStatement,
    GenericGlobStmt
{
    /**
     * volatile so that a cancel written on one thread is seen by another thread reading
     * isCancelled.
     */
    private volatile boolean m_bCancelled = false;
    private boolean m_bOpen = true;

    private GlobalTransactionImpl m_globTranImpl = null;
    /**
     * Set by the transaction right after construction; every query compiled here and every result
     * set use it.
     */
    private NameSpaceRegistry m_globalNSR = null;

    public GlobalStatementImpl(
	GlobalTransactionImpl globTranImpl )
    {
	m_globTranImpl = globTranImpl;
    }

    public void setGlobalNSR( NameSpaceRegistry globalNSR )
    {
	m_globalNSR = globalNSR;
    }

    /**
     * {@inheritDoc}
     */
    public GlobalTransaction getGlobalTransaction() throws XDBException
    {
	return m_globTranImpl;
    }
  

    public boolean isCancelled()
    {
	return m_bCancelled;
    }

    /**
     * {@inheritDoc}
     */
    public boolean cancel() throws XDBException
    {
	try {
	    ErrMsg.assertCondition(m_bOpen,
		1000,
		"Statement");
	    m_bCancelled = true;
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
	return true;
    }


    /**
     * {@inheritDoc}
     */
    public ServerResultSet execute(String queryStr, short opt) 
		    throws XDBException
    {
	ServerResultSetImpl rsimpl = null;

	try {
	    ErrMsg.assertCondition(m_globTranImpl.isActive(),
		1001,
		"Transaction");
	    ErrMsg.assertCondition(m_bOpen,
		1000,
		"Statement");
	    // Cleared only after both checks pass, so a call that fails its checks leaves an earlier
	    // cancel flag in place.
	    m_bCancelled = false;
	    XQEP xpe;
	    xpe = XQEngine.prepareStatement(m_globTranImpl,
		queryStr,
		 m_globalNSR );
	    XQExpr topExpr = xpe.getTopExpr();
		// A new result set is made per call, so a result set returned earlier is never reused by a
		// later execute.
		rsimpl = new ServerResultSetImpl( this );
		rsimpl.setGlobalNSR( m_globalNSR );
		rsimpl.setTopExpr( topExpr );
		topExpr.registerDefaultDocHandler( rsimpl );
	    // Here the top expression itself is initialised, whereas the prepared statement
	    // initialises the whole XQEP.
	    topExpr.initialize();
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}

        return( rsimpl );
    }


    /**
     * {@inheritDoc}
     */
    public void close() throws XDBException
    {
	// Only clears the open flag; later execute and cancel calls fail with code 1000.
	m_bOpen = false;
    }


} // The End of the GlobalStatementImpl
