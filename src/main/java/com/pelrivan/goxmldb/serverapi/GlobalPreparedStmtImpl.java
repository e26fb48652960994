/*
 * Holds a server-side prepared statement. init compiles the query once against its owning
 * transaction and the shared namespace registry, and every execute runs that compiled plan again.
 * The result set is built on the first execute and kept, registered as the top expression's
 * default document handler, so later runs reuse it and rewind it. The global registry must be set
 * before init because the engine compiles against it. A closed statement or an inactive
 * transaction makes init and execute fail with codes 1000 and 1001.
 */
package com.pelrivan.goxmldb.serverapi;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.results.ServerResultSetImpl;
import com.pelrivan.goxmldb.util.ECMap;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.FlexStringBuffer;
import com.pelrivan.sys.xml.util.NameSpaceRegistry;
import com.pelrivan.xqsys.XQEP;
import com.pelrivan.xqsys.XQEngine;
import com.pelrivan.xqsys.xqep.XQExpr;

/**
 * GlobalPreparedStmtImpl is the server-side implementation of a
 * prepared statement.
 */
public class GlobalPreparedStmtImpl implements
    GlobalPreparedStmt,
    GenericGlobStmt
{
    /**
     * volatile so that a value written by cancel on one thread is seen by another thread reading
     * isCancelled.
     */
    private volatile boolean m_bCancelled = false;
    private boolean m_bOpen = true;

    private GlobalTransactionImpl m_globTranImpl = null;
    private XQEP m_xqep;
    private ServerResultSetImpl m_rsimpl = null;
    /**
     * Supplied by the transaction before init and passed to both the engine and the result set.
     */
    private NameSpaceRegistry m_globalNSR = null;

    public GlobalPreparedStmtImpl(
	GlobalTransactionImpl globTranImpl )
    {
	m_globTranImpl = globTranImpl;
    }


    /**
     * {@inheritDoc}
     */
    public GlobalTransaction getGlobalTransaction() throws XDBException
    {
	return m_globTranImpl;
    }
  
    /**
     * Package-private; the transaction calls it right after setting the registry. Any throwable,
     * including failed checks, is mapped to an XDBException by ECMap.
     */
    void init(String query) throws XDBException
    {
	try {
	    ErrMsg.assertCondition(m_globTranImpl.isActive(),
		1001,
		"Transaction");
	    ErrMsg.assertCondition(m_bOpen,
		1000,
		"Statement");
	    m_xqep = XQEngine.prepareStatement(m_globTranImpl,
		query,
		 m_globalNSR );
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}
    }


    /**
     * {@inheritDoc}
     */
    public void fsbSetParam( String paramName, FlexStringBuffer value) throws
	XDBException
    {
	// Goes straight to the compiled plan, with no open or transaction check.
	m_xqep.setParam(paramName, value);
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
	    // Only raises the flag; it stays set until the next execute clears it.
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
    public ServerResultSet execute(short opt) throws XDBException
    {
	// Cleared at the start of each run so that a cancel from an earlier run does not affect this
	// one.
	m_bCancelled = false;
	try {
	    ErrMsg.assertCondition(m_globTranImpl.isActive(),
		1001,
		"Transaction");
	    ErrMsg.assertCondition(m_bOpen,
		1000,
		"Statement");
	    // The result set is built only once per statement and tied to the top expression, so every
	    // later execute returns the same object.
	    if( m_rsimpl == null )
	    {
		XQExpr topExpr = m_xqep.getTopExpr();
		m_rsimpl = new ServerResultSetImpl( this );
		m_rsimpl.setGlobalNSR( m_globalNSR );
		m_rsimpl.setTopExpr( topExpr );
		topExpr.registerDefaultDocHandler( m_rsimpl );
	    }
	    // The compiled plan is reinitialised before each run; the rewind that follows makes the
	    // shared result set start again at the first result.
	    m_xqep.initialize();
	    // Each run delivers its own results from the first.
	    m_rsimpl.beforeFirst();
	}
	catch (Throwable t) {
	    ECMap.throwXDBEx(t);
	}

        // Option bit 1: run the query through without returning a result set.
        if( (opt & 1) > 0 )
	{
	    // With option bit 1 set (opt 1 or 3), every value is pulled and discarded until
	    // fsbGetNextValue returns false, and null is returned. With opt 0 or 2 the rewound result
	    // set is returned instead.
	    FlexStringBuffer holdFSBValue = new FlexStringBuffer();
	    boolean gotANode = true;
	    m_rsimpl.beforeFirst();
	    while( gotANode )
	    {
		gotANode = m_rsimpl.fsbGetNextValue( holdFSBValue, false );
	    }
	    return null;
	}

        return( m_rsimpl );
    }


    /**
     * {@inheritDoc}
     */
    public void close() throws XDBException
    {
	// Only clears the open flag, so later execute and cancel calls fail with code 1000; the
	// compiled plan and result set are kept.
	m_bOpen = false;
    }


    /**
     * {@inheritDoc}
     */
    public NameSpaceRegistry getGlobalNSR()
    {
	return m_globalNSR;
    }

    /**
     * {@inheritDoc}
     */
    public void setGlobalNSR( NameSpaceRegistry globalNSR )
    {
	m_globalNSR = globalNSR;
    }

}
