package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.XStatement;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.goxmldb.util.ECMap;

/**
 * This class represent the API for a client statement that is executed against
 * the server.
 */
public class RemoteXStatement implements XStatement {

	protected boolean valid = false;
	protected DbObjectId stmtRef;
	protected Session session;
	protected RemoteXResultSet currentResultSet;

	public RemoteXStatement(DbObjectId stmtRef, Session session) {
		this.stmtRef = stmtRef;
		this.session = session;
		valid = true;
	}

	/**
	 * Close the statement and release all resources.
	 * 
	 * @throws XDBException
	 */
	public void close() throws XDBException {
		
		// A second close returns without contacting the server.
		if (!valid)
			return;

		// Marked invalid first, so later use of the result set throws instead of reading a closed
		// statement.
		if (currentResultSet != null) {
			currentResultSet.invalidate();
		}
		
		session.closeStatement(stmtRef);
		invalidate();
	}

	/**
	 * Ask the server, over a separate connection, to cancel this statement.
	 * 
	 * @return the server's answer to the cancel request
	 * @throws XDBException
	 */
	public boolean cancel() throws XDBException {
		checkIfValid();
		// A separate session with its own connection is used. The original session's id and
		// stmtRef tell the server which statement to cancel.
		Session cancelSession = this.session.makeCopy();
		try {
			cancelSession.connect();
			boolean result;
			try {
				result =  cancelSession.cancelStatement(this.session.getSessionId(), this.stmtRef);
			} finally {
				cancelSession.disconnect();
			}
			return result;
		} catch (Exception e) {
			throw ECMap.getXDBEx(e);
		}
		
	}

	/**
	 * Execute the given query with this statement.
	 * 
	 * @param queryText
	 * @param options
	 * 
	 * @return a result set containing the results of the query.
	 */
	public XResultSet execute(String queryText,
			short options) throws XDBException {
		checkIfValid();

		// Only one live result set per statement. The previous one becomes unusable as soon as a
		// new query runs.
		if (currentResultSet != null) {
			currentResultSet.invalidate();
		}
		currentResultSet = session.executeStatement(stmtRef,
				queryText, options);
		return currentResultSet;
	}
	
	public void invalidate() {
		valid = false;
	}
	
	/**
	 * Returns true if this is still a valid statement object.
	 * 
	 * @return true if this is a valid statement
	 */
	public boolean isValid() {
		return valid;
	}

	private void checkIfValid() throws XDBException {
		if (!valid) {
			throw new XDBException(-1, "Statement object is not valid");
		}
		
	}

}
