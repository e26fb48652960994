package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmldb.serverapi.GlobalStatement;
import com.pelrivan.goxmldb.serverapi.GlobalTransaction;
import com.pelrivan.goxmldb.serverapi.ServerResultSet;
import com.pelrivan.goxmldb.util.ECMap;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/**
 * This is an implementation of the <code>XStatement</code> interface,
 * which is used to send XDBQL statements to the goXMLDB server for
 * execution on an XResultSet.
 */
public class XStatementImpl implements XStatement {
	
	// Remember the corresponding object <code>GlobalStatement</code>, which
	// is the means through which to talk to the server.
	GlobalStatement m_globStmt=null;

	/**
	 * Default constructor.
	 */
	public XStatementImpl(GlobalTransaction gt) throws XDBException {
		m_globStmt=gt.createGlobalStatement();
	}

	/* (non-Javadoc)
	 * @see com.pelrivan.goxmldb.XStatement#cancel()
	 */
	public boolean cancel() throws XDBException {
		try {
			return m_globStmt.cancel();
		} catch(XDBException xex) {
			// This will cause an exception to be thrown.
			ECMap.throwXDBEx(xex);
		}
		return(false);				
	}

	/* (non-Javadoc)
	 * @see com.pelrivan.goxmldb.XStatement#execute(java.lang.String, short)
	 */
	public XResultSet execute(String stmtStr, short flags) throws XDBException {
		ServerResultSet srs=m_globStmt.execute(stmtStr, flags);
		XResultSetImpl xrs=new XResultSetImpl(srs);
		
Logger slog=Hierarchy.getDefaultHierarchy().getLoggerFor("SERVER");
slog.info(	"statement = "+stmtStr+
			", flags = "+flags+
			", rs = "+srs+
			", xrs = "+xrs);	
		
		return(xrs);
	}

	/* (non-Javadoc)
	 * @see com.pelrivan.goxmldb.XStatement#close()
	 */
	public void close() throws XDBException {
	}

}
