package com.pelrivan.goxmldb.monocs;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XPreparedStatement;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmldb.serverapi.GlobalTransaction;

/**
 * This is an implementation of the <code>XConnection</code> interface,
 * which is the basic connection to the goXMLDB server.  
 * *@see Server
 */
public class XConnectionImpl implements XConnection {

	// The authentication info and the global transaction of this connection
	AuthenticationInfo m_authInfo=null;
	GlobalTransaction m_globTran=null;

	/**
	 * Default constructor.
	 */
	public XConnectionImpl(AuthenticationInfo authInfo, GlobalTransaction gtran) throws XDBException {
		m_authInfo=authInfo;
		m_globTran=gtran;
	}

	/**
	 * This method begins the transaction.
	 */
	public void beginTransaction() throws XDBException {
		m_globTran.begin();
	}

	/**
	 * This method commits the currently active transaction.
	 */
	public void commitTransaction() throws XDBException {
		m_globTran.commit();
	}

	/**
	 * This method rolls-back the currently active transaction.
	 */
	public void rollback() throws XDBException {
		m_globTran.rollback();
	}

	/**
	 * This method instantiates a Statement object for sending
	 * and excuting database statements.
	 */
	public XStatement createStatement() throws XDBException {
		return new XStatementImpl(m_globTran);
	}

	/**
	 * This method closes this connection's transaction.
	 */
	public void close() throws XDBException {
		m_globTran.close();
	}

	/**
	 * This method checks whether the transaction is active.
	 */	
	public boolean isTransactionActive() throws XDBException	{
		return m_globTran.isActive();
	}
	
	
	public XPreparedStatement prepareStatement(String statement) throws XDBException	{
		return new XPreparedStatementImpl(m_globTran.prepareStatement(statement));
	}
}
