/*
 * Wraps a shared StringTable so that lookups can fall back on the server. Every method delegates
 * straight to the wrapped table except getString. On a miss, getString pulls new entries through
 * the Session into that table and retries once.
 */
package com.pelrivan.goxmldb.client;

import com.pelrivan.goxmldb.XDBException;
import com.pelrivan.goxmldb.util.ErrMsg;
import com.pelrivan.sys.util.StringTable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A lightweight proxy to handle StringTable access; we do this in order
 * to maintain the id-string mappings between server and client.
 */
public class RemoteStringTable implements StringTable {

	private StringTable	 globalStringTable;
	private Session session;
	
	RemoteStringTable(Session session, StringTable globalStringTable) {
		this.session = session;
		this.globalStringTable = globalStringTable;
	}
	
	@Override
	public int addString(String s) {
		// Adds only to the local table; nothing is sent to the server.
		return this.globalStringTable.addString(s);
	}

	@Override
	public String getString(int n) throws Exception {
		String s = this.globalStringTable.getString(n);
		// Example: with a local max id of 100, a request for id 105 triggers updateStringTable. If
		// 105 is still absent after the append, XDBException is thrown, and an IOException from
		// the fetch escapes unwrapped.
		if (s == null) {
			// call server for an update only to global string table.
			this.updateStringTable();
			s = this.globalStringTable.getString(n);
			if (s == null) {
				throw new XDBException(XDBException.EC_StringTableFailure, ErrMsg.MID_StringTableFailure);
			}
		}
		return s;
	}

	@Override
	public int getID(String s) {
		return this.globalStringTable.getID(s);
	}

	@Override
	public void dataSave(DataOutput dout) throws IOException {
		this.globalStringTable.dataSave(dout);
	}

	@Override
	public void dataLoad(DataInput din) throws IOException {
		this.globalStringTable.dataLoad(din);
	}

	@Override
	public void dataPartialSave(int startId, DataOutput dout)
			throws IOException {
		this.globalStringTable.dataPartialSave(startId, dout);
	}

	@Override
	public void dataAppendLoad(DataInput din) throws IOException {
		this.globalStringTable.dataAppendLoad(din);
	}

	@Override
	public int getMaxId() {
		return this.globalStringTable.getMaxId();
	}
	
	private void updateStringTable() throws IOException, XDBException {
		// The local highest id is sent with the request, and the returned stream is appended to
		// the wrapped table, not loaded over it.
		int maxId = this.globalStringTable.getMaxId();
		DataInput di  = this.session.getStringTable(maxId);
		this.globalStringTable.dataAppendLoad(di);
	}
}
