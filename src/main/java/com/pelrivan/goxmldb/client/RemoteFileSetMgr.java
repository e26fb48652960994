/*
 * Wraps the Session given by its creator. As shown, both lookups return null and refresh returns
 * without doing anything.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.FileSetInfo;
import com.pelrivan.goxmldb.FileSetMgr;
import com.pelrivan.goxmldb.XDBException;

import java.util.Enumeration;

public class RemoteFileSetMgr implements FileSetMgr {
	
	private Session session;

	public RemoteFileSetMgr(Session session) {
		this.session = session;
	}

	@Override
	public Enumeration getFileSetInfoEnum() throws XDBException {
		return null;
	}

	@Override
	public FileSetInfo getFileSetInfo(String name) throws XDBException {
		return null;
	}

	@Override
	public void refresh() throws XDBException {
	}

}
