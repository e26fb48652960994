package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XPreparedStatement;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.serverapi.GlobalPreparedStmt;
import com.pelrivan.goxmldb.serverapi.ServerResultSet;
import com.pelrivan.sys.util.FlexStringBuffer;

/**
 *		An implementation of the <code>XPreparedStatement</code>
 *		interface, encapsulating verb statement execution information
 *		for the current connection.
 */
public class XPreparedStatementImpl implements XPreparedStatement {	
	
	// Remember the corresponding object <code>GlobalPreparedStmt</code>, which
	// is the means through which to talk to the server.
	GlobalPreparedStmt m_globPrepStmt=null;
	
	public XPreparedStatementImpl(GlobalPreparedStmt gpst)	{
		m_globPrepStmt = gpst;
	}
	
	public boolean cancel() throws XDBException	{
		return m_globPrepStmt.cancel();
	}

	public XResultSet execute(short flags) throws XDBException	{
		ServerResultSet srs = m_globPrepStmt.execute(flags);
		return srs == null ? null : new XResultSetImpl(srs);
	}

	public void close() throws XDBException	{
		m_globPrepStmt.close();
	}

	public void fsbSetParam(String paramName, FlexStringBuffer fsb) throws XDBException {
		m_globPrepStmt.fsbSetParam(paramName, fsb);		
	}	
}
