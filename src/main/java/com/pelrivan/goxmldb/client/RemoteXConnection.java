/*
 * Holds one Session to the server for the life of the connection and forwards transaction control
 * and statement creation to it. Each statement the Session creates, plain or prepared, is recorded
 * so that close can close it before the session is disconnected. After close, every method except
 * close throws XDBException.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.AuthenticationInfo;
import com.pelrivan.goxmldb.XConnection;
import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XPreparedStatement;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmldb.client.protocol.SessionFactory;
import com.pelrivan.goxmldb.util.ECMap;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Client side connection to a GoXMLDB server; statements created through it
 * are closed together with the connection.
 */
public class RemoteXConnection implements XConnection {

    private boolean		valid = false;
    private Session session;
    private Vector allStatements = new Vector();

    public RemoteXConnection(AuthenticationInfo ai, String host, int port) throws UnknownHostException, IOException, XDBException {
    	this.session = SessionFactory.makeSession("godb");
		this.session.connect(ai, host, port);
		// Set only after connect returns, so a failed connect throws from the constructor and no
		// connection object exists.
		valid = true;
    }

	@Override
	public void close() throws XDBException
	{
		if(!valid)
			return;
		// Cleared first, so a repeated close returns at once and statement creation fails while
		// closing.
		valid = false;
		try {
	  	Iterator itr = allStatements.iterator();
	  	while(itr.hasNext()) {
	  		RemoteXStatement stmt = (RemoteXStatement)itr.next();
	  		itr.remove();
	  		stmt.close();
	  	}
		} finally {
		// Runs in finally, so the session is disconnected even when a statement's close throws; an
		// exception raised here replaces the one from the loop.
		try {
			this.session.disconnect();
		} catch (IOException e) {
			ECMap.throwXDBEx(e);
		}
		}
	}

	@Override
	public void beginTransaction() throws XDBException {
		checkIfValid();
		session.startTransaction();
	}

	@Override
	public void commitTransaction() throws XDBException {
		checkIfValid();
		session.commit();
	}

	@Override
	public void rollback() throws XDBException {
		checkIfValid();
		session.rollback();
	}

	@Override
	public XStatement createStatement() throws XDBException {
		checkIfValid();
		RemoteXStatement st = this.session.createStatement();
		// Recorded statements are removed only by close, so the list grows with every statement
		// created on this connection.
		this.allStatements.add(st);
		return st;
	}

	@Override
	public XPreparedStatement prepareStatement(String query) throws XDBException {
		checkIfValid();
		RemoteXPreparedStatement ps = this.session.prepareStatement(query);
		this.allStatements.add(ps);
		return ps;
	}

	@Override
	public boolean isTransactionActive() throws XDBException {
		checkIfValid();
		return this.session.isTransactionActive();
	}
    
    private void checkIfValid() throws XDBException {
		if(!valid)
			throw new XDBException(-1, // TBD: replace with better error code
								   "Server Config Manager object is not valid");
    }
}
