package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.XPreparedStatement;
import com.pelrivan.goxmldb.XResultSet;
import com.pelrivan.goxmldb.common.DbObjectId;
import com.pelrivan.sys.util.FlexStringBuffer;

public class RemoteXPreparedStatement extends RemoteXStatement implements XPreparedStatement {
    
	public RemoteXPreparedStatement(DbObjectId stmtRef, Session session) {
		super(stmtRef, session);
	}
	
	@Override
	public XResultSet execute(short xdbMode) throws XDBException {
		return this.session.executePreparedStatement(this.stmtRef, xdbMode);
	}

	@Override
	// Binds a named parameter of the prepared statement to the contents
	// of the given buffer on the server.
	public void fsbSetParam(String paramName, FlexStringBuffer fsb)
			throws XDBException {
		this.session.fsbSetParam(this.stmtRef, paramName, fsb);
	}
}
